/*
 * Holds one book's id, name and chapter count, which are fixed when it is built, plus a chapter
 * list that is set later; it is Serializable, which lets BookModel store it in the cache with Java
 * serialization.
 */
package com.cyvidor.cjreader.reader.beans;

import java.io.Serializable;
import java.util.List;

/**
 * A book as the newer reader keeps it: its id, name and chapter count, and the chapter list once
 * loaded.
 */
public class BookBean implements Serializable {
    private final int bookId;
    private final String bookName;
    private final int chapterCount;
    private List<ChapterBean> chapterBeans;

    public BookBean(int bookId, String bookName, int chapterCount) {
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterCount = chapterCount;
    }

    public int getBookId() {
        return bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public int getChapterCount() {
        return chapterCount;
    }

    public List<ChapterBean> getChapterBeans() {
        return chapterBeans;
    }

    public void setChapterBeans(List<ChapterBean> chapterBeans) {
        this.chapterBeans = chapterBeans;
    }

    /**
     * Needs setChapterBeans to have been called first, and index must lie between 0 and the list
     * size minus 1.
     */
    public ChapterBean getChapterBean(int index) {
        return chapterBeans.get(index);
    }

    @Override
    public String toString() {
        // For example, id 12, name A and 30 chapters give "12 A (30)".
        return bookId + " " + bookName + " (" + chapterCount + ")";
    }
}
