/*
 * Stand-in for the QQ open SDK (a sign-in service; not served here): the profile of the signed-in
 * stand-in identity (see Tencent), or an error when there is no valid session.
 */
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!token.isSessionValid()) {
                    listener.onError(new UiError(100030, "no valid session", null));
                    return;
                }
                JSONObject info = new JSONObject();
                try {
                    info.put("ret", 0);
                    String id = token.getOpenId();
                    info.put("nickname", "QQ" + id.substring(id.length() - 6));
                    info.put("figureurl_qq_2", "");
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(info);
            }
        });
    }
}
