/*
 * Collects a phone number, a six-character verification code and sometimes a password, then posts
 * them to one of three server endpoints depending on the integer type passed in the intent: bind a
 * phone, reset a forgotten password, or unbind. initData adapts the title, button text and
 * password row to that type, and the phone watcher enables the code button only at exactly 11
 * characters. Requesting a code through YzmManager stores the phone it reports in mPhone. Each
 * submit method refuses to run until mPhone is set, and it sends that stored value rather than the
 * field's current text.
 */
package com.cyvidor.cjreader.ui.personal;

import android.content.Intent;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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

/***

 绑定手机号
 */
public class BindPhoneActivity extends BaseImmersionActivity {

    @Bind(R.id.bind_top_rl)
    RelativeLayout bindTopRl;

    @Bind(R.id.phone_et)
    EditText phoneEt;
    @Bind(R.id.yzm_et)
    EditText yzmEt;
    @Bind(R.id.psd_et)
    EditText psd_et;
    @Bind(R.id.get_yzm)
    TextView getYzm;
    @Bind(R.id.bind_title_tv)
    TextView title;
    @Bind(R.id.bind_bt)
    Button bindBt;

    @Bind(R.id.ll_psd)
    LinearLayout ll_psd;

    /**
     * Stays empty until YzmManager's onSuccess fills it, and nothing here resets it, so a later
     * code request for another number replaces it only if that request succeeds.
     */
    private String mPhone = "";
    /*** 0 绑定手机号，2 忘记密码, 3 解绑*/
    private int type;

    @Override
    protected int getContentView() {
        return R.layout.activity_bind_phone;
    }

