package com.cyvidor.cjreader.model.entity;

/**
 * 该类定义所有的PageID值。
 */
public class PageID {
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 二级入口相关
	 */
	public static final int child = 0x0100;
	//直接点击具体小分类或点更多
	public static final int COMPOSITE = child | 0x00;
	//包月推荐
	public static final int MONTHLY = child | 0x01;
	//排行
	public static final int RANKING = child | 0x02;
	//分类列表
	public static final int CLASSIFY = child | 0x03;
	//搜索
	public static final int SEARCH = child | 0x04;

	
	
	/////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * 底部导航相关
	 */
	public static final int main = 0x1000;
	//书架
	public static final int BOOKSHELF_MAIN = main | 0x00;
	//书城
	public static final int BOOKSTORE_MAIN = main | 0x01;
	//发现
	public static final int DISCOVER_MAIN = main | 0x02;
	//我
	public static final int MINE_MAIN = main | 0x03;

}
