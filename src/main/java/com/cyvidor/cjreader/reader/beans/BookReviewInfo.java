/*
 * Plain holder for one review: its id, author name, text, time and reply id.
 */
package com.cyvidor.cjreader.reader.beans;

public class BookReviewInfo {
    public int id;
    //用户名称
    public String user_name;
    //评论内容
    public String content;
    //评论时间
    public String datetime;
    //回复人-id
    public int reply;
}
