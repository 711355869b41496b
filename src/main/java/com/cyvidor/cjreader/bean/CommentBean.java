/*
 * Pairs a code and comment_count with a list of BookInfo.CommentsBean entries.
 */
package com.cyvidor.cjreader.bean;

import java.util.List;

public class CommentBean {

    public int code;
    public int comment_count;
    public List<BookInfo.CommentsBean> comments;

}
