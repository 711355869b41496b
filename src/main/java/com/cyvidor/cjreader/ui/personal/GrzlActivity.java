/*
 * Shows the signed-in user's profile screen: avatar, birthday and bound phone number, read from
 * values stored through SharedPreUtil. initView adjusts the header on old API levels, registers
 * with EventBus, and hides password change when a login type is stored. initData fills the views
 * from the cached "userInfo" JSON. Choosing a birthday posts an update to the server, and any
 * parsed reply triggers a fresh user-info fetch. That fetch rewrites the cache when its code is 1
 * and then reruns initData. A "GRZLRefresh" event starts the same fetch. Registration in initView
 * is paired with unregistering in onDestroy.
 */
package com.cyvidor.cjreader.ui.personal;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.SignLoginBean;
import com.cyvidor.cjreader.bean.UserInfo;
import com.cyvidor.cjreader.ui.BaseImmersionActivity;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.utils.TimeSelect;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.feezu.liuli.timeselector.TimeSelector;

public class GrzlActivity extends BaseImmersionActivity {
    /**
     * These fields are filled by the generated ViewBinder and stay valid only between its bind and
     * unbind calls.
     */
    @Bind(R.id.grzl_top_rl)
    RelativeLayout grzlTopRl;
    @Bind(R.id.grzl_birthday_rl)
    RelativeLayout birthdayRl;
    @Bind(R.id.grzl_changepsw_rl)
    RelativeLayout changepswRl;
    @Bind(R.id.grzl_line2)
    View grzl_line2;
    @Bind(R.id.grzl_bindphone_rl)
    RelativeLayout bindphoneRl;
    @Bind(R.id.grzl_icon_civ)
    CircleImageView grzlIconCiv;
    @Bind(R.id.grzl_birthday_tv)
    TextView grzlBirthdayTv;
    @Bind(R.id.grzl_bindphone_ib)
    ImageButton grzlBindphoneIb;
    @Bind(R.id.grzl_bindphone_tv)
    TextView grzlBindphoneTv;

