/*
 * Holds the ranking category list as five name and code pairs, each created in advance so its
 * fields can be set directly.
 */
package com.cyvidor.cjreader.model.protocol;

/**
 * 
 * @description：分类列表
 */
public class RankingCategory {

	public static final int SIZE_CATEGORY = 5;

	/**
	 * RankName : 月点击榜
	 * RankCode : M
	 */
	public Category[] rankInfo = new Category[5];

	/**
	 * The loop runs to rankInfo.length, which is 5 like SIZE_CATEGORY, though the two values are
	 * not linked.
	 */
	public RankingCategory() {
		for (int i = 0; i < rankInfo.length; i++) {
			rankInfo[i] = new Category();
		}
	}

	/**
	 * RankName : 月点击榜
	 * RankCode : M
	 */
	public static class Category {
		public String rankName;
		public String rankCode;
	}
}
