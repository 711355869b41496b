/*
 * Weibo sign-in built on the SDK's SsoHandler. login() starts authorization, and the result
 * arrives through onActivityResult. On completion the token and uid are saved, the WBLogin marker
 * is written, and updateUserInfo fetches the Weibo profile over HTTP before calling loginMyServer.
 * Each step reports failure or cancel to the caller's Handler as THIRDERROR or THIRDCENCEL, and a
 * successful run ends with the server login's message. logout clears the stored credentials and
 * then asks Weibo to revoke the token; share posts a book text and optional cover through
 * AppData.mWeiboShareAPI.
 */
package com.cyvidor.cjreader.sdk.sina;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.sdk.MyLoginManager;
import com.cyvidor.cjreader.sdk.sina.bean.WBUserInfo;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.google.gson.Gson;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/*
1.自定义SsoHandler对象
2.在onActivityResult中执行ssoHandler.authorizeCallBack(requestCode,resultCode,data)
3.可以获取accesstoken 以及 uid

 */

public class WBLoginManager extends MyLoginManager{

    private Activity mActivity;
    private Handler mHandler;
    private static final String REDIRECT_URL="http://www.bookapp.example";
    /**
     * updateUserInfo sends a GET here with access_token and uid as query parameters.
     */
    private static final String USERINFOURL="https://api.weibo.com/2/users/show.json";
    /**
     * logout() calls this revoke endpoint directly with a GET rather than through LogoutAPI.
     */
    private static final String LOGOUTURL="https://api.weibo.com/oauth2/revokeoauth2";
    /** 注意：SsoHandler 仅当 SDK 支持 SSO 时有效 */
    private SsoHandler mSsoHandler;
    /**
     * 微博授权所需的应用信息（AppKey、回调地址、权限范围）
     */
    private AuthInfo mAuthInfo;
    /**
     * Oauth2AccessToken 描述用户身份验证信息（如Token、过期时间等）的类。
     */
    private static Oauth2AccessToken accessToken;
    public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";

    public WBLoginManager(Activity activity, Handler handler) {
        mActivity=activity;
        mHandler=handler;

        // The SsoHandler is built once per manager from this AuthInfo. login() and
        // onActivityResult use the same instance, which is how the callback reaches the listener
        // passed to authorize.
        mAuthInfo = new AuthInfo(mActivity, APP_KEY, REDIRECT_URL, "all");
        mSsoHandler = new SsoHandler(activity, mAuthInfo);
    }

    /**
     * 保存 Token 到 SharedPreferences
     * @param token Token 信息
     */
    private void writeAccessToken(Oauth2AccessToken token) {
        // A null token writes nothing, so updateUserInfo then reads whatever an earlier sign-in
        // left in preferences.
        if(token!=null){

            // The Weibo uid is stored under openid, the same key QQ uses, so loginMyServer sends
            // it as openid.
            SharedPreUtil.writeData(mActivity,"openid", token.getUid());
            SharedPreUtil.writeData(mActivity,"access_token",token.getToken() );
            SharedPreUtil.writeData(mActivity,"refresh_token",token.getRefreshToken());
            // getExpiresTime returns a long, which is turned into text with + "".
            SharedPreUtil.writeData(mActivity,"expires_in",token.getExpiresTime()+"" );

        }

    }

    /**
     * Reads back the token and uid just stored and fetches the profile from users/show. Only on a
     * parsed reply does it save name and avatar and move on to loginMyServer. A request error or
     * an empty reply goes to the Handler as THIRDERROR.
     */
    public void updateUserInfo(){
        HashMap<String, String> param = new HashMap<String, String>();
        String token = SharedPreUtil.readData(mActivity,"access_token");
        String uid = SharedPreUtil.readData(mActivity,"openid");
        param.put("access_token", token);
        param.put("uid", uid);
        OkHttpUtils
                .get()
                .url(USERINFOURL)
                .params(param)
                .build()
                .execute(new Callback<WBUserInfo>() {
                    @Override
                    public WBUserInfo parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();
                        Gson gson=new Gson();
                        WBUserInfo wbUserInfo = gson.fromJson(json, WBUserInfo.class);
                        return wbUserInfo;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Message message=new Message();
                        message.what=THIRDERROR;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(WBUserInfo response) {
                        if(response!=null) {
                            SharedPreUtil.writeData(mActivity, "nickname", response.name);
                            SharedPreUtil.writeData(mActivity, "userpic", response.profile_image_url);

                            //登录我们自己的服务器
                            loginMyServer(mActivity,mHandler);
                        }else{
                            Message message = new Message();
                            message.what = THIRDERROR;
                            mHandler.sendMessage(message);
                        }

                    }
                });
    }

