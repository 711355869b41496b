/*
 * Runs the phone-number sign-up screen. The activity checks the number as it is typed and requests
 * a verification code with a 60-second countdown. It validates the form and posts it to the
 * server. The isSigning flag and the loading panel are set when a request starts and cleared on
 * every callback path. Together they keep a second registration from being sent while one is
 * pending.
 */
package com.cyvidor.cjreader.ui.personal;

import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.SignLoginBean;
import com.cyvidor.cjreader.ui.BaseImmersionActivity;
import com.cyvidor.cjreader.utils.CountDownUtils;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class SignActivity extends BaseImmersionActivity {
    @Bind(R.id.username_et)
    EditText usernameEt;
    @Bind(R.id.email_et)
    EditText emailEt;
    @Bind(R.id.yzm_et)
    EditText yzmEt;
    @Bind(R.id.get_yzm)
    TextView getYzm;
    @Bind(R.id.password_et)
    EditText passwordEt;
    @Bind(R.id.password2_et)
    EditText password2Et;
    @Bind(R.id.sign_loading_ll)
    LinearLayout loading_ll;
    @Bind(R.id.sign_top_rl)
    RelativeLayout signTopRl;

    //是否正在注册
    private boolean isSigning = false;

    @Override
    protected int getContentView() {
        return R.layout.activity_sign;
    }

    @Override
    protected void initView() {
        //适配4.4以下版本
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat the top bar gets a fixed 50dp height, converted to pixels, and its
            // padding is cleared.
            signTopRl.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getApplicationContext(), 50)));
            signTopRl.setPadding(0, 0, 0, 0);
        }
        // The code button stays disabled until the username watcher sees exactly 11 characters.
        getYzm.setEnabled(false);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void initListener() {
        usernameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only at length 11, so any edit that leaves a different
                // length disables it again.
                if (s.length() == 11) {
                    getYzm.setEnabled(true);
                } else if (s.length() > 11) {
                    // Drops only the last character, but setText fires this watcher again, so the
                    // text shrinks until it reaches 11. For example, pasting 13 digits sets 12,
                    // the nested call trims to 11, and that call enables the button.
                    usernameEt.setText(s.toString().substring(0, s.length() - 1));
                    usernameEt.setSelection(11);
                } else {
                    getYzm.setEnabled(false);
                }
            }
        });
    }

    @OnClick({R.id.sign_back_ib, R.id.get_yzm, R.id.sign_bt})
    public void onClick(View view) {
        // The whole string must match: 11 digits, a leading 1, then one of 3, 4, 5, 7 or 8. For
        // example, 13812345678 passes and 12812345678 fails.
        String telRegex = "[1][34578]\\d{9}";
        switch (view.getId()) {
            //返回
            case R.id.sign_back_ib:
                this.finish();
                break;

            //获取验证码
            case R.id.get_yzm:
                //手机号码
                String phone = usernameEt.getText().toString().trim();
                //检验手机号码
                if (phone.matches(telRegex)) {
                    //倒计时
                    CountDownUtils mCountDownTimerUtils = new CountDownUtils(getYzm, 60000, 1000);
                    // The 60000 ms countdown with 1000 ms ticks on the code button starts before
                    // the request is made, whether or not the request later succeeds.
                    mCountDownTimerUtils.start();
                    YzmManager yzmManager = new YzmManager(this);
                    // The received code is not used here. Only failure is reported, and the user
                    // types the code into yzmEt.
                    yzmManager.getYzm(phone, YzmManager.SIGN_YZM, new YzmManager.OnGetYzmListener() {
                        @Override
                        public void onSuccess(String yzm) {

                        }

                        @Override
                        public void onError() {
                            ToastUtils.showText(SignActivity.this, "网络问题获取失败");
                        }
                    });
                } else {
                    ToastUtils.showText(this, "您输入的手机号格式有误");
                }
                break;

            //注册按钮
            case R.id.sign_bt:
                //用户名
                String username = usernameEt.getText().toString().trim();
                //验证码
                String verify = yzmEt.getText().toString().trim();
                //密码
                String password = passwordEt.getText().toString().trim();
                //二次输入密码
                String password2 = password2Et.getText().toString().trim();

                // The checks run in this order and only the first failure is shown. An empty or
                // badly formatted number is therefore reported only after the code and password
                // checks pass. The trimmed password must be 6 to 16 characters long and equal to
                // the trimmed confirmation.
                if (username.equals("")) {
                    ToastUtils.showText(this, "用户名不能为空");
                } else if (verify.equals("")) {
                    ToastUtils.showText(this, "验证码不能为空");
                } else if (password.equals("")) {
                    ToastUtils.showText(this, "密码不能为空");
                } else if (password.length() < 6) {
                    ToastUtils.showText(this, "密码长度最少6位");
                } else if (password.length() > 16) {
                    ToastUtils.showText(this, "密码长度不能超过16位");
                } else if (!password.equals(password2)) {
                    ToastUtils.showText(this, "两次密码输入不一致");
                } else if (!username.matches(telRegex)) {
                    ToastUtils.showText(this, "您输入的手机号格式有误");
                } else if (!isSigning) {
                    // When every check passes but isSigning is already true, the click does
                    // nothing, so a pending request is never duplicated.
                    loading_ll.setVisibility(View.VISIBLE);
                    sign(username, password, verify);
                }
                break;
        }

    }

    private void sign(String username, String password, String verify) {
        // The flag is set before the request is sent and reset only in onError or onResponse.
        isSigning = true;
        String url = "https://www.reader.example/User_reg.php? action=reg&type=Mob";
        // The form sends the typed number as the user name, the password, the code and a fixed
        // email value. The email field on screen is never read.
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("user", username);
        paramsMap.put("pass", password);
        paramsMap.put("email", "user@mail.example");
        paramsMap.put("verify", verify);

        OkHttpUtils
                .post()
                .url(url)
                .params(paramsMap)
                .build()
                .execute(new Callback<SignLoginBean>() {
                    @Override
                    public SignLoginBean parseNetworkResponse(Response response) throws Exception {
                        // The response body is mapped onto SignLoginBean with Gson. An empty body
                        // gives null, which onResponse handles.
                        String data = response.body().string();
                        SignLoginBean signBean = new Gson().fromJson(data, SignLoginBean.class);
                        return signBean;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Network failures show a toast, then clear the flag and hide the loading
                        // panel so the user can try again.
                        ToastUtils.showText(SignActivity.this, "网络问题注册失败");
                        isSigning = false;
                        loading_ll.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(SignLoginBean signBean) {
                        // A null bean is reported as an error. Otherwise the server's msg is shown
                        // whatever the result.
                        if (signBean != null) {
                            //注册成功
                            if (signBean.success == 1) {
                                // Only success == 1 closes the screen, and the server message is
                                // still shown as a toast after finish.
                                SignActivity.this.finish();
                            }
                            ToastUtils.showText(SignActivity.this, signBean.msg);
                        } else {
                            ToastUtils.showText(SignActivity.this, "注册异常");
                        }
                        // The flag is cleared and the panel hidden on every response, so a
                        // rejected sign-up can be corrected and resubmitted.
                        isSigning = false;
                        loading_ll.setVisibility(View.GONE);
                    }
                });
    }

}
