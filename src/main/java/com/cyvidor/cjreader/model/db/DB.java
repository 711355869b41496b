/*
 * Keeps the local bookshelf, per-user messages and download progress in one SQLite database on the
 * device. The constructor opens a writable database through the inner helper, which creates the
 * three tables when the file is first made, and the other methods share that single handle. Book
 * and message methods bracket their work with openDB/closeDB, and their inserts and deletes run
 * inside a transaction; download methods use the handle directly. Rows are mapped to entity
 * objects by column position, so each select list must stay in step with the cursor indexes read
 * after it.
 */
package com.cyvidor.cjreader.model.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvidor.cjreader.model.entity.BookItem;
import com.cyvidor.cjreader.model.protocol.CWMessage;
import com.cyvidor.cjreader.reader.beans.DownLoadThreadInfo;
import com.cyvidor.cjreader.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户数据持久化
 *
 */
public class DB
{
	private static final String DATABASE_NAME = "cj_staff_home.db";
	/**
	 * Passed to the helper; raising it makes SQLiteOpenHelper call onUpgrade, which only logs, so
	 * existing tables keep their current columns.
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * Assigned once in the constructor and then used by every query and update here.
	 */
	private volatile SQLiteDatabase db;
	private DBHelper helper;
	
	///创建书架表
	private static final String CREATE_TABLE_BOOK = "CREATE TABLE IF NOT EXISTS book (id INTEGER PRIMARY KEY, filePath VARCHAR,name VARCHAR,coverUrl VARCHAR,lastChapter INTEGER,lastPosition INTEGER,lastDate BIGINT,needUpdate INTEGER,onlineID INTEGER,userid INTEGER);";

	///历史消息
	private static final String CREATE_TABLE_MESSAGE = "CREATE TABLE IF NOT EXISTS message (id INTEGER PRIMARY KEY, userid INTEGER,title VARCHAR,content VARCHAR,datetime VARCHAR,status INTEGER);";


	///下载线程
	private static final String CREATE_TABLE_DOWNLOAD = "CREATE TABLE IF NOT EXISTS download_thread (url VARCHAR PRIMARY KEY, name VARCHAR, length INTEGER, start INTEGER, end INTEGER, finished INTEGER, status INTEGER, speed VARCHAR, lastTime INTEGER);";

	public DB(Context context)
	{
		helper = new DBHelper(context, DATABASE_NAME);
		// Opening here creates the file and runs DBHelper.onCreate on first use, so all tables
		// exist before any other method runs.
		db = helper.getWritableDatabase();
	}
	
	private void openDB()
	{
		
	}
	
	private void closeDB()
	{
	}

	/**
	 * 读取本地书架列表
	 * @return
	 */
	public List<BookItem> getBookShelfList()
	{
		BookItem item = null;
		List<BookItem> list = new ArrayList<BookItem>();
		
		openDB();
		
		//到表尾第一个开始读
		Cursor cur = db.rawQuery("select id, filePath, name, coverUrl, lastChapter, lastPosition, lastDate, needUpdate, onlineID, userid from book order by id desc;", null);
		// Sorting by id descending puts the most recently inserted book first; an empty table
		// yields an empty list, never null.
		while (cur.moveToNext())
		{
			item = new BookItem();
			item.id = cur.getInt(0);
			item.path = cur.getString(1);
			item.name = cur.getString(2);
			item.coverUrl = cur.getString(3);
			item.lastChapter = cur.getInt(4);
			// The entity field is spelled lastPositon and maps to the lastPosition column at index
			// 5.
			item.lastPositon = cur.getInt(5);
			item.lastDate = cur.getLong(6);
			item.needUpdate = cur.getInt(7);
			item.onlineID = cur.getInt(8);
			item.userid = cur.getInt(9);
			
			list.add(item);
		}
		
		cur.close();
		
		closeDB();
		
		return list;
	}
	