    @Override
    protected int getContentView() {
        // This layout must contain every id the binder requires, or binding fails.
        return R.layout.activity_wdzl;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {
        String userInfo = SharedPreUtil.readData(this, "userInfo");
        // Gson returns null for null or empty input, so with nothing cached the views keep their
        // layout defaults.
        UserInfo info = new Gson().fromJson(userInfo, UserInfo.class);
        if (info != null) {
            Picasso.with(this).load(info.image).into(grzlIconCiv);
            grzlBirthdayTv.setText(info.BirthDay);
            String mobNum = SharedPreUtil.readData(this, "mobNum");
            // A missing or empty number shows the bind button and clears the label; a stored
            // number hides the button and shows the number instead.
            if (mobNum == null || "".equals(mobNum)) {
                grzlBindphoneIb.setVisibility(View.VISIBLE);
                grzlBindphoneTv.setText("");
            } else {
                grzlBindphoneIb.setVisibility(View.GONE);
                grzlBindphoneTv.setText(mobNum);
            }
        }
    }

    @Override
    protected void initView() {
        // Below API 19 the header gets a fixed 50dp height and zero padding, replacing its layout
        // values; from API 19 up the header is left unchanged.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            grzlTopRl.setLayoutParams(new RelativeLayout
                    .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , DisplayUtil.dip2px(getApplicationContext(), 50)));
            grzlTopRl.setPadding(0, 0, 0, 0);
        }
        // This registration lets String events reach onEvent until onDestroy unregisters it.
        EventBus.getDefault().register(this);
        // Accounts signed in through a third party have no password to change
        String loginType = SharedPreUtil.readData(this, "loginType");
        if (loginType != null && !"".equals(loginType)) {
            changepswRl.setVisibility(View.GONE);
            grzl_line2.setVisibility(View.GONE);
        }
    }

    @OnClick({R.id.grzl_back_ib, R.id.grzl_birthday_rl, R.id.grzl_changepsw_rl, R.id.grzl_bindphone_rl})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.grzl_back_ib:
                finish();
                break;
            case R.id.grzl_birthday_rl:
                changeBirthday();
                break;
            case R.id.grzl_changepsw_rl:
                startActivity(new Intent(this, ChangePassword.class));
                break;
            // TextUtils.isEmpty treats null and "" alike: either one opens binding mode, while a
            // stored number opens unbinding mode and passes the number along.
            case R.id.grzl_bindphone_rl: {
                Intent intent = new Intent(this, BindPhoneActivity.class);
                String mobNum = SharedPreUtil.readData(this, "mobNum");
                if (TextUtils.isEmpty(mobNum)) {
                    intent.putExtra("type", YzmManager.BIND_YZM);
                } else {
                    intent.putExtra("type", YzmManager.UNBIND_YZM);
                    intent.putExtra("mobNum", mobNum);
                }
                startActivity(intent);
            }
            break;
        }
    }

    private void changeBirthday() {
        // The picker allows dates from 1930-01-01 to 2030-12-31, and YMD mode hides the time
        // fields.
        TimeSelect timeSelector = new TimeSelect(this, new TimeSelector.ResultHandler() {
            @Override
            public void handle(String time) {
                // Keep only the "yyyy-MM-dd" part
                String substring = time.substring(0, 10);
                // Only the birthday is sent. The label is updated right away, before the server
                // replies.
                refreshBirthday(null, substring, null);
                grzlBirthdayTv.setText(substring);
            }
        }, "1930-01-01 00:00", "2030-12-31 23:59");
        timeSelector.setMode(org.feezu.liuli.timeselector.TimeSelector.MODE.YMD);
        timeSelector.show();
    }

    private void refreshBirthday(String Email, String BirthDay, String Sex) {
        String token = SharedPreUtil.readData(this, "token");
        // With no stored token, a toast is shown and no request is made.
        if (token == null || "".equals(token)) {
            ToastUtils.showText(this, "登录过期请重新登录");
            return;
        }
        String url = "https://www.novelsite.example/interface/MobInterface/AppContent" +
                ".php?act=UserData&Mod=Update";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        // Only non-null arguments become parameters, so refreshBirthday(null, "1990-05-20", null)
        // posts just token and BirthDay.
        if (Email != null)
            params.put("Email", Email);
        if (BirthDay != null)
            params.put("BirthDay", BirthDay);
        if (Sex != null)
            params.put("Sex", Sex);

        OkHttpUtils.post().url(url).params(params).build().execute(new Callback<SignLoginBean>() {
            @Override
            public SignLoginBean parseNetworkResponse(Response response) throws Exception {
                String string = response.body().string();
                SignLoginBean bean = new Gson().fromJson(string, SignLoginBean.class);
                return bean;
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showText(GrzlActivity.this, "网络问题修改失败");
            }

            @Override
            public void onResponse(SignLoginBean response) {
                // Any non-null reply, whatever its code, shows its message and then refetches the
                // profile.
                if (response != null) {
                    ToastUtils.showText(GrzlActivity.this, response.msg + "");
                    refreshInfo(token);
                }
            }
        });
    }

    private void refreshInfo(String token) {
        String url = "https://www.novelsite" +
                ".example/interface/MobInterface/AppContent.php?act=UserInfo";
        Map<String, String> params = new HashMap<>();
        params.put("token", token);
        OkHttpUtils.post().url(url).params(params).build().execute(new Callback<UserInfo>() {
            @Override
            public UserInfo parseNetworkResponse(Response response) throws Exception {
                String string = response.body().string();
                UserInfo bean = new Gson().fromJson(string, UserInfo.class);
                // The cache is rewritten during parsing, before onResponse runs initData, so
                // initData reads the new JSON; on any other code it shows the old cached values
                // again.
                if (bean.code == 1) {
                    SharedPreUtil.writeData(GrzlActivity.this, "userInfo", string);
                }
                return bean;
            }

            @Override
            public void onError(Call call, Exception e) {
            }

            @Override
            public void onResponse(UserInfo response) {
                initData();
            }
        });
    }

    /**
     * EventBus delivers every posted String here; only "GRZLRefresh" acts, refetching with the
     * stored token.
     */
    public void onEvent(String er) {
        if (er.equals("GRZLRefresh")) {
            String token = SharedPreUtil.readData(this, "token");
            refreshInfo(token);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops further events from reaching this activity
        // once it is being destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
