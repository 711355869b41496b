/*
 * Parses the home store response into a BookStoreBean and, before parsing, writes the raw body to
 * a private cache file. The file holds the formatted save time on its first line and the JSON on
 * the lines after it. Write failures are only printed, so parsing and the returned bean go ahead
 * whether or not the cache was written.
 */
package com.cyvidor.cjreader.callback;

import android.content.Context;
import android.util.Log;

import com.cyvidor.cjreader.bean.BookStoreBean;
import com.cyvidor.cjreader.conf.Contants;
import com.cyvidor.cjreader.utils.DateUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.callback.Callback;

import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.ParseException;

import okhttp3.Response;

public abstract class MyBookStoreCallBack extends Callback<BookStoreBean> {


    /**
     * Used only to open the app-private cache file in saveFile.
     */
    private final Context mContext;

    public MyBookStoreCallBack(Context context) {
        mContext = context;
    }

    @Override
    public BookStoreBean parseNetworkResponse(Response response) throws Exception {
        // An OkHttp body can be read only once, so this single string feeds both the cache write
        // and Gson.
        String string = response.body().string();
        saveFile(string, Contants.CACHE_FILE_HOME);
        BookStoreBean bookStoreBean = new Gson().fromJson(string, BookStoreBean.class);
        return bookStoreBean;
    }

    /**
     * write cache
     * @param json
     * @param fileName
     */
    private  void saveFile(String json, String fileName) {
        FileOutputStream fos = null;
        try {
            // MODE_PRIVATE replaces any earlier file of this name rather than appending, so only
            // the latest response is kept.
            fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);
            long time = System.currentTimeMillis();
            // DateUtils.longToString is the call in this block that declares ParseException, which
            // is why a third catch is needed.
            String date = DateUtils.longToString(time);
            BufferedWriter Writer = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
            Log.i("MyBookStoreCallBack", "time-->" + date);
            Writer.write(date + "");
            Writer.newLine();
            Writer.write(json);
            Writer.flush();
            Writer.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
}
