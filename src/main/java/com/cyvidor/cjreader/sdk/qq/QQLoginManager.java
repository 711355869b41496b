/*
 * QQ sign-in through the Tencent SDK, kept in the shared AppData.mTencent. login() either starts
 * the SDK's authorization or, when the session is still valid, goes straight to initUserData. The
 * authorization result arrives through onActivityResult to mLoginListener and then initOpenid,
 * which stores openid, expiry and access token in preferences and applies them to the SDK.
 * initUserData reads them back, fetches the QQ profile, saves nickname and avatar, writes the
 * QQLogin marker and hands off to loginMyServer. Failures and cancels reach the caller's Handler
 * as THIRDERROR or THIRDCENCEL, and share sends a book link to QQ.
 */
package com.cyvidor.cjreader.sdk.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.sdk.MyLoginManager;
import com.cyvidor.cjreader.sdk.qq.bean.QQLoginBean;
import com.cyvidor.cjreader.sdk.qq.bean.QQLoginInfoBean;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.google.gson.Gson;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class QQLoginManager extends MyLoginManager{

    private Activity mActivity;
    private Handler mHandler;
    public IUiListener mLoginListener;//qq登录的回调
    private QQLoginBean qqLoginBean;

    public QQLoginManager(Activity activity, Handler handler) {
        mHandler=handler;
        mActivity=activity;
        // The Tencent instance is created once and shared through AppData, so later managers reuse
        // the first one's session.
        if (AppData.mTencent == null) {
            AppData.mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity.getApplicationContext());
        }
    }

    private void initOpenid(JSONObject values) {
        // Stores today's date as an eight-digit year-month-day string under QQrefreshTokenTime.
        SharedPreUtil.writeData(mActivity,"QQrefreshTokenTime",new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()));

        String jsonString=values.toString();
        Gson gson=new Gson();
        qqLoginBean = gson.fromJson(jsonString, QQLoginBean.class);
        String openid = qqLoginBean.openid;
        // expires_in is an int, so it becomes text, e.g. 3600 gives "3600". A reply without it
        // still gives "0", which is never empty, so the check below effectively tests only token
        // and openid.
        String access_token=qqLoginBean.expires_in+"";
        String token = qqLoginBean.access_token;
        SharedPreUtil.writeData(mActivity,"openid", openid);
        SharedPreUtil.writeData(mActivity,"expires_in", access_token);
        SharedPreUtil.writeData(mActivity,"access_token", token);

        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(openid)) {
            AppData.mTencent.setAccessToken(token, access_token);
            AppData.mTencent.setOpenId(openid);
        }

        // Runs even when the check above skipped setting the token; the profile request then uses
        // whatever the SDK already holds.
        initUserData();
    }
    //提供给客户端自己调用
    @Override
    public void login() {
        // The listener is assigned on every login() call, including the valid-session path, so
        // onActivityResult gets the latest one. Before the first login() it is null.
        mLoginListener=new BaseUiListener(){
            @Override
            protected void doComplete(JSONObject values) {
                initOpenid(values);
            }
        };
        if (!AppData.mTencent.isSessionValid()) {
            AppData.mTencent.login(mActivity, "all", mLoginListener);
        } else {
            // A session that is still valid goes straight on to the user info and the server login.
            initUserData();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes the QQ activity result to mLoginListener, whose doComplete leads to initOpenid.
        Tencent.onActivityResultData(requestCode,resultCode,data,mLoginListener);
    }

    @Override
    public void logout() {
        // Removes the QQ credentials and the loginType marker. The nickname, userpic and server
        // token keys written during sign-in are not cleared here.
        AppData.mTencent.logout(mActivity);
        SharedPreUtil.clearData(mActivity,"loginType");
        SharedPreUtil.clearData(mActivity,"openid");
        SharedPreUtil.clearData(mActivity,"expires_in");
        SharedPreUtil.clearData(mActivity,"access_token");
        SharedPreUtil.clearData(mActivity,"QQrefreshTokenTime");
    }

    /**
     * 获取用户信息
     */
    public void initUserData() {
        String openID = SharedPreUtil.readData(mActivity,"openid");
        String expires_in = SharedPreUtil.readData(mActivity,"expires_in");
        String access_token = SharedPreUtil.readData(mActivity,"access_token");
        // The values are read back from preferences rather than passed in, which lets the
        // valid-session path in login() reuse credentials an earlier initOpenid stored.
        if (!TextUtils.isEmpty(access_token) && !TextUtils.isEmpty(expires_in) && !TextUtils.isEmpty(openID)) {
            AppData.mTencent.setAccessToken(access_token, expires_in);
            AppData.mTencent.setOpenId(openID);
        }

        UserInfo info = new UserInfo(mActivity, AppData.mTencent.getQQToken());
        info.getUserInfo(new BaseUiListener() {
            @Override
            protected void doComplete(JSONObject values) {
                String jsonString=values.toString();
                Gson gson=new Gson();
                QQLoginInfoBean qqInfoBean = gson.fromJson(jsonString, QQLoginInfoBean.class);
                //保存一些信息在SP中
                SharedPreUtil.writeData(mActivity, "nickname", qqInfoBean.nickname);
                // figureurl_qq_2 is present only when the user has a QQ avatar, so this value may
                // be null.
                SharedPreUtil.writeData(mActivity, "userpic", qqInfoBean.figureurl_qq_2);
                Log.i("QQLoginManager","getUserInfo-->"+values.toString());

                //登录我们自己的服务器
                SharedPreUtil.writeData(mActivity,"loginType","QQLogin");
                // loginType must be written before this call, because loginMyServer reads it to
                // choose type "0".
                loginMyServer(mActivity,mHandler);
            }

            @Override
            public void onError(UiError uiError) {
                Message message=new Message();
                message.what=THIRDERROR;
                mHandler.sendMessage(message);
            }

        });

    }

    /**
     * 自定义监听器实现IUiListener接口后，需要实现的3个方法
     * onComplete         完成
     * onError            错误
     * onCancel           取消
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            // Casts the SDK's completion object to JSONObject. The default doComplete does
            // nothing, which share() relies on.
            doComplete((JSONObject)response);
        }

        protected void doComplete(JSONObject values) {

        }

        @Override
        public void onError(UiError e) {
            // Both the error and cancel paths post to the manager's Handler, so a failed or
            // cancelled share is reported the same way as a failed login.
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
    }

    //分享书籍到QQ
    public void share(Activity activity, String bk_id, String mBookName, String bookMark, String bookCover) {
        final Bundle params = new Bundle();
        params.putInt("req_type", 1);
        params.putString("title", "好书分享《" + mBookName + "》");
        // The + "" turns a null mark or cover into the text "null" instead of passing null.
        params.putString("summary", bookMark + "");
        // The book id goes unencoded into the query string of the target link.
        params.putString("targetUrl", "http://m.bookapp.example/book/index.php?bkid=" + bk_id);
        params.putString("imageUrl", bookCover + "");
        params.putString("appName", "书城");
        AppData.mTencent.shareToQQ(activity, params, new BaseUiListener());
    }
}
