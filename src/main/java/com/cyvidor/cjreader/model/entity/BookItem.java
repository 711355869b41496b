/*
 * Holds one book row for the local database as plain public fields; isOnlineBook is its only
 * logic.
 */
package com.cyvidor.cjreader.model.entity;

import java.io.Serializable;

/**
 * 本地：存放到数据库的书的实体类。
 */
public class BookItem implements Serializable{

	public int id;
	public String name;
	public String path;
	public int userid;
	/** 本地版为-1，否则是服务器上其他用户添加到书架的书。*/
	public int onlineID;
	public static final int ON_LOCAL = -1; 
	public String coverUrl;
	/** 是否需要在网络更新时被更新。 */
	public int needUpdate;
	/** 书籍的最后修改时间. */
	public long lastDate;
	/** 最后一章节的id */
	public int lastChapter;
	/**
	 * 上次阅读的位置
	 */
	public int lastPositon;

	public static final int NEEDUPDATE_FALSE = 0;
	public static final int NEEDUPDATE_TURE = 1;

	/**
	 * 是否是在线书籍
	 */
	public boolean isOnlineBook(){
		// A new BookItem has onlineID 0, so it counts as online until onlineID is set to -1
		// (ON_LOCAL).
		return onlineID != -1;
	}

}
