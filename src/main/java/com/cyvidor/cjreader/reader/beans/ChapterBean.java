package com.cyvidor.cjreader.reader.beans;

import java.io.Serializable;

/**
 * A chapter as the newer reader keeps it: its book, id, name, paid flag (vip 1), update stamp and
 * price, and its position (index) in the book.
 */
public class ChapterBean implements Serializable {
    private final int bookId;
    private final int chapterId;
    private final String chapterName;
    private final int vip;
    private final String update;
    private final int sale;
    private int index;

    public ChapterBean(int bookId, int chapterId, String chapterName, int vip, String update, int sale) {
        this.bookId = bookId;
        this.chapterId = chapterId;
        this.chapterName = chapterName;
        this.vip = vip;
        this.update = update;
        this.sale = sale;
    }

    public int getBookId() {
        return bookId;
    }

    public int getChapterId() {
        return chapterId;
    }

    public String getChapterName() {
        return chapterName;
    }

    public boolean isVip() {
        return vip == 1;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
