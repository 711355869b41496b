/*
 * Drives a personal-center screen that shows the user's name, avatar and balance and routes taps
 * to related screens. On start it draws any user info cached as JSON in shared preferences. Then,
 * when a token is stored, it posts the token to the user-info endpoint and redraws from the reply.
 * Pull-to-refresh picks a path from the stored login type: third-party managers report to
 * mHandler, which reloads with the stored token. EventBus login and charge events also reload, and
 * clearInfo wipes the stored login and posts "exitLogin" for other listeners.
 */
package com.cyvidor.cjreader.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.EventBean;
import com.cyvidor.cjreader.bean.UserInfo;
import com.cyvidor.cjreader.sdk.MyLoginManager;
import com.cyvidor.cjreader.sdk.qq.QQLoginManager;
import com.cyvidor.cjreader.sdk.sina.WBLoginManager;
import com.cyvidor.cjreader.sdk.weichat.WXLoginManager;
import com.cyvidor.cjreader.ui.personal.ChargeActivity;
import com.cyvidor.cjreader.ui.personal.GrzlActivity;
import com.cyvidor.cjreader.ui.personal.GywmActivity;
import com.cyvidor.cjreader.ui.personal.LoginActivity;
import com.cyvidor.cjreader.ui.personal.WddsActivity;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Response;

public class PersonalActivity extends BaseImmersionActivity {


    @Bind(R.id.personal_circle_iv)
    CircleImageView personalCircleIv;
    @Bind(R.id.personal_name_tv)
    TextView personalNameTv;
    @Bind(R.id.personal_top_rl)
    RelativeLayout personalTopRl;
    @Bind(R.id.cj_money_tv)
    TextView cjMoneyTv;
    @Bind(R.id.personal_gywm_rl)
    RelativeLayout personalGywmRl;
    @Bind(R.id.activity_personal)
    LinearLayout activityPersonal;
    @Bind(R.id.exit_login_bt)
    Button exitLoginBt;
    @Bind(R.id.personal_swipe_refresh)
    SwipeRefreshLayout personalSwipeRefresh;
    /**
     * Last user info drawn, from cache or server; null means logged out, which onClick uses to
     * send every row to LoginActivity.
     */
    private UserInfo mUserInfo;

    /**
     * Token read in initData and replaced when a login or charge event brings a new one.
     */
    private String token;
    private MyLoginManager mLoginManager;

    @Override
    protected int getContentView() {
        return R.layout.activity_personal;
    }

    @Override
    protected void initView() {
        // Pairs with the unregister in onDestroy; without it neither onEvent method would be
        // called.
        EventBus.getDefault().register(this);
        //设置下拉刷新圆圈的颜色
        personalSwipeRefresh.setColorSchemeResources(R.color.light_red);
    }

    @Override
    protected void initData() {
        token = SharedPreUtil.readData(this, "token");
        // An empty stored token means no login, so the logout button is hidden.
        if (token.equals("")) {
            exitLoginBt.setVisibility(View.GONE);
        }
        // Cached info is drawn before the request so the header is filled while the network call
        // is pending.
        mUserInfo = readCache();
        if (mUserInfo != null) {
            initUserInfo();
        }

        if (token != null && !token.equals("")) {
            loadData(token);
        }

    }

