/*
 * Reads the response body as a string and has Gson map it onto ChaptersInfo; subclasses, such as
 * the chapter fetch in BookCharpterFragment, handle the parsed result or the error.
 */
package com.cyvidor.cjreader.callback;

import com.cyvidor.cjreader.bean.ChaptersInfo;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Response;

public abstract class ChapterInfoResultCallBack extends Callback<ChaptersInfo> {

    @Override
    public ChaptersInfo parseNetworkResponse(Response response) throws Exception {
        String string = response.body().string();
        ChaptersInfo chaptersInfo = new Gson().fromJson(string, ChaptersInfo.class);
        return chaptersInfo;
    }
}