	/**
	 * 更新书籍的待更新标记
	 * @param onlineID
	 * @param needUpdate
	 * @return
	 */
	public boolean updateNeedUpdate(int onlineID, int needUpdate)
	{
		openDB();
		
		ContentValues value = new ContentValues();
		value.put("needUpdate", needUpdate);
		// Every row with this onlineID is changed; the method returns true even when no row
		// matched.
		db.update("book", value, "onlineID = ?", new String[] { String.valueOf(onlineID)});
		
		closeDB();
		
		return true;
	}
	
	/**
	 * 删除书籍
	 * @param bookID 书籍ID
	 */
	public void deleteBook(int bookID)
	{
		openDB();
		
		db.beginTransaction();
		try
		{
			// The id bound here is the local primary key, not the online id used by the update
			// methods.
			db.execSQL("delete from book where id = ?;", new String[] { String.valueOf(bookID) });
			
			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}
		
		closeDB();
	}
	
	/**
	 * 插入书籍列表
	 * @param list
	 */
	public void insertBookList(List<BookItem> list)
	{
		openDB();
		
		db.beginTransaction();
		try
		{
			BookItem item;
			// All rows go in one transaction: if any insert throws, setTransactionSuccessful is
			// skipped and endTransaction rolls back the whole list.
			for (int i=0; i<list.size(); i++)
			{
				item = list.get(i);
				// NULL for id lets SQLite assign the key; the nine values must follow the table's
				// column order from filePath to userid.
				db.execSQL("insert into book values(NULL, ?, ?, ?, ?, ?, ?, ?, ?, ?)", new Object[] {
						item.path,
						item.name,
						item.coverUrl,
						item.lastChapter,
						item.lastPositon,
						item.lastDate,
						item.needUpdate,
						item.onlineID,
						item.userid
					});
			}
			
			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}
		
		closeDB();
	}
	
	/**
	 * 插入本地书籍
	 * @param item
	 */
	public void insertBook(BookItem item)
	{
		openDB();
		
		db.beginTransaction();
		try
		{
			db.execSQL("insert or ignore into book values(NULL, ?, ?, ?, ?, ?, ?, ?, ?,?)", new Object[] {
					item.path,
					item.name,
					item.coverUrl,
					item.lastChapter,
					item.lastPositon,
					item.lastDate,
					item.needUpdate,
					item.onlineID,
					item.userid
			});
			
			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}
		
		closeDB();
	}
	
	/**
	 * 书籍是否有存在
	 * @param path
	 * @param name
	 * @return 存在结果
	 */
	public boolean foundBookLocal(String path, String name)
	{
		boolean bRet = false;
		openDB();
		Cursor cur = db.rawQuery("select * from book where filePath = ? and name = ?; ", new String[] {
			path, name
		});
		// True when at least one row has both this path and this name; duplicates still give true.
		bRet = cur.moveToNext();
		cur.close();
		closeDB();
		
		return bRet;
	}
	
	/**
	 * 书籍是否有存在
	 * @param onlineID
	 * @return 存在结果
	 */
	public boolean foundBookOnline(int onlineID)
	{
		boolean bRet = false;
		openDB();
		Cursor cur = db.rawQuery("select * from book where onlineID = ?; ", new String[] {
			String.valueOf(onlineID)
		});
		bRet = cur.moveToNext();
		cur.close();
		closeDB();
		
		return bRet;
	}
	
	/**
	 * 更新阅读进度
	 * @param id
	 * @param lastPostion
	 * @return
	 */
	public boolean updateLastReadLocal(int id, int lastPostion)
	{
		openDB();
		
		ContentValues value = new ContentValues();
		value.put("lastPosition", lastPostion);
		db.update("book", value, "id = ?", new String[] { String.valueOf(id)});
		
		closeDB();
		
		return true;
	}
	
