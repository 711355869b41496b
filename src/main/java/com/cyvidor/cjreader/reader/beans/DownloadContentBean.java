package com.cyvidor.cjreader.reader.beans;

import java.util.List;

/**
 * Chapter text from the server: one chapter (act=PublicChapter: code 1, name and text) or the
 * chapters bought and downloaded together (chapterList, in the order asked for).
 */
public class DownloadContentBean extends DownloadChapterBean {
    private int code;
    public List<DownloadChapterBean> chapterList;

    public int getCode() {
        return code;
    }
}
