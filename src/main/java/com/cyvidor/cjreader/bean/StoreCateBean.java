/*
 * Nests three levels: a code and channel with a list of ListBean categories. Each category holds a
 * code, name, total and a classTop list of TopBookBean entries with id, name and cover.
 */
package com.cyvidor.cjreader.bean;

import java.util.List;

public class StoreCateBean {
    public int code;
    public int channel;
    public List<ListBean> list;

    public static class ListBean {
        public int classCode;
        public String className;
        public int total;
        public List<TopBookBean> classTop;

        public static class TopBookBean {
            public String bookId;
            public String bookName;
            public String bookCover;
        }
    }
}
