/*
 * Base for the third-party sign-ins. A subclass runs the provider's authorization, stores the
 * provider's openid, nickname and avatar under shared preference keys along with a loginType
 * marker, and then calls loginMyServer. That method turns the stored marker into a numeric type
 * and posts the profile to the app's AuthUser endpoint. It then caches the returned token and user
 * fields and reports to the caller's Handler. The activity result must be passed to
 * onActivityResult so the provider's reply reaches its listener.
 */
package com.cyvidor.cjreader.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.cyvidor.cjreader.bean.QQLoginInfo;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/*
 * 公共部分
 * 先去第三方登录
 * 成功后调用自己的服务器登陆
 * 以便获取后续的token
 * handler 回调登录后的数据 如果是错误 要提示错误
 */

public abstract class MyLoginManager {
    /**
     * The first three values are the type codes sent to the server. THIRDERROR and THIRDCENCEL are
     * the Message.what codes that the subclasses and loginMyServer post to the Handler on failure
     * or cancel.
     */
    public static final int QQLOGINTYPE=0;//QQ
    public static final int WBLOGINTYPE=1;//微博
    public static final int WXLOGINTYPE=2;//微信
    public static final int THIRDERROR=3;//授权错误 结果回调时候用
    public static final int THIRDCENCEL=4;//授权取消
    /**
     * This is sent as the server's type parameter. It starts as "3" and is overwritten only when
     * loginType matches a known marker, so an unrecognised marker keeps the earlier value.
     */
    public String mLoginType="3";

    /**
     * Subclasses hand the activity result to their provider SDK here; without it the authorization
     * callback never fires.
     */
    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
    //登录
    public abstract void login();
    //注销
    public abstract void logout();

    //登录我们自己的服务器
    public void loginMyServer(final Context context, final Handler handler) {

        // Maps the marker the subclass writes just before calling this method. For example,
        // QQLoginManager writes "QQLogin", so the server receives type "0".
        String logintype = SharedPreUtil.readData(context, "loginType");
        if("QQLogin".equals(logintype)){
            mLoginType="0";
        }else if("WBLogin".equals(logintype)){
            mLoginType="1";
        }else if("WXLogin".equals(logintype)){
            mLoginType="2";
        }

        // These keys are filled by the subclass from the provider's user-info reply before it
        // calls this method.
        String nickname = SharedPreUtil.readData(context, "nickname");
        String openid = SharedPreUtil.readData(context, "openid");
        String userpic = SharedPreUtil.readData(context, "userpic");

        String url = "https://www.bookapp.example/interface/User/AuthUser.php";
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("type",mLoginType);
        paramsMap.put("nickname",nickname);
        paramsMap.put("openid",openid);
        paramsMap.put("userpic",userpic);
        OkHttpUtils
                .post()
                .url(url)
                .params(paramsMap)
                .build()
                .execute(new Callback<QQLoginInfo>() {
                    @Override
                    public QQLoginInfo parseNetworkResponse(Response response) throws Exception {
                        // An empty body makes Gson return null, which reaches onResponse as null
                        // and is reported as THIRDERROR.
                        String json = response.body().string();
                        Gson gson = new Gson();
                        QQLoginInfo qqLoginInfo = gson.fromJson(json, QQLoginInfo.class);
                        return qqLoginInfo;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Message message = new Message();
                        message.what = THIRDERROR;
                        handler.sendMessage(message);
                    }

                    @Override
                    public void onResponse(QQLoginInfo response) {
                        // On success the server's token and identity are cached for later
                        // requests. The user object then goes to the Handler with what taken from
                        // the server's loginType field rather than from the constants above.
                        if(response!=null) {

                            Log.i("MyLoginManager","MyLoginManager--onResponse==>"+response.toString());

                            SharedPreUtil.writeData(context, "token", response.user.token);
                            SharedPreUtil.writeData(context, "username", response.user.uname);
                            // uid is turned into text with + "" so it can be stored as a string
                            // preference.
                            SharedPreUtil.writeData(context, "userID", response.user.uid + "");
                            SharedPreUtil.writeData(context, "mobNum", response.user.mobNum);

                            Message message = new Message();
                            message.obj = response.user;
                            message.what = response.user.loginType;
                            handler.sendMessage(message);
                        }else{
                            Message message = new Message();
                            message.what = THIRDERROR;
                            handler.sendMessage(message);
                        }

                    }

                });

    }
}
