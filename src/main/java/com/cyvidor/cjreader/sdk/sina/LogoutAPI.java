/*
 * Weibo OpenAPI wrapper that asks the revokeoauth2 endpoint to end an authorization. It relies on
 * AbsOpenAPI for the app key and access token given to its constructor.
 */
package com.cyvidor.cjreader.sdk.sina;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.openapi.AbsOpenAPI;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

public class LogoutAPI extends AbsOpenAPI {

    private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";

    public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
        super(context, appKey, accessToken);
    }

    /**
     * 退出接口
     *
     * @param listener 异步请求回调接口
     */
    public void logout(RequestListener listener) {

        // Parameters start from the app key alone. The request is sent asynchronously as a POST,
        // and the outcome is delivered to the given listener.
        WeiboParameters requestParams = new WeiboParameters(mAppKey);

        requestAsync(REVOKE_OAUTH_URL, requestParams, "POST", listener);
    }

}