	/**
	 * 更新阅读进度
	 * @param onlineID
	 * @param lastChapter
	 * @param lastPosition
	 * @return
	 */
	public boolean updateLastReadOnline(int onlineID,int lastChapter,int lastPosition)
	{
		openDB();
		
		ContentValues value = new ContentValues();
		value.put("lastChapter", lastChapter);
		value.put("lastPosition", lastPosition);
		db.update("book", value, "onlineID = ?", new String[] { String.valueOf(onlineID)});
		
		closeDB();
		
		return true;
	}
	
	/**
	 * 更新最后阅读日期
	 * @param id
	 * @param lastDate
	 * @return
	 */
	public boolean updateLastDate(int id, long lastDate)
	{
		openDB();
		
		ContentValues value = new ContentValues();
		value.put("lastDate", lastDate);
		value.put("needUpdate", 0);
		// The id argument is matched against onlineID, and needUpdate is reset to 0, clearing the
		// flag set by updateNeedUpdate.
		db.update("book", value, "onlineID = ?", new String[] { String.valueOf(id)});
		
		closeDB();
		
		return true;
	}
	
	//--------------------------------------------
	//
	// 消息数据库
	//
	//--------------------------------------------
	/**
	 * 读取历史消息列表
	 * @param userid
	 * @param status
	 * @return
	 */
	public List<CWMessage> getMessageList(int userid, int status)
	{
		List<CWMessage> list = new ArrayList<CWMessage>();
		
		openDB();
		
		// Grouping by datetime returns one row per distinct datetime, so messages sharing a
		// timestamp appear once.
		Cursor cur = db.rawQuery("select id, title, content, datetime from message where userid = ? and status = ? group by datetime", new String[] {
				String.valueOf(userid),
				String.valueOf(status)
		});
		while (cur.moveToNext())
		{
			CWMessage msg = new CWMessage();
			msg.id = cur.getInt(0);
			// userid and status are copied from the arguments because the where clause makes every
			// row match them.
			msg.userid = userid; 
			msg.title = cur.getString(1);
			msg.content = cur.getString(2);
			msg.datetime = cur.getString(3);
			msg.status = status;
			
			list.add(msg);
		}
		
		cur.close();
		
		closeDB();
		
		return list;
	}
	
	/**
	 * 插入信息
	 * @param list
	 */
	public void insertMessageList(List<CWMessage> list)
	{
		openDB();
		
		db.beginTransaction();
		try
		{
			CWMessage item;
			for (int i=0; i<list.size(); i++)
			{
				item = list.get(i);
				db.execSQL("insert into message values(NULL, ?, ?, ?, ?, ?)", new Object[] {
						item.userid,
						item.title,
						item.content,
						item.datetime,
						item.status
					});
			}
			
			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}
		
		closeDB();
	}
	
	/**
	 * 更新阅读状态
	 * @param id
	 */
	public void updateMessageRead(int id)
	{
		openDB();
		
		ContentValues value = new ContentValues();
		// Writing status 1 moves the message into the set returned by getMessageList(userid, 1).
		value.put("status", 1);
		db.update("message", value, "id = ?", new String[] { String.valueOf(id)});
		
		closeDB();
	}
	
	/**
	 * 删除信息
	 * @param id 信息ID
	 */
	public void deleteMessage(int id)
	{
		openDB();
		
		db.beginTransaction();
		try
		{
			db.execSQL("delete from message where id = ? ;", new String[] { String.valueOf(id) });
			
			db.setTransactionSuccessful();
		} finally
		{
			db.endTransaction();
		}
		
		closeDB();
	}

