/*
 * Holds one bookshelf entry: where its file is, how far it was read, its online link, its borrow
 * mode and its formats, with helpers that turn raw int and string fields into yes/no answers.
 */
package com.cyvidor.cjreader.reader.beans;

import android.text.TextUtils;

import java.io.Serializable;

public class BookItem implements Serializable {
    public static final int NEEDUPDATE_FALSE = 0;
    public static final int NEEDUPDATE_TURE = 1;

    public int id;
    public String name;
    public String path;
    public String coverUrl;
    public int lastChapter;//上次读过的章节数
    public int lastPositon;
    public long lastOpenTime;
    public long lastDate;//最近更新的更新日期
    public int onlineID;//图书对应网络ID,非网络图书为-1
    /**
     * Defaults to NEEDUPDATE_FALSE (0), and isUpdate answers true only for exactly 1.
     */
    public int needUpdate = 0;
    public int readMode;//阅读模式 0 普通阅读模式 1 书籍借阅阅读模式
    public String formats;
    public int userid;
    public long addTime;

    public boolean isOnlineBook(){
        return onlineID != -1;
    }

    public boolean isUpdate(){
        return needUpdate == NEEDUPDATE_TURE;
    }

    public boolean isBorrowRead(){
        return readMode == 1;
    }

    /**
     * Expired once more than 604,800,000 ms (7 days) have passed since addTime; that product still
     * fits in an int.
     */
    public boolean isBorrowExpired(){
        return System.currentTimeMillis() - addTime > 1000*60*60*24*7;
    }

    /**
     * This is a substring test, so "txt,epub" passes both checks; a null or empty value fails
     * both.
     */
    public boolean supportTxtFormat(){
        return !TextUtils.isEmpty(formats) && formats.contains("txt");
    }

    public boolean supportEpubFormat(){
        return !TextUtils.isEmpty(formats) && formats.contains("epub");
    }

    /**
     * Appends onlineID as given, which is -1 for a book that is not online.
     */
    public String getEpubWebUrl(){
        return "http://books.example/frontapi/online/read?bkid="+onlineID;
    }
}
