/*
 * Holds the search page data: three arrays of four recommended books and twelve keyword strings.
 * The constructor creates every book slot in advance.
 */
package com.cyvidor.cjreader.model.protocol;

/**
 * 
 * @description：模糊搜索的推荐（书+关键词）和关键词热词
 */
public class SearchRecommend {

	/**
	 * Search_ranking4 : 已经叫修文闲,仙子遍天下,这世界是怎么了,始和尚
	 */
	public RecommendBook[] Search_ranking1 = new RecommendBook[4];//热门搜索
	public RecommendBook[] Search_ranking2 = new RecommendBook[4];//智能推荐
	public RecommendBook[] Search_ranking3 = new RecommendBook[4];//最新入库
	/**
	 * Keyword slots are never filled by the constructor, so each stays null until assigned.
	 */
	public String[] Search_ranking4 = new String[12];//热搜排行
	public static final int RECOMMEND_SIZE = 4;
	public static final int KEYWORDS_SIZE = 12;

	/**
	 * One loop bounded by RECOMMEND_SIZE fills all three book arrays, which only works while each
	 * array has exactly four slots.
	 */
	public SearchRecommend() {
		for (int i = 0; i < RECOMMEND_SIZE; i++) {
			Search_ranking1[i] = new RecommendBook();
			Search_ranking2[i] = new RecommendBook();
			Search_ranking3[i] = new RecommendBook();
		}
	}

	/**
	 * BookID : 2372
	 * BookName : 谁在调教少帅
	 */
	public static class RecommendBook {
		public int bookID;
		public String image;
		public String bookName;
	}
}
