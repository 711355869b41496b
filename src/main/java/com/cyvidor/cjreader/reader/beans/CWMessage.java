/*
 * Holds one user message; status is meant to hold one of the two constants below.
 */
package com.cyvidor.cjreader.reader.beans;

public class CWMessage {
    public int id;
    public int userid;
    public String content;
    public String title;
    public String datetime;
    public int status;
    public final static int STATU_UNREAD = 0;
    public final static int STATU_MARKREAD = 1;
}
