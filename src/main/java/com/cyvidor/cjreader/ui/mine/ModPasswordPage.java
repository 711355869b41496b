/*
 * Password-change page showing the current user name, three password fields and a checkbox that
 * toggles their masking. Confirm first runs local checks: the old password must match the one
 * stored in ClientUser, the new one must be non-empty, and the repeat must be equal. Only then is
 * the new password URL-encoded and sent with the session token through a Volley request built from
 * UrlHelper. Server code 1 replaces the stored password, so later checks compare against the new
 * value. Other codes, JSON errors and network errors leave it unchanged and, apart from JSON
 * errors, show a toast.
 */
package com.cyvidor.cjreader.ui.mine;

import android.net.Uri;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.ClientUser;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;

public class ModPasswordPage extends BaseFragment {
	private View mRootView;
	private EditText mEtPwdOld;
	private EditText mEtPwdNew;
	private EditText mEtPwdRepeat;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view and listeners are built once; later calls reuse the cached view, which keeps
		// whatever was typed.
		if (mRootView == null) {
			mRootView = inflater.inflate(R.layout.mine_modify_password,
					container, false);
			initView(mRootView);
		}

		// 缓存的rootView需要判断是否已经被加過parent，
		// 如果有parent需要从parent删除
		ViewGroup parent = (ViewGroup) mRootView.getParent();
		if (parent != null)
			parent.removeView(mRootView);

		return mRootView;
	}

	private void initView(View v) {
		// 返回 按钮
		v.findViewById(R.id.top_back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						doBackClick();

					}
				});
		// 标题 文本框
		TextView tv = (TextView) v.findViewById(R.id.top_title_tv);
		tv.setText(R.string.mod_password);

		// 用户名
		TextView tvUname = (TextView) v.findViewById(R.id.username_tv);
		ClientUser user = AppData.getConfig().getClientUser();
		String uname = user.getUserName();
		tvUname.setText(uname);

		mEtPwdOld = (EditText) v.findViewById(R.id.pwd_old_et);
		mEtPwdNew = (EditText) v.findViewById(R.id.pwd_new_et);
		mEtPwdRepeat = (EditText) v.findViewById(R.id.pwd_repeat_et);

		// 显示密码
		final CheckBox cbShow = (CheckBox) v
				.findViewById(R.id.password_show_cb);
		// Checked sets plain text so characters show. Unchecked adds TYPE_TEXT_VARIATION_PASSWORD
		// to mask them. All three fields always change together.
		cbShow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					mEtPwdNew.setInputType(InputType.TYPE_CLASS_TEXT);
					mEtPwdOld.setInputType(InputType.TYPE_CLASS_TEXT);
					mEtPwdRepeat.setInputType(InputType.TYPE_CLASS_TEXT);
				} else {
					mEtPwdNew.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mEtPwdOld.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					mEtPwdRepeat.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});

		v.findViewById(R.id.mod_ok_btn).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The request is sent only after every local check passes; the value sent
						// is read again from the new-password field.
						if (checkPassword()) {
							String newPwd = mEtPwdNew.getText().toString();
							getRequestMod(newPwd);
						}

					}
				});
	}

	/**
	 * Checks run in order, and the first failure shows its toast and returns false. For example, a
	 * wrong old password with mismatched new fields shows only the old-password message.
	 */
	private boolean checkPassword() {
		String pwdOld = mEtPwdOld.getText().toString();
		if (!pwdOld.equals(AppData.getConfig().getClientUser().getPassword())) {
			showToast("原密码输入错误");
			return false;
		}

		String pwdNew = mEtPwdNew.getText().toString();
		if (pwdNew.equals("")) {
			showToast("新密码不能为空");
			return false;
		}

		String pwdRepeat = mEtPwdRepeat.getText().toString();
		if (!pwdNew.equals(pwdRepeat)) {
			showToast("两次输入的密码不一致");
			return false;
		}
		return true;
	}

	private void getRequestMod(final String newPwd) {
		String token = AppData.getConfig().getClientUser().getToken();
		// Uri.encode escapes characters such as spaces or '&' so the password cannot break the
		// query string it is placed in.
		String url = UrlHelper.userPasswordUpdate(token, Uri.encode(newPwd));

		JsonObjectRequest jsonRequest = new JsonObjectRequest(url, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						DebugLog.d(response.toString());
						try {
							int code = response.getInt("code");
							// Known codes are -1 for failure, -2 for an expired login and 1 for
							// success; any other code shows a generic message.
							switch (code) {
							case -1:
								showToast("修改密码失败");
								break;
							case -2:
								showToast("登录已失效，请重新登录!");
								break;
							case 1:
								// The locally stored password is updated only on success, so
								// checkPassword accepts the new password as "old" on the next
								// change.
								AppData.getConfig().getClientUser()
										.setPassword(newPwd);
								showToast("修改密码成功");
								break;
							default:
								showToast("未知错误");
								break;
							}
						} catch (JSONException e) {
							// A malformed reply is only logged; the user sees no toast in this
							// case.
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						DebugLog.d(error.toString());
						showToast("请检查网络状态");
					}
				});
		getRequestQueue().add(jsonRequest);
	}
}