    /**
     * Posts the token as a form field to the user-info endpoint. The parsed UserInfo goes to
     * onResponse and failures go to onError, and both paths end the refresh spinner.
     */
    private void loadData(String token) {
        Log.i("PersonalActivity", "loadData");
        String url = "https://api.novel.example/interface/MobInterface/AppContent.php?act=UserInfo";
        Map<String, String> map = new HashMap<>();
        map.put("token", token);
        OkHttpUtils.post().url(url).params(map).build().execute(new Callback<UserInfo>() {
            @Override
            public UserInfo parseNetworkResponse(Response response) throws Exception {

                String result = response.body().string();
                Gson gson = new Gson();
                UserInfo userInfo = gson.fromJson(result, UserInfo.class);
                // Only a reply with code 1 is cached, so an error reply never replaces the last
                // good user info.
                if (userInfo.code == 1) {
                    writeCache(result);
                }

                return userInfo;
            }

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(PersonalActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
                if (personalSwipeRefresh != null) {
                    personalSwipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(UserInfo response) {
                if (response != null) {
                    if (response.code == 1) {
                        mUserInfo = response;
                        // The balance is also saved as text under its own key, separate from the
                        // full cached JSON.
                        SharedPreUtil.writeData(PersonalActivity.this, "userBalance", response.balance + "");
                        initUserInfo();
                    } else if (response.code == -1) {
                        clearInfo();
                        ToastUtils.showText(PersonalActivity.this, response.msg);
                        startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                    }
                }
                if (personalSwipeRefresh != null) {
                    personalSwipeRefresh.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Needs mUserInfo to be non-null. Picasso loads the avatar URL into the round image without
     * blocking this call.
     */
    private void initUserInfo() {
        personalNameTv.setText(mUserInfo.userName);
        Picasso.with(PersonalActivity.this).load(mUserInfo.image).into(personalCircleIv);
        cjMoneyTv.setText(mUserInfo.balance + "");
    }

    @Override
    protected void initListener() {
        //设置下拉刷新监听事件
        personalSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {


                // The login type names which third-party manager refreshes the session; any other
                // value, including empty, falls to the plain token path.
                String loginType = SharedPreUtil.readData(PersonalActivity.this, "loginType");
                // Today as a day number, compared with the stored refresh-token time (yyyyMMdd)
                // counted the same way.
                Long date = days(new SimpleDateFormat("yyyyMMdd").format(System.currentTimeMillis()));

                if ("QQLogin".equals(loginType)) {
                    QQLoginManager loginManager = new QQLoginManager(PersonalActivity.this, mHandler);

                    // The stored value must be a yyyyMMdd date, otherwise days throws.
                    Long time = days(SharedPreUtil.readData(PersonalActivity.this, "QQrefreshTokenTime"));
                    // The QQ session counts as expired at 89 or more days after the stored refresh
                    // time: stored day 10 and today 99 give 89, so the login is cleared instead of
                    // refreshed.
                    if (date - time >= 89) {
                        clearInfo();
                        ToastUtils.showText(PersonalActivity.this, "QQ登录过期，请您重新登录");
                    } else {
                        loginManager.initUserData();
                    }
                } else if ("WBLogin".equals(loginType)) {
                    // Weibo has no expiry check here; its manager reports back through mHandler.
                    WBLoginManager loginManager = new WBLoginManager(PersonalActivity.this, mHandler);
                    loginManager.updateUserInfo();
                } else if ("WXLogin".equals(loginType)) {
                    WXLoginManager loginManager = new WXLoginManager(PersonalActivity.this, mHandler);

                    Long time = days(SharedPreUtil.readData(PersonalActivity.this, "WXrefreshTokenTime"));
                    // WeChat uses a 29-day limit the same way: a gap of 28 still refreshes the
                    // token, while 29 clears the login.
                    if (date - time >= 29) {
                        clearInfo();
                        ToastUtils.showText(PersonalActivity.this, "微信登录过期，请您重新登录");
                    } else {
                        loginManager.getRefreshToken();
                    }
                } else {
                    String token = SharedPreUtil.readData(PersonalActivity.this, "token");

                    // Without a token the spinner is stopped here, since no request will run to
                    // end it.
                    if (token != null && !token.equals("")) {
                        loadData(token);
                    } else {
                        ToastUtils.showText(PersonalActivity.this, "快登录开启个人中心吧~");
                        startActivity(new Intent(PersonalActivity.this, LoginActivity.class));
                        if (personalSwipeRefresh != null) {
                            personalSwipeRefresh.setRefreshing(false);
                        }
                    }
                }

            }
        });
    }

    /**
     * EventBus delivers posted strings here by the onEvent name. "loginSuccess" and "chargeFinish"
     * both reload with the freshly stored token and show the logout button. The "exitLogin" string
     * this activity posts also arrives here and is ignored.
     */
    public void onEvent(String str) {
        if (str.equals("loginSuccess") || str.equals("chargeFinish")) {
            String token = SharedPreUtil.readData(this, "token");
            if (token != null && !token.equals("")) {
                PersonalActivity.this.token = token;
                loadData(token);
                exitLoginBt.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Same reload for an EventBean whose event is "chargeSuccess"; other events are ignored.
     */
    public void onEvent(EventBean eventBean) {
        if (eventBean.event.equals("chargeSuccess")) {
            String token = SharedPreUtil.readData(this, "token");
            if (token != null && !token.equals("")) {
                PersonalActivity.this.token = token;
                loadData(token);
                exitLoginBt.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Each row maps to a screen; the four WddsActivity rows differ only in the "personal" extra.
     */
    @OnClick({R.id.personal_login_ll, R.id.personal_wdsq_rl, R.id.charge, R.id.personal_grzl_rl, R.id.personal_wdcz_rl, R.id.personal_wdpl_rl, R.id.personal_wdds_rl})
    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
            case R.id.personal_login_ll:
                if (mUserInfo != null) {
                    intent = new Intent(this, GrzlActivity.class);
                } else {
                    intent = new Intent(this, LoginActivity.class);
                }
                break;
            case R.id.personal_wdcz_rl:
                intent = new Intent(this, WddsActivity.class);
                // Each WddsActivity row passes its own "personal" extra.
                intent.putExtra("personal", WddsActivity.WDCZ);
                break;
            case R.id.charge:
                intent = new Intent(this, ChargeActivity.class);
                break;
            case R.id.personal_grzl_rl:
                intent = new Intent(this, GrzlActivity.class);
                break;
            case R.id.personal_wdsq_rl:
                intent = new Intent(this, WddsActivity.class);
                intent.putExtra("personal", WddsActivity.WDSQ);
                break;
            case R.id.personal_wdpl_rl:
                intent = new Intent(this,WddsActivity.class);
                intent.putExtra("personal", WddsActivity.WDPL);
                break;
            case R.id.personal_wdds_rl:
                intent = new Intent(this, WddsActivity.class);
                intent.putExtra("personal", WddsActivity.WDDS);
                break;
        }

        // Any row, not only the login row, opens LoginActivity instead while no user info is
        // loaded.
        if (mUserInfo != null) {
            startActivity(intent);
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    /**
     * The third-party login managers built in onRefresh and clearInfo are given this handler and
     * report back through its messages.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // THIRDERROR and THIRDCENCEL also show a network error toast. Every message ends the
            // refresh.
            switch (msg.what) {
                case MyLoginManager.THIRDERROR:
                case MyLoginManager.THIRDCENCEL:
                    if (personalSwipeRefresh != null) {
                        personalSwipeRefresh.setRefreshing(false);
                    }
                    ToastUtils.showText(PersonalActivity.this, "网络异常");
                    break;
                default:
                    if (personalSwipeRefresh != null) {
                        personalSwipeRefresh.setRefreshing(false);
                    }
                    // Any other message is taken as a finished third-party refresh, so user info
                    // is reloaded with whatever token is stored now.
                    loadData(SharedPreUtil.readData(PersonalActivity.this, "token"));

            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    @OnClick({R.id.personal_gywm_rl, R.id.exit_login_bt})
    public void onClick2(View view) {
        switch (view.getId()) {
            case R.id.personal_gywm_rl:
                startActivity(new Intent(this, GywmActivity.class));
                break;
            case R.id.exit_login_bt:
                exitDialog();
                break;
        }
    }

    /**
     * Only the positive button logs out; the negative one just closes the dialog.
     */
    private void exitDialog() {

        new AlertDialog.Builder(this)
                .setTitle("退出登录")
                .setMessage("确定退出登录吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        clearInfo();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        }).show();

    }

    private void clearInfo() {
        // Read before the loginType key is cleared below, so the matching SDK can still be logged
        // out; an empty or unknown type skips the SDK logout but the rest still runs.
        String loginType = SharedPreUtil.readData(PersonalActivity.this, "loginType");

        MyLoginManager manager = null;
        if (loginType.equals("QQLogin")) {
            manager = new QQLoginManager(this, mHandler);
        } else if (loginType.equals("WBLogin")) {
            manager = new WBLoginManager(this, mHandler);
        } else if (loginType.equals("WXLogin")) {
            manager = new WXLoginManager(this, mHandler);
        }
        if (manager != null) {
            manager.logout();
        }

        // Nulling mUserInfo makes onClick send rows to LoginActivity from now on.
        mUserInfo = null;
        SharedPreUtil.clearData(this, "token");
        SharedPreUtil.clearData(this, "userInfo");
        SharedPreUtil.clearData(this, "userID");
        SharedPreUtil.clearData(this, "username");
        SharedPreUtil.clearData(this, "userBalance");
        SharedPreUtil.clearData(this, "openid");
        SharedPreUtil.clearData(this, "nickname");
        SharedPreUtil.clearData(this, "userpic");
        SharedPreUtil.clearData(this, "loginType");

        personalCircleIv.setImageResource(R.drawable.cover_default);
        personalNameTv.setText("登录/注册");
        cjMoneyTv.setText("0");

        // Posted after the stored keys are cleared, so listeners that read preferences see the
        // logged-out state.
        EventBus.getDefault().post("exitLogin");

        exitLoginBt.setVisibility(View.GONE);
    }


    /** The days since the epoch of a yyyyMMdd date. */
    private static Long days(String yyyyMMdd) {
        // Parsing in UTC puts every date at midnight UTC, so dividing by 86400000 ms per day gives
        // an exact day count, and two dates 30 days apart differ by exactly 30.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            return format.parse(yyyyMMdd).getTime() / 86400000L;
        } catch (ParseException e) {
            // A string that does not parse is rethrown as an unchecked NumberFormatException
            // carrying the input.
            throw new NumberFormatException(yyyyMMdd);
        }
    }

    /**
     * Stores the raw reply JSON that readCache parses on the next start.
     */
    private void writeCache(String result) {
        Log.i("writeCache", "userInfo" + result);
        SharedPreUtil.writeData(this, "userInfo", result);
    }

    private UserInfo readCache() {
        String userInfo = SharedPreUtil.readData(this, "userInfo");
        Log.i("readCache", "userInfo" + userInfo);
        // An empty string means nothing is cached. Gson may also yield null, and both cases return
        // null, so initData skips drawing.
        if (!userInfo.equals("")) {
            Gson gson = new Gson();
            UserInfo user = gson.fromJson(userInfo, UserInfo.class);

            if (user != null) {

                return user;
            }
        }

        return null;
    }


}
