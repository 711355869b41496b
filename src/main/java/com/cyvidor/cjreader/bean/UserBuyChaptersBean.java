/*
 * Holds a code and a list of ListBean entries, each a chapterId with its chapterIndex.
 */
package com.cyvidor.cjreader.bean;

import java.util.List;

public class UserBuyChaptersBean {
    public int code;
    public List<ListBean> list;

    public static class ListBean {
        public int chapterId;
        public int chapterIndex;
    }
}
