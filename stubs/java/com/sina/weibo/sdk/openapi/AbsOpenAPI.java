/*
 * Stand-in for the Weibo 3.x SDK (a sign-in service; not served here): the base of the open-API calls.
 * requestAsync sends the parameters and the access token to the URL and reports on the main thread.
 */
package com.sina.weibo.sdk.openapi;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class AbsOpenAPI {
    protected Context mContext;
    protected String mAppKey;
    protected Oauth2AccessToken mAccessToken;

    public AbsOpenAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        mContext = context;
        mAppKey = appKey;
        mAccessToken = accessToken;
    }

    protected void requestAsync(String url, WeiboParameters params, String httpMethod, final RequestListener listener) {
        params.put("access_token", mAccessToken.getToken());
        Callback<String> callback = new Callback<String>() {
            @Override
            public String parseNetworkResponse(Response response) throws Exception {
                return response.body().string();
            }

            @Override
            public void onError(Call call, Exception e) {
                listener.onWeiboException(new WeiboException(e.getMessage()));
            }

            @Override
            public void onResponse(String response) {
                listener.onComplete(response);
            }
        };
        if ("POST".equals(httpMethod)) {
            OkHttpUtils.post().url(url).params(params).build().execute(callback);
        } else {
            OkHttpUtils.get().url(url).params(params).build().execute(callback);
        }
    }
}
