/*
 * A settings fragment whose clicks all go through one onClick: back, a sign-up dialog, the
 * feedback activity and the about page. The sign-up dialog checks the form locally. signIn then
 * URL-encodes the name and password into the registration URL and shows whatever message the
 * server returns. The view is built once and reused on later onCreateView calls.
 */
package com.cyvidor.cjreader.ui.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.sdk.view.BaseFragment;

import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 系统设置: sign up for an account, send feedback, and about.
 */
public class SettingPage extends BaseFragment implements View.OnClickListener {
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.mine_setting, container, false);
            ((TextView) mRootView.findViewById(R.id.top_title_tv)).setText(R.string.title_setting);
            // All four clickable views share this fragment as their listener, and onClick tells
            // them apart by view id.
            mRootView.findViewById(R.id.top_back_btn).setOnClickListener(this);
            mRootView.findViewById(R.id.set_signin_layout).setOnClickListener(this);
            mRootView.findViewById(R.id.set_feedback_layout).setOnClickListener(this);
            mRootView.findViewById(R.id.set_about_layout).setOnClickListener(this);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.top_back_btn:
            doBackClick();
            break;
        case R.id.set_signin_layout:
            showSignIn();
            break;
        case R.id.set_feedback_layout:
            startActivity(new Intent(getActivity(), FeedbackActivity.class));
            break;
        case R.id.set_about_layout:
            // AboutPage is opened by class through gotoFragment.
            gotoFragment(AboutPage.class, AboutPage.class.getName(), null);
            break;
        }
    }

    /** The sign-up form: a user name and a password entered twice. */
    private void showSignIn() {
        // The form is inflated fresh for each dialog, so every dialog starts with empty fields.
        final View form = LayoutInflater.from(getActivity()).inflate(R.layout.mine_sign_in, null);
        new AlertDialog.Builder(getActivity()).setTitle(R.string.setting_sign_in).setView(form)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.sign_in, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the user name is trimmed. Passwords are compared exactly as typed,
                        // so " a" and "a" do not match.
                        String user = ((EditText) form.findViewById(R.id.sign_username_et)).getText().toString().trim();
                        String pass = ((EditText) form.findViewById(R.id.sign_pwd_new_et)).getText().toString();
                        String repeat = ((EditText) form.findViewById(R.id.sign_pwd_repeat_et)).getText().toString();
                        // The checks run in order: first an empty name or password, then a
                        // mismatched repeat. Only a form that passes both reaches signIn. The
                        // positive button closes the dialog either way, so a rejected form must be
                        // entered again.
                        if (user.isEmpty() || pass.isEmpty()) {
                            showToast("用户名和密码不能为空", Toast.LENGTH_SHORT);
                        } else if (!pass.equals(repeat)) {
                            showToast("两次输入的密码不一致", Toast.LENGTH_SHORT);
                        } else {
                            signIn(user, pass);
                        }
                    }
                }).show();
    }

    private void signIn(String user, String pass) {
        String url;
        try {
            // Both values are URL-encoded as UTF-8 so spaces and symbols survive in the query. For
            // example, "a b" becomes "a+b".
            url = UrlHelper.userReg(URLEncoder.encode(user, "utf-8"), URLEncoder.encode(pass, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
        getRequestQueue().add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The reply's msg is shown whether registration succeeded or not. If msg is
                // absent, optString returns an empty string.
                showToast(response.optString("msg"), Toast.LENGTH_LONG);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showToast("请检查网络状态", Toast.LENGTH_LONG);
            }
        }));
    }
}