	/**
	 * The download of a URL; a URL not seen before gets a row of unknown length (-1), named after
	 * the last part of its path.
	 */
	public DownLoadThreadInfo getDownLoadThreadsByUrl(String url)
	{
		Cursor cur = db.rawQuery("select url, name, length, start, end, finished, status, speed from download_thread where url = ?;", new String[] { url });
		// readDownLoadThread is used only when a row exists; otherwise info stays null and a new
		// row is created below.
		DownLoadThreadInfo info = cur.moveToNext() ? readDownLoadThread(cur) : null;
		cur.close();
		if (info == null)
		{
			// The name is the text after the last slash, e.g. ".../files/book.txt" gives
			// "book.txt"; a URL with no slash gives index -1 + 1 = 0, so the whole URL becomes the
			// name.
			info = new DownLoadThreadInfo(url, url.substring(url.lastIndexOf('/') + 1));
			info.setStatus(3);
			// url is the primary key, so this insert relies on the lookup above having found no
			// row; start, end and finished begin at 0, speed is empty and lastTime is 0.
			db.execSQL("insert into download_thread values(?, ?, ?, ?, ?, ?, ?, ?, 0)", new Object[] {
					url, info.getName(), info.getLength(), 0, 0, 0, info.getStatus(), "" });
		}
		return info;
	}

	/** the downloads not finished yet */
	public List<DownLoadThreadInfo> getLastDownLoadThreads()
	{
		List<DownLoadThreadInfo> list = new ArrayList<DownLoadThreadInfo>();
		// Returns every row whose status is not 1, including the new rows given status 3 by
		// getDownLoadThreadsByUrl.
		Cursor cur = db.rawQuery("select url, name, length, start, end, finished, status, speed from download_thread where status != ?;", new String[] { "1" });
		while (cur.moveToNext())
		{
			list.add(readDownLoadThread(cur));
		}
		cur.close();
		return list;
	}

	private DownLoadThreadInfo readDownLoadThread(Cursor cur)
	{
		// Indexes 0–7 follow the select lists in getDownLoadThreadsByUrl and
		// getLastDownLoadThreads; lastTime is not read back.
		DownLoadThreadInfo info = new DownLoadThreadInfo(cur.getString(0), cur.getString(1));
		info.setLength(cur.getInt(2));
		info.setStart(cur.getInt(3));
		info.setEnd(cur.getInt(4));
		info.setFinished(cur.getInt(5));
		info.setStatus(cur.getInt(6));
		info.setSpeed(cur.getString(7));
		return info;
	}

	/**
	 * Matches by url only; an unknown url changes no row and raises no error.
	 */
	public void updateDownLoadThread(String url, int status, String speed, int finished)
	{
		ContentValues value = new ContentValues();
		value.put("status", status);
		value.put("speed", speed);
		value.put("finished", finished);
		db.update("download_thread", value, "url = ?", new String[] { url });
	}

	/**
	 * Length and end are written together, so a row never gets one of them without the other.
	 */
	public void updateDownLoadThreadLengthAndEnd(int length, int end, String url)
	{
		ContentValues value = new ContentValues();
		value.put("length", length);
		value.put("end", end);
		db.update("download_thread", value, "url = ?", new String[] { url });
	}

	/** A finished download: its state and the time (seconds) it ended. */
	public void updateDownLoadThreadLast(DownLoadThreadInfo info, int timeSec)
	{
		// This is the only method that writes lastTime.
		ContentValues value = new ContentValues();
		value.put("status", info.getStatus());
		value.put("finished", info.getFinished());
		value.put("speed", info.getSpeed());
		value.put("lastTime", timeSec);
		db.update("download_thread", value, "url = ?", new String[] { info.getUrl() });
	}

	/**
	 * 数据库助手
	 *
	 */
    private class DBHelper extends SQLiteOpenHelper {

        public DBHelper(Context context, String name) {
            // A null cursor factory makes queries return the default SQLite cursor.
            super(context, name, null, DATABASE_VERSION);
            DebugLog.trace();
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            DebugLog.trace();
            
            db.execSQL(CREATE_TABLE_BOOK);
            db.execSQL(CREATE_TABLE_MESSAGE);
            db.execSQL(CREATE_TABLE_DOWNLOAD);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            DebugLog.trace();
        }
    }

}
