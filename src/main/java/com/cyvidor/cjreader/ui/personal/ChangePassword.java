/*
 * Lets a logged-in user change their password through two server requests in a row. The save click
 * validates the three fields. checkOldPsw then posts the stored username and the old password to
 * the login action, and only a success code with a non-empty token leads on to changepsw, which
 * posts that token with the new password. isChanging and the loading overlay are set before the
 * first request and reset by whichever callback ends the chain, so save taps made during the
 * exchange send nothing. checkToken carries the token from the first answer into the second
 * request.
 */
package com.cyvidor.cjreader.ui.personal;

import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.SignLoginBean;
import com.cyvidor.cjreader.ui.BaseImmersionActivity;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ChangePassword extends BaseImmersionActivity {

    @Bind(R.id.old_psw_et)
    EditText oldPswEt;
    @Bind(R.id.new_password_et)
    EditText newPasswordEt;
    @Bind(R.id.new_password2_et)
    EditText newPassword2Et;
    @Bind(R.id.changepsw_top_rl)
    RelativeLayout changepsw_top_rl;
    @Bind(R.id.changepsw_loading_ll)
    LinearLayout changepswLoadingLl;
    private boolean isChanging;
    private String checkToken;

    @Override
    protected int getContentView() {
        return R.layout.activity_change_password;
    }

    @Override
    protected void initView() {
        // On devices before API 19 the top bar is given full width, a fixed 50dp height converted
        // to pixels and zero padding. From API 19 on, the params from the layout are kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            changepsw_top_rl.setLayoutParams(new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getApplicationContext(), 50)));
            changepsw_top_rl.setPadding(0, 0, 0, 0);
        }

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }


    @OnClick({R.id.changepsw_back_ib, R.id.save_psw_bt})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.changepsw_back_ib:
                finish();

                break;
            case R.id.save_psw_bt:
                // All three values are trimmed, so leading or trailing spaces never count toward a
                // length or a match.
                String oldPsw = oldPswEt.getText().toString().trim();
                String newPassword = newPasswordEt.getText().toString().trim();
                String newPassword2 = newPassword2Et.getText().toString().trim();
                if (oldPsw.equals("")) {
                    ToastUtils.showText(this, "原密码不能为空");
                    return;
                }
                if (newPassword.equals("")) {
                    ToastUtils.showText(this, "新密码不能为空");
                    return;
                }
                // Checks run in order and stop at the first failure with a toast. A trimmed new
                // password of 6 to 16 characters passes, for example 5 characters stops here and
                // 17 stops at the next check. The old password is only checked for being empty.
                if (newPassword.length() < 6) {
                    ToastUtils.showText(this, "新密码长度不能小于6位");
                    return;
                }
                if (newPassword.length() > 16) {
                    ToastUtils.showText(this, "新密码长度不能大于16位");
                    return;
                }

                // The mismatch check runs only after the first new password has passed the length
                // checks.
                if (!newPassword2.equals(newPassword)) {
                    ToastUtils.showText(this, "两次密码输入不一致");
                    return;
                }
                // While a request chain is running the tap passes validation and then does
                // nothing, with no message.
                if (!isChanging) {
                    changepswLoadingLl.setVisibility(View.VISIBLE);
                    change(oldPsw, newPassword);
                }
                break;
        }
    }

    private void change(String oldPsw, String newPassword) {
        isChanging = true;
        checkOldPsw(oldPsw, newPassword);
    }

    private void changepsw(String newPassword) {
        String url = "https://www.reader-app.example/interface/MobInterface/AppContent.php?act=ChangePassword";
        Map<String, String> paramsMap = new HashMap<>();
        // The token comes from the login answer stored by checkOldPsw, so this request is only
        // made after a fresh successful login with the old password.
        paramsMap.put("token", checkToken);
        paramsMap.put("NewPassword", newPassword);
        OkHttpUtils.post().url(url).params(paramsMap).build().execute(new Callback<SignLoginBean>() {

            @Override
            public SignLoginBean parseNetworkResponse(Response response) throws Exception {
                // The whole body is read as a string and mapped onto SignLoginBean by Gson. An
                // empty body makes Gson return null, which reaches onResponse and takes its null
                // branch.
                String string = response.body().string();
                Gson gson = new Gson();
                SignLoginBean loginBean = gson.fromJson(string, SignLoginBean.class);
                return loginBean;
            }

            @Override
            public void onError(Call call, Exception e) {
                // Resetting the overlay and the flag here lets the user tap save again after a
                // network failure.
                ToastUtils.showText(ChangePassword.this, "网络问题2，更改密码失败");
                changepswLoadingLl.setVisibility(View.GONE);
                isChanging = false;
            }

            @Override
            public void onResponse(SignLoginBean signLoginBean) {
                Log.i("onResponse", "CHANGEBean" + signLoginBean);
                if (signLoginBean != null) {
                    // Code 1 closes the screen, and code -1 shows a failure message. Any other
                    // code shows nothing, but the overlay and the flag are still reset below.
                    if (signLoginBean.code == 1) {
                        ChangePassword.this.finish();
                        ToastUtils.showText(ChangePassword.this, "修改成功");
                    } else if (signLoginBean.code == -1) {
                        ToastUtils.showText(ChangePassword.this, "修改失败");
                    }

                } else {
                    ToastUtils.showText(ChangePassword.this, "修改异常");
                }
                changepswLoadingLl.setVisibility(View.GONE);
                isChanging = false;
            }
        });
    }


    /** Verifies the old password by logging in again, then changes it with the returned token. */
    private void checkOldPsw(String oldPsw, final String newPassword) {
        // The username is read from preferences under the "username" key and sent with the old
        // password as an ordinary login.
        String username = SharedPreUtil.readData(this, "username");
        String url = "https://www.reader-app.example/interface/MobInterface/AppContent.php?act=UserLogin";
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("UserName", username);
        paramsMap.put("Password", oldPsw);
        OkHttpUtils.post().url(url).params(paramsMap).build().execute(new Callback<SignLoginBean>() {

            @Override
            public SignLoginBean parseNetworkResponse(Response response) throws Exception {
                String string = response.body().string();
                Gson gson = new Gson();
                SignLoginBean loginBean = gson.fromJson(string, SignLoginBean.class);
                return loginBean;
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showText(ChangePassword.this, "网络问题1，更改密码失败");
                changepswLoadingLl.setVisibility(View.GONE);
                isChanging = false;
            }

            @Override
            public void onResponse(SignLoginBean signLoginBean) {
                Log.i("onResponse", "loginBean" + signLoginBean);
                if (signLoginBean != null) {
                    // Success needs both code 1 and a non-empty token. Code 1 without a token
                    // falls through with no message and only resets the state below.
                    if (signLoginBean.code == 1 && signLoginBean.token != null && !signLoginBean.token.equals("")) {
                        checkToken = signLoginBean.token;
                        changepsw(newPassword);
                        // The change request runs asynchronously, so the new token is stored here
                        // before that request's answer arrives.
                        SharedPreUtil.writeData(ChangePassword.this, "token", checkToken);
                        // The change request's answer clears the flag and the overlay.
                        return;

                    } else if (signLoginBean.code == -1) {
                        ToastUtils.showText(ChangePassword.this, "原密码输入有误");
                    }

                } else {
                    ToastUtils.showText(ChangePassword.this, "修改异常");
                }
                // Reached on every outcome except the success path, which returns early and leaves
                // the reset to changepsw's callbacks.
                isChanging = false;
                changepswLoadingLl.setVisibility(View.GONE);

            }
        });
    }

}
