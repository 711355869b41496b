/*
 * Holds one banner entry: a book id, an image string and a url, with toString printing all three.
 */
package com.cyvidor.cjreader.bean;

public class BannerBean {
    public long bookID;
    public String img;
    public String url;

    @Override
    public String toString() {
        return "BannerBean{" +
                "bookID=" + bookID +
                ", img='" + img + '\'' +
                ", url='" + url + '\'' +
                '}';
    }
}
