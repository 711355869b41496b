package com.cyvidor.cjreader.model.protocol;

/**
 * 包含小说基础信息的类，是一类，通常是其他一些完整的小说信息类的子集
 */
public class BookBase {

	/**
	 * bookID : 1
	 * bookName : 出版业口文
	 * lastDate:1425318436
	 */
	public int bookID;
	/**
	 * These fields stay null until assigned; nothing here gives them defaults.
	 */
	public String bookName;
	public String image;
	/** 书籍的最后修改时间. */
	public long lastDate;

}
