/*
 * Collects one news item and the indexRank01 to indexRank09 slots. Slot 01 is a banner list, 04,
 * 06 and 08 are single books, and the rest are book lists. toString prints all ten fields, with
 * news after the three single books.
 */
package com.cyvidor.cjreader.bean;

import java.util.List;

public class BookStoreBean {

    public HomeNewsBean news;
    public BookBean indexRank04;
    public BookBean indexRank06;
    public BookBean indexRank08;
    public List<BannerBean> indexRank01;
    public List<BookBean> indexRank02;
    public List<BookBean> indexRank03;
    public List<BookBean> indexRank05;
    public List<BookBean> indexRank07;
    public List<BookBean> indexRank09;

    @Override
    public String toString() {
        return "BookStoreBean{" +
                "indexRank04=" + indexRank04 +
                ", indexRank06=" + indexRank06 +
                ", indexRank08=" + indexRank08 +
                ", news=" + news +
                ", indexRank01=" + indexRank01 +
                ", indexRank02=" + indexRank02 +
                ", indexRank03=" + indexRank03 +
                ", indexRank05=" + indexRank05 +
                ", indexRank07=" + indexRank07 +
                ", indexRank09=" + indexRank09 +
                '}';
    }
}
