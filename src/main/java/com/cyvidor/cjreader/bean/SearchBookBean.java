/*
 * Holds a count string and a list of BkListBean search results.
 */
package com.cyvidor.cjreader.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SearchBookBean {
    public List<BkListBean> bk_list;
    public String count;

    public static class BkListBean {
        public String bookID;
        public String bookName;
        public String image;
        public String author;
        /**
         * Gson maps the JSON key "const" to constX, because const is a reserved word in Java and
         * can't name a field.
         */
        @SerializedName("const")
        public int constX;
        public String status;
        public String latestSection;
        public String latestTime;
        public String brief;
    }
}
