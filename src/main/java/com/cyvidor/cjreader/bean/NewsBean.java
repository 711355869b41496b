/*
 * Holds a code, an int total and a list of ListBean items, each with newId, title and pub_time.
 */
package com.cyvidor.cjreader.bean;

import java.util.List;

public class NewsBean {

    public int code;
    public int total;
    public List<ListBean> list;

    public static class ListBean {

        public int newId;
        public String title;
        /**
         * Left out of toString, which prints only newId and title.
         */
        public String pub_time;

        @Override
        public String toString() {
            return "ListBean{" +
                    "newId=" + newId +
                    ", title='" + title + '\'' +
                    '}';
        }
    }
}
