/*
 * Reads the whole response body as a string and has Gson map that JSON onto a BookInfo, leaving
 * the success and error handlers to subclasses.
 */
package com.cyvidor.cjreader.callback;

import com.cyvidor.cjreader.bean.BookInfo;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

public abstract class BookInfoResultCallBack extends Callback<BookInfo> {

    @Override
    public BookInfo parseNetworkResponse(Response response) throws Exception {
        String string = response.body().string();
        BookInfo bookInfo = new Gson().fromJson(string, BookInfo.class);
        return bookInfo;
    }
}
