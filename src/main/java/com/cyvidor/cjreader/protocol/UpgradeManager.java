/*
 * Compares the installed package's versionCode with the one the server returns. checkUpdate reads
 * the local code, posts the package name, and sets isNeedUpdate while the answer is parsed.
 * onResponse does nothing, so callers must read the field later.
 */
package com.cyvidor.cjreader.protocol;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Asks the app's server for the newest version. isNeedUpdate stays null until it answers, then
 * holds "have_update" when the server's version is newer than this one, else "no_update".
 */
public class UpgradeManager {
    public static final String VERSION_URL = "https://www.novelsite.example/interface/MobInterface/AppContent.php?act=checkVersion";
    /**
     * Volatile so that a value written by the network callback is visible to the thread that reads
     * it.
     */
    public volatile String isNeedUpdate;
    private final Activity mActivity;

    public UpgradeManager(Activity activity) {
        mActivity = activity;
    }

    public void checkUpdate() {
        // Final so the anonymous callback can read it.
        final int current;
        try {
            current = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // If the own package cannot be found, the answer is no_update and no request is sent.
            isNeedUpdate = "no_update";
            return;
        }
        OkHttpUtils.post().url(VERSION_URL).addParams("app", mActivity.getPackageName()).build().execute(new Callback<JsonObject>() {
            @Override
            public JsonObject parseNetworkResponse(Response response) throws Exception {
                JsonObject newest = new Gson().fromJson(response.body().string(), JsonObject.class);
                // For example, installed 12 and server 13 gives have_update. Server 12, a missing
                // versionCode or an empty body gives no_update.
                isNeedUpdate = newest != null && newest.has("versionCode") && newest.get("versionCode").getAsInt() > current
                        ? "have_update" : "no_update";
                return newest;
            }

            @Override
            public void onError(Call call, Exception e) {
                // A failed request also sets the field, so a reader waiting for it to leave null
                // is not left waiting.
                isNeedUpdate = "no_update";
            }

            @Override
            public void onResponse(JsonObject response) {
            }
        });
    }
}
