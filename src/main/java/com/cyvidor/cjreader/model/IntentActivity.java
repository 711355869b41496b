package com.cyvidor.cjreader.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvidor.cjreader.model.entity.BookItem;
import com.cyvidor.cjreader.ui.bookshelf.BookshelfMain;
import com.cyvidor.cjreader.ui.bookshelf.OnlineReadingActivity;
import com.cyvidor.cjreader.ui.bookstore.BookDetailActivity;

/**
 * The older screens' shared ways into the reader, the book detail screen and the shelf.
 */
public class IntentActivity
{
	/** Opens the online reader at the start of the given chapter (its position in the book). */
	public static void startOnlineReadingActivity(Context context, int bookId, int chapterPos)
	{
		Intent intent = new Intent(context, OnlineReadingActivity.class);
		intent.putExtra("OnlineID", bookId);
		intent.putExtra("ChapterPos", chapterPos);
		intent.putExtra("PagePos", 0);
		start(context, intent);
	}

	public static void startBookDetailActivity(Context context, int bookID, String bookName)
	{
		Intent intent = new Intent(context, BookDetailActivity.class);
		intent.putExtra("bookID", bookID);
		intent.putExtra("bookName", bookName);
		start(context, intent);
	}

	private static void start(Context context, Intent intent)
	{
		if (!(context instanceof Activity))
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/**
	 * Puts an online book on the local shelf unless it is there already. lastDate is the server's
	 * update time of the book, so the shelf marks it only when the server updates it later.
	 */
	public static void putBookshelf(int bookId, String bookName, String image, long lastDate)
	{
		if (AppData.getDB().foundBookOnline(bookId))
		{
			return;
		}
		BookItem item = new BookItem();
		item.path = "";
		item.name = bookName;
		item.coverUrl = image;
		item.lastChapter = 0;
		item.lastPositon = 0;
		item.lastDate = lastDate;
		item.onlineID = bookId;
		item.needUpdate = 0;
		item.userid = AppData.getConfig().getUserID();
		AppData.getDB().insertBook(item);
		BookshelfMain.IS_UPDATE_BOOK = true;
	}
}
