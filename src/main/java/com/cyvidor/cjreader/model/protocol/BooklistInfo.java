package com.cyvidor.cjreader.model.protocol;

/**
 * 
 * @description：每一条书单信息
 */
public class BooklistInfo {

	/**
	 * BookID : 13479
	 * BookName : 你是我的城池营陷
	 * Brief : 你！你是我的城池！
7个字！
唯她敢向苏雷心底住。
	 * Status : 0
	 */
	/**
	 * The BookID.
	 */
	public int bookID;
	/**
	 * The BookName.
	 */
	public String bookName;
	/**
	 * The Image.
	 */
	public String image;
	/**
	 * The Author.
	 */
	public String author;
	/**
	 * The Brief.
	 */
	public String brief;
	/**
	 * The Status. 付费状态，0-公费，1-VIP
	 */
	public int status;
}
