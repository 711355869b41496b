/*
 * A read-only holder of a book's id, name and chapter count; with no setters, its private fields
 * can only be filled by reflection.
 */
package com.cyvidor.cjreader.reader.beans;

/** A book's name and chapter count (act=Chapter_list). */
public class DownloadBookBean {
    private String bookID;
    private String bkname;
    private int count;

    public String getBookID() {
        return bookID;
    }

    public String getBkname() {
        return bkname;
    }

    public int getCount() {
        return count;
    }
}
