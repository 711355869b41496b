/*
 * Plain bookmark record that ties a position and percent to a book id.
 */
package com.cyvidor.cjreader.model.entity;

/**
 * 书签实体类
 */
public class BookmarkItem {
	public int bookID;
	public long addTime;
	public String title;

	public int position;
	public int percent;
}