    @Override
    protected void initListener() {

        // Keeps the code button in step with the number's length: exactly 11 characters enables
        // it, anything shorter disables it.
        phoneEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
            @Override
            public void afterTextChanged(Editable s) {
                if(s.length() == 11){
                    getYzm.setEnabled(true);
                } else if (s.length() > 11) {
                    // Over 11 characters, the last one is dropped and the text is set again;
                    // setText fires this watcher once more, so pasting 13 digits trims to 12, then
                    // to 11, and the nested pass enables the button before the cursor is placed at
                    // the end.
                    phoneEt.setText(s.toString().substring(0, s.length() - 1));
                    phoneEt.setSelection(11);
                } else {
                    getYzm.setEnabled(false);
                }
            }
        });

    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        // A missing extra yields 0; type is only compared against YzmManager's FORGET_YZM,
        // BIND_YZM and UNBIND_YZM, and a value matching none leaves the default layout and makes
        // the submit button do nothing after validation.
        type = intent.getIntExtra("type",0);
        if (type == YzmManager.FORGET_YZM){
            bindBt.setText("提交");
            title.setText("忘记密码");
            ll_psd.setVisibility(View.VISIBLE);
        } else  if (type == YzmManager.BIND_YZM){
            bindBt.setText("确认");
            title.setText("绑定手机号");
            // In bind mode the password row appears only when a non-empty loginType is stored;
            // onClick applies the same test to decide whether a password is required and sent.
            String loginType = SharedPreUtil.readData(this,"loginType");
            if (loginType != null && !loginType.equals("")){
                ll_psd.setVisibility(View.VISIBLE);
            }
        } else if (type == YzmManager.UNBIND_YZM) {
            bindBt.setText("确认");
            title.setText("解绑");
            // Unbinding works on the number passed in as mobNum: the field is filled and locked.
            // Enabling the code button must follow setText, because setText runs the watcher,
            // which would disable the button for any length other than 11.
            String mobNum = intent.getStringExtra("mobNum");
            phoneEt.setText(""+mobNum);
            phoneEt.setEnabled(false);
            getYzm.setEnabled(true);
        }

    }

    @Override
    protected void initView() {
        // Below API 19 the top bar gets a full-width 50 dp height and no padding; from KitKat on,
        // its layout and padding stay as the layout file defines them.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getApplicationContext(), 50));
            bindTopRl.setLayoutParams(layoutParams);
            bindTopRl.setPadding(0, 0, 0, 0);
        }
        // Disabled until the phone watcher sees exactly 11 characters.
        getYzm.setEnabled(false);
    }

    @OnClick({R.id.bind_back_ib, R.id.get_yzm, R.id.bind_bt})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bind_back_ib:
                finish();
                break;
            case R.id.get_yzm:
                String phone0 = phoneEt.getText().toString().trim();
                String TelRegex0 = "[1][34578]\\d{9}"; // "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
                // Code requests need a full number: 13812345678 matches, while 12812345678 fails
                // on its second digit and only shows a format toast.
                if (phone0.matches(TelRegex0)) {
                    // CountDownUtils is started on getYzm with 60000 and 1000 before the request
                    // is sent, so it starts even if the request then fails.
                    CountDownUtils mCountDownTimerUtils = new CountDownUtils(getYzm, 60000, 1000);
                    mCountDownTimerUtils.start();

                    YzmManager yzmManager = new YzmManager(this);
                    yzmManager.getYzm(phone0, type, new YzmManager.OnGetYzmListener() {
                        @Override
                        public void onSuccess(String phone) {
                            // The phone reported back here is what the later submit methods send
                            // as mob.
                            mPhone = phone;
                        }

                        @Override
                        public void onError() {
                            ToastUtils.showText(BindPhoneActivity.this, "网络问题获取失败");
                        }
                    });
                } else {
                    ToastUtils.showText(this, "您输入的手机号格式有误");
                }
                break;
            case R.id.bind_bt:
                String TelRegex = "[1][34578]\\d{9}"; // "[1]"代表第1位为数字1，"[34578]"代表第二位可以为3、4、5、7、8中的一个，"\\d{9}"代表后面是可以是0～9的数字，有9位。
                // Submission checks run in order and stop at the first failure: empty phone, phone
                // format, then a code that must be exactly 6 characters, so "12345" is rejected.
                String phone = phoneEt.getText().toString().trim();
                if (phone == null || "".equals(phone)) {
                    ToastUtils.showText(this, "手机号不能为空");
                    return;
                }
                if (!phone.matches(TelRegex)) {
                    ToastUtils.showText(this, "手机号格式有误");
                    return;
                }
                String verify = yzmEt.getText().toString().trim();
                if (verify == null || "".equals(verify) || verify.length() != 6) {
                    ToastUtils.showText(this, "验证码输入有误");
                    return;
                }
                // In bind mode with a stored loginType, a password of 6 to 16 characters is
                // required: "abc12" (5) and any 17-character entry are rejected, "abc123" passes.
                if (type == YzmManager.BIND_YZM){
                    String loginType = SharedPreUtil.readData(this,"loginType");
                    if (loginType != null && !loginType.equals("")){
                        String psd0 = psd_et.getText().toString().trim();
                        if ("".equals(psd0)) {
                            ToastUtils.showText(this, "重置密码不能为空");
                            return;
                        }else if (psd0.length() < 6){
                            ToastUtils.showText(this, "密码长度最少6位");
                            return;
                        }else if (psd0.length() > 16){
                            ToastUtils.showText(this, "密码长度不能超过16位");
                            return;
                        }
                        bindPhone(verify,psd0);
                    }else {
                        // Without a stored loginType the bind goes ahead with no password, and
                        // bindPhone then leaves the password parameter out.
                        bindPhone(verify,null);
                    }

                } else if (type == YzmManager.FORGET_YZM) {
                    String psd = psd_et.getText().toString().trim();
                    if ("".equals(psd)) {
                        ToastUtils.showText(this, "重置密码不能为空");
                        return;
                    }else if (psd.length() < 6){
                        ToastUtils.showText(this, "密码长度最少6位");
                        return;
                    }else if (psd.length() > 16){
                        ToastUtils.showText(this, "密码长度不能超过16位");
                        return;
                    }
                    forgetPsd(verify,psd);
                } else if (type == YzmManager.UNBIND_YZM) {
                    // Unbinding needs no password, only the code.
                    unBindPhone(verify);
                }

                break;
        }
    }
    /*** 忘记密码*/
    private void forgetPsd(String verify, String psd) {
        // An empty mPhone means no code request has succeeded, which is reported to the user as a
        // wrong code.
        if (mPhone.equals("")) {
            ToastUtils.showText(this, "验证码错误，重置失败");
            return;
        }
        // Disabling clicks blocks a second submit while the request is in flight; both onError and
        // onResponse restore it.
        bindBt.setClickable(false);
        ToastUtils.showText(this, "重置密码中...");

        String url = "https://www.reader.example/interface/User/resetUserPass.php";
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("mob",mPhone);
        paramsMap.put("verify",verify);
        paramsMap.put("newPassword",psd);
        OkHttpUtils.post().url(url).params(paramsMap).build().execute(new Callback<SignLoginBean>(){
            @Override
            public SignLoginBean parseNetworkResponse(Response response) throws Exception {
                // The body is read once as text and parsed with Gson into SignLoginBean, and that
                // result is what onResponse receives.
                String string = response.body().string();
                SignLoginBean request = new Gson().fromJson(string, SignLoginBean.class);
                return request;
            }

            @Override
            public void onError(Call call, Exception e) {
                bindBt.setClickable(true);
                ToastUtils.showText(BindPhoneActivity.this, "网络问题重置失败");
            }

            @Override
            public void onResponse(SignLoginBean request) {
                // The server's msg is shown whatever the outcome; only code 0 closes the screen.
                if (request != null){
                    ToastUtils.showText(BindPhoneActivity.this,""+request.msg);
                    if (request.code == 0){
                        finish();
                    }
                }
                bindBt.setClickable(true);
            }
        });

    }

    /*** 解绑手机号*/
    private void unBindPhone(String verify) {
        if (mPhone.equals("")) {
            ToastUtils.showText(this, "验证码错误，解绑失败");
            return;
        }
        bindBt.setClickable(false);
        ToastUtils.showText(this, "解绑中...");

        // Unlike password reset, unbinding needs a stored userID; with none, the button is
        // re-enabled before returning because it was already disabled above.
        String userID = SharedPreUtil.readData(this, "userID");
        if (userID == null || "".equals(userID)) {
            ToastUtils.showText(this, "登录过期请重新登录");
            bindBt.setClickable(true);
            return;
        }
        String url = "https://www.reader.example/interface/User/disableBindMob.php";
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("uid",userID);
        paramsMap.put("mob",mPhone);
        paramsMap.put("verify",verify);
        OkHttpUtils.post().url(url).params(paramsMap).build().execute(new Callback<SignLoginBean>(){
            @Override
            public SignLoginBean parseNetworkResponse(Response response) throws Exception {
                String string = response.body().string();
                SignLoginBean request = new Gson().fromJson(string, SignLoginBean.class);
                return request;
            }

            @Override
            public void onError(Call call, Exception e) {
                bindBt.setClickable(true);
                ToastUtils.showText(BindPhoneActivity.this, "网络问题绑定失败");
            }

            @Override
            public void onResponse(SignLoginBean request) {
                if (request != null){
                    ToastUtils.showText(BindPhoneActivity.this,""+request.msg);
                    if (request.code == 0){
                        //解绑成功，刷新页面
                        SharedPreUtil.writeData(BindPhoneActivity.this,"mobNum","");
                        EventBus.getDefault().post("GRZLRefresh");
                        finish();
                    }
                }
                bindBt.setClickable(true);
            }
        });
    }

    /*** 绑定手机号*/
    private void bindPhone(String verify, String psd) {
        if (mPhone.equals("")) {
            ToastUtils.showText(this, "验证码错误，绑定失败");
            return;
        }
        bindBt.setClickable(false);
        ToastUtils.showText(this, "绑定中...");

        String userID = SharedPreUtil.readData(this, "userID");
        if (userID == null || "".equals(userID)) {
            ToastUtils.showText(this, "登录过期请重新登录");
            bindBt.setClickable(true);
            return;
        }
        String url = "https://www.reader.example/interface/User/UserBindMob.php";
        Map<String, String> paramsMap = new HashMap<>();
        // psd is null when no stored loginType exists, and then no password parameter is added to
        // the request.
        if (psd != null){
            paramsMap.put("newPasword",psd);
        }
        paramsMap.put("uid",userID);
        paramsMap.put("mob",mPhone);
        paramsMap.put("verify",verify);
        OkHttpUtils.post().url(url).params(paramsMap).build().execute(new Callback<SignLoginBean>(){
            @Override
            public SignLoginBean parseNetworkResponse(Response response) throws Exception {
                String string = response.body().string();
                SignLoginBean request = new Gson().fromJson(string, SignLoginBean.class);
                return request;
            }

            @Override
            public void onError(Call call, Exception e) {
                bindBt.setClickable(true);
                ToastUtils.showText(BindPhoneActivity.this, "网络问题绑定失败");
            }

            @Override
            public void onResponse(SignLoginBean request) {
                if (request != null){
                    ToastUtils.showText(BindPhoneActivity.this,""+request.msg);
                    if (request.code == 0){
                        //绑定成功，刷新页面
                        SharedPreUtil.writeData(BindPhoneActivity.this,"mobNum",mPhone);
                        EventBus.getDefault().post("GRZLRefresh");
                        finish();
                    }
                }
                bindBt.setClickable(true);
            }
        });
    }



}
