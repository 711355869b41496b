package com.cyvidor.cjreader.reader.beans;

/** A chapter's name and text, both URL-encoded. */
public class DownloadChapterBean {
    private String ch_name;
    private String ch_content;

    public String getCh_name() {
        return ch_name;
    }

    public String getCh_content() {
        return ch_content;
    }
}
