/*
 * Plain data holder for a book's detail answer. The top-level fields describe the book, comments
 * holds readers' comments, and two lists describe other books. Fields are private and read through
 * getters, except books, which is public. A comment's zan and haveZan are its only fields with
 * setters, so a screen can change them in place. Rank02Bean extends Rank01Bean, so both lists
 * share the id, cover, name and author fields.
 */
package com.cyvidor.cjreader.bean;

import java.util.List;

/**
 * A book's detail (act=BookInfo): its info, the latest comments, and two lists of other books, the
 * recommended (rank_01) and those others are reading (rank_02). books is the answer of
 * act=bookInfoChange, another batch of recommended books.
 */
public class BookInfo {
    private String bookName;
    private String bookAuthor;
    private String bookClass;
    private String bookCover;
    private String bookIntro;
    /**
     * words and status are kept as strings as received; no format is applied here.
     */
    private String words;
    private String status;
    private List<CommentsBean> comments;
    private List<Rank01Bean> rank_01;
    private List<Rank02Bean> rank_02;
    /**
     * Public and without a getter, unlike every other field. It uses Rank01Bean as its element
     * type, the same as rank_01, so a new batch can take that list's place.
     */
    public List<Rank01Bean> books;

    public String getBookName() {
        return bookName;
    }

    public String getBookAuthor() {
        return bookAuthor;
    }

    public String getBookClass() {
        return bookClass;
    }

    public String getBookCover() {
        return bookCover;
    }

    public String getBookIntro() {
        return bookIntro;
    }

    public String getWords() {
        return words;
    }

    public String getStatus() {
        return status;
    }

    public List<CommentsBean> getComments() {
        return comments;
    }

    public List<Rank01Bean> getRank_01() {
        return rank_01;
    }

    public List<Rank02Bean> getRank_02() {
        return rank_02;
    }

    public static class CommentsBean {
        private String id;
        private String avatar;
        private String user_name;
        private String datetime;
        private String content;
        /**
         * zan is the only count a caller can change, and haveZan goes with it, so a screen can
         * raise the count and set the flag together without fetching again.
         */
        private int zan;
        private boolean haveZan;
        private int reply;

        public String getId() {
            return id;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getUser_name() {
            return user_name;
        }

        public String getDatetime() {
            return datetime;
        }

        public String getContent() {
            return content;
        }

        public int getZan() {
            return zan;
        }

        public void setZan(int zan) {
            this.zan = zan;
        }

        public boolean isHaveZan() {
            return haveZan;
        }

        public void setHaveZan(boolean haveZan) {
            this.haveZan = haveZan;
        }

        public int getReply() {
            return reply;
        }
    }

    /**
     * A book seen from another book's page. Its int bookID is what the detail screen is opened
     * with.
     */
    public static class Rank01Bean {
        private int bookID;
        private String bookCover;
        private String bookName;
        private String bookAuthor;

        public int getBookID() {
            return bookID;
        }

        public String getBookCover() {
            return bookCover;
        }

        public String getBookName() {
            return bookName;
        }

        public String getBookAuthor() {
            return bookAuthor;
        }
    }

    /**
     * Inherits id, cover, name and author, and adds intro and class. A Rank02Bean therefore fits
     * anywhere a Rank01Bean is expected.
     */
    public static class Rank02Bean extends Rank01Bean {
        private String bookIntro;
        private String bookClass;

        public String getBookIntro() {
            return bookIntro;
        }

        public String getBookClass() {
            return bookClass;
        }
    }
}
