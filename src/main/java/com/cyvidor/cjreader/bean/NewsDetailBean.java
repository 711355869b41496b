/*
 * Wraps a code with one nested NewsBean holding a title and content. This nested NewsBean is a
 * separate class from the top-level NewsBean in the same package.
 */
package com.cyvidor.cjreader.bean;

public class NewsDetailBean {

    public int code;
    public NewsBean news;


    public static class NewsBean {

        public String title;
        public String content;

        @Override
        public String toString() {
            return "NewsBean{" +
                    "title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    '}';
        }
    }
}
