/*
 * Main "mine" screen that shows either a login button or the user panel, depending on whether a
 * saved token exists, and sends menu taps to other pages. On each start, a non-empty token shows
 * the panel and starts a Volley request for user info. Success writes the account fields into the
 * config, shows the user name and starts a second request for the avatar image. A failure code, a
 * JSON parse error or a network error switches back to the login button. The root view is inflated
 * once and reused across view re-creation.
 */
package com.cyvidor.cjreader.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidor.cjreader.R;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.ClientUser;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class MineHome extends BaseFragment implements View.OnClickListener {

    private View mRootView;
    private View mUserLayout;
    private TextView mUserNameTv;
    private Button mLoginBtn;
    private ImageView mAvatar;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        DebugLog.trace();
        // The view is inflated and listeners are wired only the first time; later calls return the
        // cached view.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.mine_main_new, container,
                    false);
            initView(mRootView);
        }

        // 缓存的rootView需要判断是否已经被加過parent，
        // 如果有parent需要从parent删除
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null)
            parent.removeView(mRootView);

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // A null or empty token counts as logged out; any other value is treated as a session and
        // checked against the server.
        String token = AppData.getConfig().getClientUser().getToken();
        if (token != null && !token.equals("")) {
            DebugLog.d("token exists");
            getRequestJson(token);
            // The panel is shown before the reply arrives, so a failing reply can switch back to
            // the login button.
            showLoginView(true);
        } else {
            DebugLog.d("token is null");
            showLoginView(false);
        }
    }

    /**
     * The two views are mutually exclusive: one is GONE while the other is VISIBLE.
     */
    private void showLoginView(boolean isLogin) {
        if (isLogin) {
            mLoginBtn.setVisibility(View.GONE);
            mUserLayout.setVisibility(View.VISIBLE);
        } else {
            mUserLayout.setVisibility(View.GONE);
            mLoginBtn.setVisibility(View.VISIBLE);
        }
    }

    private void initView(View v) {
        mUserLayout = v.findViewById(R.id.mine_user_layout);
        mUserNameTv = (TextView) v.findViewById(R.id.mine_username_tv);

        mLoginBtn = (Button) v.findViewById(R.id.mine_login_btn);
        mLoginBtn.setOnClickListener(this);

        mAvatar = (ImageView) v.findViewById(R.id.mine_avatar);

        // 用户infomation
        v.findViewById(R.id.mine_user_info).setOnClickListener(this);

        // 切换账号 按钮
        v.findViewById(R.id.mine_switch_account).setOnClickListener(this);

        // 消息 按钮
        v.findViewById(R.id.mine_menu_message).setOnClickListener(this);

        // 充值 按钮
        v.findViewById(R.id.mine_menu_recharge).setOnClickListener(this);

        // 帐号管理 按钮
        v.findViewById(R.id.mine_menu_account).setOnClickListener(this);

        // 设置 按钮
        v.findViewById(R.id.mine_menu_setting).setOnClickListener(this);

        // 关于我们 按钮
        v.findViewById(R.id.mine_menu_us).setOnClickListener(this);
    }

    private void getRequestJson(String token) {
        String url = UrlHelper.userInfo(token);

        // With a null body, Volley sends this request as a GET. The reply must carry "code"; only
        // 1 counts as success.
        JsonObjectRequest jsonReq = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            if (1 == code) {
                                // json数据解析
                                int userId = response.getInt("userID");
                                int balance = response.getInt("balance");
                                String image = response.getString("image");
                                String userName = response.getString("userName");
                                int msgNum = response.getInt("messageNum");
                                int sex = response.getInt("Sex");
                                String regDate = response.getString("RegDate");
                                String email = response.getString("Email");
                                String birthday = response
                                        .getString("BirthDay");

                                // 帐号信息写入配置
                                AppData.getConfig().setUserID(userId);
                                ClientUser user = AppData.getConfig()
                                        .getClientUser();
                                user.setBalance(balance);
                                user.setSex(sex);
                                user.setRegDate(regDate);
                                user.setEmail(email);
                                user.setBirthDay(birthday);

                                // 更新主界面
                                mUserNameTv.setText(userName);
                                requestAvatar(image);
                                showLoginView(true);
                            } else {
                                // On a non-1 code, the server's own "msg" text is appended to the
                                // shown error.
                                String msg = "获取用户信息失败:"
                                        + response.getString("msg");
                                DebugLog.d(msg);
                                showToast(msg, Toast.LENGTH_SHORT);
                                showLoginView(false);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            showLoginView(false);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.d(error.toString());
                        showLoginView(false);
                    }
                });

        // Volley delivers both callbacks on the main thread, so they can touch the views directly.
        getRequestQueue().add(jsonReq);
    }

    private void requestAvatar(String url) {
        DebugLog.d(url);
        // Max width and height of 0 make Volley decode the image at full size. RGB_565 stores 2
        // bytes per pixel with no alpha. On any load error, the default avatar drawable is shown.
        ImageRequest imageRequest = new ImageRequest(url,
                new Response.Listener<Bitmap>() {

                    @Override
                    public void onResponse(Bitmap response) {
                        mAvatar.setImageBitmap(response);
                    }
                }, 0, 0, Bitmap.Config.RGB_565, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mAvatar.setImageResource(R.drawable.mine_avatar_default);
                    }
                });

        RequestQueue queue = getRequestQueue();
        queue.add(imageRequest);
    }

    @Override
    public void onClick(View v) {
        // No page receives arguments: bundle stays null for every case.
        Bundle bundle = null;

        switch (v.getId()) {
        // 跳轉 登陸页面
        case R.id.mine_login_btn:
        // The login and switch-account buttons both open LoginActivity for a result with request
        // code 1.
        case R.id.mine_switch_account: {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 1);
            break;
        }

        // UserInfo
        case R.id.mine_user_info: {
            // 没有登陆过，提示先登录
            String token = AppData.getConfig().getClientUser().getToken();
            // The user-info page needs a session; without a token, only a long toast is shown.
            if (token == null || token.equals("")) {
                showToast("请先登录", Toast.LENGTH_LONG);
            } else {
                gotoFragment(UserInfoPage.class, UserInfoPage.class.getName(),
                        bundle);
            }
            break;
        }

        // 跳转消息界面
        case R.id.mine_menu_message: {
            gotoFragment(MessagePage.class, MessagePage.class.getName(),
                    bundle);
            break;
        }

        // 跳转充值界面
        case R.id.mine_menu_recharge: {
            gotoFragment(RechargePage.class, RechargePage.class.getName(),
                    bundle);
            break;
        }

        // 跳转账号管理界面
        case R.id.mine_menu_account: {
            gotoFragment(AccountPage.class, AccountPage.class.getName(), bundle);
            break;
        }

        // 跳转系统设置界面
        case R.id.mine_menu_setting: {
            gotoFragment(SettingPage.class, SettingPage.class.getName(), bundle);
            break;
        }

        // 跳转關于我們界面
        case R.id.mine_menu_us: {
            gotoFragment(AboutPage.class, AboutPage.class.getName(), bundle);
            break;
        }
        }
    }

    @Override
    protected void doBackPress() {
        DebugLog.d("doBackPress in MineHome");
    }
}
