/*
 * A login screen that sends the entered username and password to the server and, on success,
 * stores the session in the shared AppData config. When a user is already logged in, the title
 * changes and both fields are prefilled from the stored ClientUser. The login button requires a
 * username, UTF-8 URL-encodes both fields into the URL built by UrlHelper.userLogin and posts a
 * body-less JsonObjectRequest through a queue this activity creates itself. A reply with code 1
 * saves the user ID, token, name and password, then closes the screen. Any other code shows an
 * error and marks the user logged out.
 */
package com.cyvidor.cjreader.ui.mine;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidor.cjreader.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.ClientUser;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.sdk.view.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录
 *
 */
public class LoginActivity extends BaseActivity {

    private EditText mUserNameEt, mPasswordEt;
    private CheckBox mAutoCb;

    /**
     * Created in onCreate before initView, because the login click handler adds its request to
     * this queue.
     */
    private RequestQueue mRequestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.mine_login);

        mRequestQueue = Volley.newRequestQueue(this);

        initView();
    }

    private void initView() {

        TextView tvTitle = (TextView) findViewById(R.id.top_title_tv);
        ImageButton btnBack = (ImageButton) findViewById(R.id.top_back_btn);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
            }
        });

        mUserNameEt = (EditText) findViewById(R.id.login_user_et);
        mPasswordEt = (EditText) findViewById(R.id.login_password_et);

        ClientUser user = AppData.getConfig().getClientUser();
        // The stored password may be empty, because a login with auto-login unchecked saves an
        // empty password (see the success branch).
        if(user.isLogin()) {
            tvTitle.setText("切换用户");
            mUserNameEt.setText(user.getUserName());
            mPasswordEt.setText(user.getPassword());
        } else {
            tvTitle.setText("用户登录");
        }

        TextView tvForget = (TextView) findViewById(R.id.login_forget_tv);
        tvForget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        mAutoCb = (CheckBox) findViewById(R.id.login_auto_cb);
        // The box always starts checked, whatever was chosen at the previous login.
        mAutoCb.setChecked(true); // 默认自动登录

        Button btnLogin = (Button) findViewById(R.id.login_access_btn);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String username = mUserNameEt.getText().toString();
                // Only the username is checked. An empty password is still encoded and sent.
                if(username.equals("")) {
                    showToast("请输入用户名", Toast.LENGTH_LONG);
                    return ;
                }

                final String password = mPasswordEt.getText().toString();

                String u = null;
                String p = null;
                try {
                    // Java guarantees UTF-8 support, so the catch below only shuts the compiler
                    // up. If it were ever reached, the click would end silently without a request.
                    u = URLEncoder.encode(username, "utf-8");
                    p = URLEncoder.encode(password, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    return ;
                }
                String url = UrlHelper.userLogin(u, p);

                // POST with a null JSON body: the credentials reach the server only through the
                // query part of the URL.
                JsonObjectRequest request = 
                        new JsonObjectRequest(Request.Method.POST, url, 
                            (JSONObject) null, 
                            new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                try {
                                    int code = response.getInt("code");
                                    if(1 == code) {
                                        int userID = response.getInt("userID");
                                        String token = response.getString("token");
                                        // The checkbox and both fields are read when the reply
                                        // arrives, not at click time. Changes made while the
                                        // request was pending are what get stored.
                                        String pass = mAutoCb.isChecked() ? 
                                                mPasswordEt.getText().toString():"";

                                        // The user ID is kept on the config itself, and the other
                                        // values on its ClientUser. The login flag is set last,
                                        // after the token and name are in place.
                                        AppData.getConfig().setUserID(userID);
                                        AppData.getConfig().getClientUser().setToken(token);
                                        AppData.getConfig().getClientUser().
                                                setUserName(mUserNameEt.getText().toString());
                                        AppData.getConfig().getClientUser().setPassword(pass);
                                        AppData.getConfig().getClientUser().setLogin(true);

                                        // Closes without overridePendingTransition, unlike the
                                        // back button, so the default exit animation plays.
                                        finish();
                                    } else if(-1 == code) {
                                        String msg = response.getString("msg");
                                        showToast(msg, Toast.LENGTH_LONG);
                                        AppData.getConfig().getClientUser().setLogin(false);
                                    } else {
                                        showToast("登陆失录， 未知错误", Toast.LENGTH_LONG);
                                        AppData.getConfig().getClientUser().setLogin(false);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }

                            }
                        }, 
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // A network failure only shows a toast, and the stored login state
                                // stays unchanged.
                                showToast("请检查网络状态", Toast.LENGTH_LONG);
                            }
                        });

                mRequestQueue.add(request);
            }
        });
    }
}
