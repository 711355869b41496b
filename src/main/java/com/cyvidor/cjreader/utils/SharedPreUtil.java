package com.cyvidor.cjreader.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Key-value store of the app (one SharedPreferences file). An absent key reads as "". The three
 * argument forms keep a value per user: the user id is part of the key.
 */
public class SharedPreUtil {
    private static final String FILE = "cjreader";
    /** versionName of the last start that went through the guide pages */
    public static final String VERSIONNAMEKEY = "versionName";
    /** set once the guide pages were finished */
    public static final String INSTALLKEY = "install";
    /** the number of download threads */
    public static final String DOWNLOADCOUNTKEY = "downloadCount";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static String readData(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static void writeData(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void clearData(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }

    public static String readData(Context context, String key, String userId) {
        return readData(context, userId + "_" + key);
    }

    public static void writeData(Context context, String key, String value, String userId) {
        writeData(context, userId + "_" + key, value);
    }

    public static void clearData(Context context, String key, String userId) {
        clearData(context, userId + "_" + key);
    }
}
