/*
 * Carries one book's id, name, author, cover, class and intro, plus select and localPath; toString
 * prints every field.
 */
package com.cyvidor.cjreader.bean;

public class BookBean {
    public long bookID;
    public String bookName;
    public String bookAuthor;
    public String bookCover;
    public String bookClass;
    public String bookIntro;
    /**
     * A plain boolean that stays false unless set, while the String fields stay null.
     */
    public boolean select;
    public String localPath;

    @Override
    public String toString() {
        return "BookBean{" +
                "bookID=" + bookID +
                ", bookName='" + bookName + '\'' +
                ", bookAuthor='" + bookAuthor + '\'' +
                ", bookCover='" + bookCover + '\'' +
                ", bookClass='" + bookClass + '\'' +
                ", bookIntro='" + bookIntro + '\'' +
                ", select=" + select +
                ", localPath='" + localPath + '\'' +
                '}';
    }
}
