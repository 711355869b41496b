/* Stand-in for the Weibo 3.x SDK (a sign-in service; not served here): the token an authorization returns. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

public class Oauth2AccessToken {
    private String uid = "";
    private String token = "";
    private String refreshToken = "";
    private long expiresTime;

    public static Oauth2AccessToken parseAccessToken(Bundle bundle) {
        if (bundle == null) {
            return null;
        }
        Oauth2AccessToken t = new Oauth2AccessToken();
        t.uid = bundle.getString("uid", "");
        t.token = bundle.getString("access_token", "");
        t.refreshToken = bundle.getString("refresh_token", "");
        String expiresIn = bundle.getString("expires_in", "0");
        t.expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
        return t;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }
}