    //提供给客户端自己调用
    @Override
    public void login() {
        if(mSsoHandler!=null){
            mSsoHandler.authorize(new WeiboAuthListener() {
                @Override
                public void onComplete(Bundle bundle) {
                    // Order matters here. The token is saved first because updateUserInfo reads it
                    // back from preferences, and loginType is written before loginMyServer maps it
                    // to type "1".
                    accessToken=Oauth2AccessToken.parseAccessToken(bundle);
                    writeAccessToken(accessToken);
                    SharedPreUtil.writeData(mActivity,"loginType","WBLogin");
                    updateUserInfo();
                }

                @Override
                public void onWeiboException(WeiboException e) {
                    Message message=new Message();
                    message.what=THIRDERROR;
                    mHandler.sendMessage(message);
                }

                @Override
                public void onCancel() {
                    Message message=new Message();
                    message.what=THIRDCENCEL;
                    mHandler.sendMessage(message);
                }
            });
        }else{
            Message message=new Message();
            message.what=THIRDERROR;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void logout() {
        // The token is read into the request parameters before the keys are cleared, so the revoke
        // call still carries it.
        String token = SharedPreUtil.readData(mActivity,"access_token");
        Map<String, String> param = new HashMap<String, String>();
        param.put("access_token", token);
        // The local sign-in ends whether or not the revoke request gets through.
        SharedPreUtil.clearData(mActivity,"loginType");
        SharedPreUtil.clearData(mActivity,"access_token");
        SharedPreUtil.clearData(mActivity,"openid");
        SharedPreUtil.clearData(mActivity,"refresh_token");
        SharedPreUtil.clearData(mActivity,"expires_in");
        OkHttpUtils
                .get()
                .url(LOGOUTURL)
                .params(param)
                .build()
                .execute(new Callback() {
                    @Override
                    public Object parseNetworkResponse(Response response) throws Exception {
                        // The raw Response is returned unparsed and onResponse ignores it. Only a
                        // failed request reaches the Handler, as THIRDERROR, after the local
                        // sign-out has already happened.
                        return response;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Message message=new Message();
                        message.what=THIRDERROR;
                        mHandler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(Object response) {

                    }

                });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without forwarding here, the WeiboAuthListener passed in login() is never called.
        if (mSsoHandler != null){
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }

    }

    /**
     *  分享图文消息的内容
     *
     */

    public void share(Activity context,String bk_id,String mBookName,String bookIntro,Bitmap bitmap) throws Exception {
        // 1. 初始化微博的分享消息
        // 用户可以分享文本、图片、网页、音乐、视频中的一种
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        String mark="";
        // Intros longer than 50 characters are cut to their first 45: a 60-character intro keeps
        // 45, and one of exactly 50 is kept whole. "..." is appended either way, and a null intro
        // throws here.
        if(bookIntro.length()>50){
            mark=bookIntro.substring(0,45);
        }else{
            mark=bookIntro;
        }

        // The book id is appended raw to the share link inside the post text.
        textObject.text ="我分享了一本好书《"+mBookName+"》,"+mark+"...#书城#http://m.bookapp.example/book/index.php?bkid="+bk_id;

        ImageObject imageObject = new ImageObject();
        // Without a bitmap, an empty ImageObject is still attached to the message.
        if(bitmap!=null){
            imageObject.setImageObject(bitmap);
        }

        weiboMessage.textObject = textObject;
        weiboMessage.imageObject = imageObject;

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        // Sent through the shared AppData.mWeiboShareAPI rather than the SsoHandler used for
        // login.
        AppData.mWeiboShareAPI.sendRequest(context,request);

    }



}
