/*
 * Posts form parameters to a URL through OkHttpUtils and writes each raw JSON response to a
 * private app file behind a timestamp line. It then parses the response with Gson into the runtime
 * class of the sample object given to the constructor. saveFile and readFile share that two-line
 * file format: readFile reads the time back, works out the cache's age in milliseconds and returns
 * the JSON line.
 */
package com.cyvidor.cjreader.protocol;

import android.content.Context;
import android.util.Log;

import com.cyvidor.cjreader.conf.Contants;
import com.cyvidor.cjreader.utils.DateUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 数据加载协议
 */
public abstract class BaseProtocol<T> {
    private final Context mContext;
    private final Type mType;

    /**
     * The data argument fixes T; its class is the type that responses are parsed into.
     */
    public BaseProtocol(Context context, T data) {
        mContext = context;
        // data must be non-null, since its runtime class is read here; only that class is kept, so
        // generic arguments are lost, e.g. a List sample gives Gson the raw list class.
        mType = data.getClass();
    }

    public void post(String url, Map<String, String> params) throws IOException {
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(new Callback<T>() {
                    @Override
                    public T parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();

                        // Every response goes to CACHE_FILE_HOME, whatever the URL, and replaces
                        // the previous content.
                        saveFile(json, Contants.CACHE_FILE_HOME);

                        // Parsing runs after the file write, so even a response that fails to
                        // parse has already replaced the cache.
                        T data = new Gson().fromJson(json, mType);

                        return data;
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                    }

                    @Override
                    public void onResponse(T response) {

                    }
                });
    }

    /**
     * 写文件  流
     * @param json 写入数据
     * @param fileName  目标文件
     */
    private void saveFile(String json, String fileName) {
        try {
            FileOutputStream fos = mContext.openFileOutput(fileName, Context.MODE_PRIVATE);

            // The write time goes on the first line so readFile can later compute the cache's age.
            long time = System.currentTimeMillis();
            String strTime = DateUtils.longToString(time);

            // 写入时间
            BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(fos, "utf-8"));
            Log.i("BaseProtocol" , "time-->" + strTime);
            writer.write("" + strTime);
            // The JSON follows on the second line, which is the line readFile returns.
            writer.newLine();
            writer.write(json);
            writer.flush();
            writer.close();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * 读文件
     * @param fileName 目标文件
     */
    private String readFile(String fileName) {
        String line2 = null;
        try {
            FileInputStream fis = new FileInputStream(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "utf-8"));

            // Expected to be the timestamp saveFile wrote, in the format DateUtils parses.
            String timeStr = reader.readLine();// 读取第一行

            long nowTime = System.currentTimeMillis();
            long oldTime = DateUtils.stringToLong(timeStr);
            // Age in milliseconds, e.g. a file written 60 seconds ago gives 60000; it is only
            // logged and does not decide whether the data is used.
            long cacheTime = nowTime - oldTime;

            // readLine stops at the first line break, so the JSON comes back whole only if it was
            // stored on one line.
            line2 = reader.readLine();// 读取第二行

            Log.i("bufferReader", "nowTime-->>" + nowTime + "  oldTime-->>" + oldTime + "  cacheTime-->>" + cacheTime + "  line2-->>" + line2);

            reader.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
            // Null when the file is missing or unreadable or its timestamp fails to parse, because
            // line2 is set only after the time has parsed.
            return line2;
    }
}
