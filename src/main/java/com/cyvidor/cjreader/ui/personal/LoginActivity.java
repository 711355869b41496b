/*
 * Runs the login screen, which has two routes to a signed-in state. The username/password route
 * POSTs to the UserLogin endpoint and stores the returned token. The social route creates a
 * MyLoginManager subclass, which reports back through mHandler, and WeChat also reports through
 * EventBus EventBean events. Each success path ends in getInfo, which fetches the profile, caches
 * it in shared preferences, broadcasts "loginSuccess" and finishes the activity. isLogining and
 * the loading overlay are shared state: login sets both, and each failure or cancel path shown
 * resets both so the user can try again.
 */
package com.cyvidor.cjreader.ui.personal;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.EventBean;
import com.cyvidor.cjreader.bean.SignLoginBean;
import com.cyvidor.cjreader.bean.UserInfo;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.sdk.MyLoginManager;
import com.cyvidor.cjreader.sdk.qq.QQLoginManager;
import com.cyvidor.cjreader.sdk.sina.WBLoginManager;
import com.cyvidor.cjreader.sdk.weichat.WXLoginManager;
import com.cyvidor.cjreader.ui.BaseImmersionActivity;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class LoginActivity extends BaseImmersionActivity {

    @Bind(R.id.login_top_rl)
    RelativeLayout loginTopRl;
    @Bind(R.id.login_loading_ll)
    RelativeLayout loading_ll;
    @Bind(R.id.username_et)
    EditText usernameEt;
    @Bind(R.id.password_et)
    EditText passwordEt;
    @Bind(R.id.qq_login_ib)
    ImageButton qqLoginIb;
    @Bind(R.id.wx_login_ib)
    ImageButton wxLoginIb;
    @Bind(R.id.wb_login_ib)
    ImageButton wbLoginIb;
    @Bind(R.id.sign_tv)
    LinearLayout signTv;

    /**
     * Guards against starting a second login while one is running. Each exit path must reset it,
     * or the buttons stay inert until onRestart clears it.
     */
    private boolean isLogining = false;
    /**
     * Holds the manager for the last social button pressed. onEvent and onActivityResult forward
     * to it, and both do nothing while it is null.
     */
    private MyLoginManager myLoginManager;

    @Override
    protected int getContentView() {
        return R.layout.activity_login;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        // Registration here is paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void initView() {
        // Below API 19 the top bar is forced to 50dp high with no padding, which replaces whatever
        // the layout set.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            loginTopRl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getApplicationContext(), 50)));
            loginTopRl.setPadding(0, 0, 0, 0);
        }
    }

    /**
     * Events reach this method only through the EventBus registration. The success branch casts to
     * WXLoginManager, so it relies on the WeChat button having created the current manager.
     */
    public void onEvent(EventBean eventBean) {
        if (myLoginManager != null) {
            if (eventBean.event.equals("WXLoginSuccess")) {
                ((WXLoginManager) myLoginManager).getAccessToken(eventBean.eventStr1);
            } else if (eventBean.event.equals("WXLoginCancel") || eventBean.event.equals("WXLoginError")) {
                // A WeChat cancel or error only resets the UI state; no toast is shown here.
                isLogining = false;
                loading_ll.setVisibility(View.GONE);
            }
        }
    }

    @OnClick({R.id.login_back_ib, R.id.sign_tv, R.id.login_bt, R.id.forget_psd_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_back_ib:
                finish();
                break;
            case R.id.sign_tv:
                startActivity(new Intent(LoginActivity.this, SignActivity.class));
                break;
            case R.id.forget_psd_tv:
                Intent intent = new Intent(LoginActivity.this, BindPhoneActivity.class);
                intent.putExtra("type", YzmManager.FORGET_YZM);
                startActivity(intent);
                break;
            case R.id.login_bt:
                String username = usernameEt.getText().toString().trim();
                String password = passwordEt.getText().toString().trim();
                // Both fields are trimmed first, so input made only of spaces counts as empty.
                if (username.equals("")) {
                    ToastUtils.showText(LoginActivity.this, "用户名不能为空");
                    break;
                }
                if (password.equals("")) {
                    ToastUtils.showText(LoginActivity.this, "密码不能为空");
                    break;
                }
                // The overlay is shown here, and login() itself sets isLogining. A second tap
                // during a request is therefore ignored.
                if (!isLogining) {
                    loading_ll.setVisibility(View.VISIBLE);
                    login(username, password);
                }
                break;
            default:
                break;
        }
    }

    @OnClick({R.id.qq_login_ib, R.id.wx_login_ib, R.id.wb_login_ib})
    public void thirdLogin(View v) {
        if (!isLogining) {
            // The flag and overlay are set before the manager is built, so a tap on another social
            // button during this login is ignored.
            isLogining = true;
            loading_ll.setVisibility(View.VISIBLE);
            switch (v.getId()) {
                case R.id.qq_login_ib:
                    myLoginManager = new QQLoginManager(LoginActivity.this, mHandler);
                    break;
                case R.id.wx_login_ib:
                    myLoginManager = new WXLoginManager(LoginActivity.this, mHandler);
                    // The manager is assigned before this check. When WeChat is missing, the state
                    // is rolled back but myLoginManager keeps the new instance.
                    if (!AppData.mWxApi.isWXAppInstalled()) {
                        isLogining = false;
                        loading_ll.setVisibility(View.GONE);
                        ToastUtils.showText(LoginActivity.this, "没有安装微信");
                        return;
                    }
                    break;
                case R.id.wb_login_ib:
                    myLoginManager = new WBLoginManager(LoginActivity.this, mHandler);
                    break;
            }

            if (myLoginManager != null) {
                myLoginManager.login();
            }
        }
    }

    /**
     * On success, token, username and userID are written to shared preferences before getInfo
     * runs. getInfo reads the token back from there rather than receiving it as an argument.
     */
    private void login(String username, String psd) {
        isLogining = true;
        String url = "https://www.novel-reader.example/interface/MobInterface/AppContent.php?act=UserLogin";
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("UserName", username);
        paramsMap.put("Password", psd);
        OkHttpUtils
                .post()
                .url(url)
                .params(paramsMap)
                .build()
                .execute(new Callback<SignLoginBean>() {
                    @Override
                    public SignLoginBean parseNetworkResponse(Response response) throws Exception {
                        String res = response.body().string();
                        SignLoginBean signLoginBean = new Gson().fromJson(res, SignLoginBean.class);
                        return signLoginBean;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showText(LoginActivity.this, "网络问题登录失败");
                        loading_ll.setVisibility(View.GONE);
                        isLogining = false;
                    }

                    @Override
                    public void onResponse(SignLoginBean signLoginBean) {
                        if (signLoginBean != null) {
                            // Success needs code 1 and a non-empty token. For example, code 1 with
                            // token "" falls to the else branch.
                            if (signLoginBean.code == 1 && signLoginBean.token != null && !signLoginBean.token.equals("")) {
                                SharedPreUtil.writeData(LoginActivity.this, "token", signLoginBean.token);
                                SharedPreUtil.writeData(LoginActivity.this, "username", signLoginBean.userName);
                                SharedPreUtil.writeData(LoginActivity.this, "userID", signLoginBean.userID);
                                getInfo();
                            } else {
                                isLogining = false;
                                // A code of -1 shows the server's msg text. Any other non-success
                                // code shows the generic error text.
                                ToastUtils.showText(LoginActivity.this, signLoginBean.code == -1 ? signLoginBean.msg : "登录异常");
                                loading_ll.setVisibility(View.GONE);
                            }
                        } else {
                            ToastUtils.showText(LoginActivity.this, "登录异常");
                            loading_ll.setVisibility(View.GONE);
                            isLogining = false;
                        }
                    }
                });
    }

    /**
     * This is the shared final step for password and social logins. It reads the token from shared
     * preferences, so the social managers' success messages depend on a token already being stored
     * there.
     */
    private void getInfo() {
        String token = SharedPreUtil.readData(LoginActivity.this, "token");
        String userInfoUrl = "https://www.novel-reader.example/interface/MobInterface/AppContent.php?act=UserInfo";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        OkHttpUtils
                .post()
                .url(userInfoUrl)
                .params(map)
                .build()
                .execute(new Callback<UserInfo>() {
                    @Override
                    public UserInfo parseNetworkResponse(Response response) throws Exception {
                        String res = response.body().string();
                        UserInfo userInfo = new Gson().fromJson(res, UserInfo.class);
                        // The raw JSON is cached under "userInfo" only when code is 1. The parse
                        // step runs before onResponse sees the object.
                        if (userInfo.code == 1) {
                            SharedPreUtil.writeData(LoginActivity.this, "userInfo", res);
                        }
                        return userInfo;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(LoginActivity.this, "网络问题登录失败", Toast.LENGTH_SHORT).show();
                        loading_ll.setVisibility(View.GONE);
                        isLogining = false;
                    }

                    @Override
                    public void onResponse(UserInfo userInfo) {
                        // Balance and mobile number are written whatever the code, and the
                        // activity then finishes.
                        SharedPreUtil.writeData(LoginActivity.this, "userBalance", userInfo.balance + "");
                        SharedPreUtil.writeData(LoginActivity.this, "mobNum", userInfo.userMobi);
                        // A plain String is posted here. It reaches subscribers that take a
                        // String, not this activity's onEvent(EventBean).
                        EventBus.getDefault().post("loginSuccess");//登录成功后发出通知
                        loading_ll.setVisibility(View.GONE);
                        isLogining = false;
                        finish();
                    }
                });
    }


    /**
     * Social SDKs return their results through this callback, so results are forwarded to
     * whichever manager was created last.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (myLoginManager != null) {
            myLoginManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The Handler is created when the activity is constructed, so it uses the looper of the thread
     * that built the activity. Managers post their result codes to it.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // All three success types go the same way, into getInfo.
                case MyLoginManager.QQLOGINTYPE:
                    getInfo();
                    break;
                case MyLoginManager.WBLOGINTYPE:
                    getInfo();
                    break;
                case MyLoginManager.WXLOGINTYPE:
                    getInfo();
                    break;
                case MyLoginManager.THIRDERROR://登录网络错误
                    isLogining = false;
                    loading_ll.setVisibility(View.GONE);
                    ToastUtils.showText(LoginActivity.this, "网络问题登录失败");
                    break;
                case MyLoginManager.THIRDCENCEL://取消登录
                    isLogining = false;
                    loading_ll.setVisibility(View.GONE);
                    ToastUtils.showText(LoginActivity.this, "取消登录");
                    break;
            }
        }
    };

    /**
     * onRestart runs when the activity returns after being stopped, for example when the user
     * comes back from another app or screen. It clears the overlay and the flag so that a login
     * left unfinished does not lock the buttons.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (loading_ll != null) {
            loading_ll.setVisibility(View.GONE);
        }
        isLogining = false;
    }

    @Override
    protected void onDestroy() {
        // Unregistering happens before the superclass teardown, so no EventBean is delivered to an
        // activity being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
