/*
 * Groups a result code, a long total and a list of BookBean entries.
 */
package com.cyvidor.cjreader.bean;

import java.util.List;

public class BookListBean {

    public int code;
    public long total;
    public List<BookBean> books;


}
