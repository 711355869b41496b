/*
 * Stand-in for the QQ open SDK (a sign-in service, not rebuilt; not served here). With no QQ on this
 * host, login grants a session for a stand-in identity of this device (an openid made from the app id and
 * the device id, a fresh access token), so that the project's sign-in path runs; shares are accepted.
 * Listeners are called on the main thread, as the SDK does.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {
    private static final String EXPIRES_IN = "7776000";
    private final Context context;
    private final QQToken token;

    private Tencent(String appId, Context context) {
        this.context = context;
        this.token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void login(Activity activity, String scope, final IUiListener listener) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String openId = UUID.nameUUIDFromBytes(("qq:" + token.getAppId() + ":" + device).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "").toUpperCase();
        final JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
            result.put("openid", openId);
            result.put("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase());
            result.put("expires_in", Integer.parseInt(EXPIRES_IN));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(result);
            }
        });
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false; // the stand-in answers login directly, not through an activity result
    }

    public void logout(Context context) {
        token.setAccessToken(null, "0");
        token.setOpenId(null);
    }

    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(new JSONObject());
            }
        });
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
