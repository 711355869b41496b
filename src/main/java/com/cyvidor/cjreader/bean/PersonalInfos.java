/*
 * Holds a response with a code, msg, paging counts and two PersonalInfo lists, data and books;
 * WddsListAdapter reads PersonalInfo records and picks fields by record type. toString prints only
 * code, data and msg.
 */
package com.cyvidor.cjreader.bean;

import java.util.List;

public class PersonalInfos {


    public int code;
    public List<PersonalInfo> data;
    public String msg;
    public List<PersonalInfo> books;
    public int pageCount;
    public int total;
    public int recordCount;

    @Override
    public String toString() {
        return "PersonalInfos{" +
                "code=" + code +
                ", data=" + data +
                ", msg='" + msg + '\'' +
                '}';
    }

    /**
     * A non-static inner class, so creating one in Java needs an enclosing PersonalInfos instance.
     * Every field except chapterIndex is a String, so values such as amount reach the adapter as
     * text.
     */
    public class PersonalInfo {
        public String amount; //消费金额
        public String date;
        public String bookName;//书名
        public int chapterIndex;
        public String chapterName;//章节名
        public String content;//评论内容
        public String bookAuthor;//作者
        public String memo;
        public String bookID;
        public String chapterId;
        public String tag;
        public String inDate;//更新时间
        public String chapterShot;//章节简介
        public String datetime;
        public String deadline;

        @Override
        public String toString() {
            return "PersonalInfo{" +
                    "date='" + date + '\'' +
                    ", bookName='" + bookName + '\'' +
                    ", content='" + content + '\'' +
                    ", amount='" + amount + '\'' +
                    ", bookAuthor='" + bookAuthor + '\'' +
                    '}';
        }
    }
}
