/*
 * Carries an event string with a balance, a page, a data object of any type and three extra
 * strings.
 */
package com.cyvidor.cjreader.bean;

public class EventBean {
    public int balance;
    public Object data;
    public String event;
    public String eventStr1;
    public String eventStr2;
    public String eventStr3;
    public int page;
}
