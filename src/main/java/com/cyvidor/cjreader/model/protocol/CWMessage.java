/*
 * Plain data holder for one message; the two constants name status values 0 and 1.
 */
package com.cyvidor.cjreader.model.protocol;

/**
 * 
 * @descriptor：消息单体的数据结构
 */
public class CWMessage {

    public static final int STATU_UNREAD = 0;
    public static final int STATU_MARKREAD = 1;

    public int     id;
    public int     status;
    public String  title;
    public String  content;
    public int     userid;
    public String  datetime;
}
