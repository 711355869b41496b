/*
 * Drives WeChat login and web-page sharing through one IWXAPI instance kept in AppData.mWxApi.
 * login() sends an authorization request, and the caller later passes the returned code to
 * getAccessToken. That request and the token, check and user-info requests all go through
 * loadData. Its callback chains the steps: a token reply is saved to SharedPreUtil and leads to
 * getUserInfo. The user-info reply saves nickname, avatar and login type, then hands off to
 * loginMyServer. The later requests read openid, access_token and refresh_token from
 * SharedPreUtil, so a token step must have succeeded first, and every failure reaches mHandler as
 * THIRDERROR.
 */
package com.cyvidor.cjreader.sdk.weichat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.sdk.MyLoginManager;
import com.cyvidor.cjreader.sdk.weichat.bean.WXLoginInfoBean;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 微信登录与分享实现逻辑
 */
public class WXLoginManager extends MyLoginManager {
    /**
     * Request-type codes handed to loadData; the final callback switches on them to choose how
     * each reply is stored and which request follows.
     */
    private static final int GETACCESSTOKEN = 0;
    private static final int GETREFRESHTOKEN = 1;
    private static final int GETCHECKACCESSTOKEN = 2;
    private static final int GETUSERINFO = 3;
    /**
     * Used both to create the API instance and as the store for every SharedPreUtil read and
     * write.
     */
    private Context mContext;
    /**
     * Receives THIRDERROR on any failure and is passed on to loginMyServer once user info is
     * saved.
     */
    private Handler mHandler;

    public WXLoginManager(Context context, Handler handler) {
        this.mContext = context;
        mHandler = handler;
        // Creates and registers the shared instance only once; later managers reuse it until
        // logout sets it back to null.
        if (AppData.mWxApi == null) {
            //通过WXAPIFactory工厂，获取IWXAPI的实例
            AppData.mWxApi = WXAPIFactory.createWXAPI(mContext, "YOUR_WX_APP_ID", true);
            //将应用的appId注册到微信
            AppData.mWxApi.registerApp("YOUR_WX_APP_ID");
        }

    }

    @Override
    public void logout() {
        // Unregisters and drops the shared instance, so the next manager registers a new one, and
        // clears every key that the access-token step writes. It does not touch nickname or userpic.
        AppData.mWxApi.unregisterApp();
        AppData.mWxApi = null;
        SharedPreUtil.clearData(mContext, "loginType");
        SharedPreUtil.clearData(mContext, "openid");
        SharedPreUtil.clearData(mContext, "refresh_token");
        SharedPreUtil.clearData(mContext, "access_token");
        SharedPreUtil.clearData(mContext, "unionid");
        SharedPreUtil.clearData(mContext, "WXrefreshTokenTime");
    }

    @Override
    public void login() {
        // Only sends the request; nothing in this class receives the code, so the caller must feed
        // it to getAccessToken.
        SendAuth.Req req = new SendAuth.Req();
        //授权读取用户信息
        req.scope = "snsapi_userinfo";
        //自定义信息
        req.state = "wechat_sdk_demo_test";
        //向微信发送请求
        AppData.mWxApi.sendReq(req);
    }

    /**
     * Does nothing; progress in this flow moves only through the network callbacks in loadData.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Exchanges the authorization code for tokens; the GETACCESSTOKEN branch saves them and moves
     * straight on to getUserInfo.
     */
    public void getAccessToken(String code) {
        //获取code
        String path = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + "YOUR_WX_APP_ID" +
                "&secret=" + "YOUR_WX_APP_SECRET" + "&code=" + code + "&grant_type=authorization_code";
        loadData(path, GETACCESSTOKEN);
    }

    /**
     * Reuses the stored refresh_token; on success the GETREFRESHTOKEN branch overwrites the tokens
     * and openid, then fetches user info.
     */
    public void getRefreshToken() {
        //刷新access_token有效期
        String path = "https://api.weixin.qq.com/sns/oauth2/refresh_token?appid=" + "YOUR_WX_APP_ID" +
                "&grant_type=refresh_token&refresh_token=" + SharedPreUtil.readData(mContext, "refresh_token");
        loadData(path, GETREFRESHTOKEN);

    }

    /**
     * The reply is judged by errcode: "0" leads to getUserInfo, any other value to
     * getRefreshToken.
     */
    private void getCheckAccessToken() {
        // 检验授权凭证(access_token)是否有效
        String path = "https://api.weixin.qq.com/sns/auth?openid=" + SharedPreUtil.readData(mContext, "openid") +
                "&access_token=" + SharedPreUtil.readData(mContext, "access_token");
        loadData(path, GETCHECKACCESSTOKEN);
    }


    /**
     * Reads openid and access_token saved by an earlier token step, so it must follow a successful
     * access-token or refresh reply.
     */
    private void getUserInfo() {
        // 获取用户个人信息（UnionID机制)
        String path = "https://api.weixin.qq.com/sns/userinfo?openid=" + SharedPreUtil.readData(mContext, "openid") +
                "&access_token=" + SharedPreUtil.readData(mContext, "access_token");
        loadData(path, GETUSERINFO);

    }

