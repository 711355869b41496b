/*
 * Holds a news item's id and title; toString prints both.
 */
package com.cyvidor.cjreader.bean;

public class HomeNewsBean {
    public long newsID;
    public String title;

    @Override
    public String toString() {
        return "HomeNewsBean{" +
                "newsID=" + newsID +
                ", title='" + title + '\'' +
                '}';
    }
}