    /**
     * All four requests share this callback. A network error or a null parse result sends
     * THIRDERROR to the handler, whatever the type.
     */
    private void loadData(String url, final int type) {
        // parseNetworkResponse runs first and turns the body into a bean with Gson; fields missing
        // from the reply stay null, or 0 for expires_in.
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new Callback<WXLoginInfoBean>() {
                    @Override
                    public WXLoginInfoBean parseNetworkResponse(Response response) throws Exception {

                        String json = response.body().string();
                        WXLoginInfoBean wxLoginInfoBean = new Gson().fromJson(json, WXLoginInfoBean.class);
                        return wxLoginInfoBean;
                    }

                    @Override
                    public void onError(Call call, Exception e) {

                        Message msg = new Message();
                        msg.what = THIRDERROR;
                        mHandler.sendMessage(msg);
                    }

                    @Override
                    public void onResponse(WXLoginInfoBean wxLoginInfoBean) {
                        if (wxLoginInfoBean != null) {
                            switch (type) {
                                // On success, stores the current day as eight digits (year, month,
                                // day) under WXrefreshTokenTime, then the four values from the
                                // reply.
                                case GETACCESSTOKEN:
                                    // An error reply carries errcode and no tokens.
                                    if (wxLoginInfoBean.errcode != null) {
                                        mHandler.sendEmptyMessage(THIRDERROR);
                                        break;
                                    }
                                    //wx_login获取到access_token保存起来  
                                    SharedPreUtil.writeData(mContext, "WXrefreshTokenTime", new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()));
                                    SharedPreUtil.writeData(mContext, "access_token", wxLoginInfoBean.access_token);
                                    SharedPreUtil.writeData(mContext, "refresh_token", wxLoginInfoBean.refresh_token);
                                    SharedPreUtil.writeData(mContext, "openid", wxLoginInfoBean.openid);
                                    SharedPreUtil.writeData(mContext, "unionid", wxLoginInfoBean.unionid);
                                    //获取用户信息
                                    getUserInfo();
                                    break;
                                // Unlike the first token step, this branch leaves unionid and
                                // WXrefreshTokenTime as they were.
                                case GETREFRESHTOKEN:
                                    if (wxLoginInfoBean.errcode != null) {
                                        mHandler.sendEmptyMessage(THIRDERROR);
                                        break;
                                    }
                                    //获取access_token
                                    SharedPreUtil.writeData(mContext, "access_token", wxLoginInfoBean.access_token);
                                    SharedPreUtil.writeData(mContext, "refresh_token", wxLoginInfoBean.refresh_token);
                                    SharedPreUtil.writeData(mContext, "openid", wxLoginInfoBean.openid);
                                    //获取用户信息
                                    getUserInfo();
                                    break;
                                case GETCHECKACCESSTOKEN:
                                    // errcode is held as a String, so the reply's numeric 0 is
                                    // compared as the text "0".
                                    if (wxLoginInfoBean.errcode.equals("0")) {
                                        //access_token continues to be valid
                                        //获取用户信息
                                        getUserInfo();
                                    } else {
                                        //access_token失效,刷新access_token
                                        getRefreshToken();
                                    }
                                    break;
                                // Writes loginType only after nickname and avatar are saved, then
                                // hands the same context and handler to the app's own server
                                // login.
                                case GETUSERINFO:
                                    //修改主页用户的昵称
                                    SharedPreUtil.writeData(mContext, "nickname", wxLoginInfoBean.nickname);
                                    //修改主页用户的头像
                                    SharedPreUtil.writeData(mContext, "userpic", wxLoginInfoBean.headimgurl);
                                    SharedPreUtil.writeData(mContext, "loginType", "WXLogin");
                                    loginMyServer(mContext, mHandler);
                                    break;
                            }
                        } else {
                            Message msg = new Message();
                            msg.what = THIRDERROR;
                            mHandler.sendMessage(msg);
                        }
                    }
                });

    }

    //带图片
    public void share(final Context context, int wxApi, String bk_id, String mBookName, String bookIntro, Bitmap bitmapB) {
        //初始化一个WXWebpageObject对象，填写url
        WXWebpageObject webpage = new WXWebpageObject();
        // The book id is appended unencoded to the shared page link.
        webpage.webpageUrl = "http://m.bookshare.example/book/index.php?bkid=" + bk_id;

        //用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "好书分享《" + mBookName + "》";
        msg.description = "" + bookIntro;
        // The full bitmap is sent as the thumbnail, JPEG-encoded by bitmap2ByteArray.
        msg.thumbData = bitmap2ByteArray(bitmapB);
        //构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("webpage");
        req.message = msg;
        // 0 shares to a chat session; any other value shares to the timeline.
        req.scene = wxApi == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

        //调用api接口发送数据到微信
        AppData.mWxApi.sendReq(req);
    }

    /**
     * Compresses at JPEG quality 100 without resizing, so the byte count follows the bitmap's
     * size; bmp must not be null.
     */
    private byte[] bitmap2ByteArray(Bitmap bmp) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] datas = baos.toByteArray();
        return datas;
    }


    /**
     * Prefixes the type to the current millisecond count, for example "webpage" followed by the
     * digits; a null type gives the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
