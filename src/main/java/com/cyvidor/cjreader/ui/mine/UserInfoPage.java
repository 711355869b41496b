/*
 * Shows the signed-in user's account details and lets them change sex, email and birthday, then
 * sends only the changed fields to the server. The sex radio listener and the save click both
 * write pending values into mMapModify. getRequestMod compares the edit fields with the cached
 * ClientUser, builds a query fragment such as "&Sex=1&Email=x", and sends it with the user's token
 * through Volley. On a success code the response handler reads mMapModify again and copies those
 * values into the cached ClientUser, so the next save compares against the new values.
 */
package com.cyvidor.cjreader.ui.mine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoPage extends BaseFragment{
    private View mRootView;
    private EditText etEmail;
    private EditText etBirthday;
    /**
     * Pending changes keyed by the KEY_ constants. The Sex entry stays in the map across saves
     * once the user picks a radio button. Email and BirthDay are rebuilt on every save. The
     * response handler reads whatever the map holds when the reply arrives.
     */
    private Map<String, String> mMapModify = new HashMap<String, String>();
    private final static String KEY_SEX = "Sex";
    private final static String KEY_EMAIL = "Email";
    private final static String KEY_BIRTHDAY = "BirthDay";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and wired only once. Later calls reuse it and first detach it from
        // its old parent, because a View can have only one parent and adding it again would throw
        // IllegalStateException.
        if (null == mRootView) {
            mRootView = inflater.inflate(R.layout.mine_user_info, container, false);
            initView(mRootView);
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (null != parent) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView(View v) {
        // init top bar
        v.findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBackClick();
            }
        });
        ((TextView)v.findViewById(R.id.top_title_tv)).setText(R.string.mine_user_info);

        //init other view
        TextView tvAccount = (TextView)v.findViewById(R.id.user_account_tv);
        TextView tvRegDate = (TextView)v.findViewById(R.id.user_regdate_tv);
        etEmail = (EditText)v.findViewById(R.id.user_emial_et);
        etBirthday = (EditText)v.findViewById(R.id.user_birthday_et);

        ClientUser user = AppData.getConfig().getClientUser();
        String strAccount = getResources().getString(R.string.account) + user.getUserName();
        tvAccount.setText(strAccount);
        String strRegDate = getResources().getString(R.string.reg_date) + user.getRegDate();
        tvRegDate.setText(strRegDate);

        RadioGroup group = (RadioGroup)v.findViewById(R.id.user_sex_group);
        RadioButton rbMale = (RadioButton) v.findViewById(R.id.user_sex_male_rb);
        RadioButton rbFemale = (RadioButton) v.findViewById(R.id.user_sex_female_rb);
        RadioButton rbSecret = (RadioButton) v.findViewById(R.id.user_sex_secret_rb);

        // Stored codes map as 0 to female and 1 to male; any other value selects the secret
        // option.
        int sex = AppData.getConfig().getClientUser().getSex();
        switch (sex) {
            case 0:
                rbFemale.setChecked(true);
                break;
            case 1:
                rbMale.setChecked(true);
                break;
            default:
                rbSecret.setChecked(true);
                break;
        }
        // The listener is attached only after the initial setChecked, so showing the stored value
        // adds nothing to mMapModify; only a selection by the user records a Sex change.
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.user_sex_male_rb:
                        // The codes written are the strings "1", "0" and "3"; onResponse later
                        // parses them with Integer.valueOf.
                        mMapModify.put(KEY_SEX, String.valueOf(1));
                        break;
                    case R.id.user_sex_female_rb:
                        mMapModify.put(KEY_SEX, String.valueOf(0));
                        break;
                    case R.id.user_sex_secret_rb:
                        mMapModify.put(KEY_SEX, String.valueOf(3));
                        break;
                }
            }
        });

        // These starting texts are what getRequestMod compares against to decide whether email or
        // birthday changed.
        etEmail.setText(user.getEmail());
        etBirthday.setText(user.getBirthDay());

        // init button
        v.findViewById(R.id.user_mod_pwd_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoFragment(ModPasswordPage.class, ModPasswordPage.class.getName(), null);
            }
        });

        v.findViewById(R.id.user_save_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRequestMod();
            }
        });
    }

    private void getRequestMod() {
        String keys = "";
        ClientUser user = AppData.getConfig().getClientUser();
        String sex = mMapModify.get(KEY_SEX);
        if (null != sex) {
            keys = keys + "&Sex=" + sex;
        }
        String email = etEmail.getText().toString();
        // Clears email and birthday entries left from an earlier save, so onResponse applies only
        // the fields changed in this request.
        mMapModify.remove(KEY_EMAIL);
        mMapModify.remove(KEY_BIRTHDAY);
        if (!email.equals(user.getEmail())) {
            keys = keys + "&Email=" + email;
            mMapModify.put(KEY_EMAIL, email);
        }
        String birthday = etBirthday.getText().toString();
        if (!birthday.equals(user.getBirthDay())) {
            keys = keys + "&BirthDay=" + birthday;
            mMapModify.put(KEY_BIRTHDAY, birthday);
        }

        // When nothing differs, no request is sent and no progress dialog or toast is shown.
        if (keys.equals("")) {
            return;
        } else {
            String url = UrlHelper.userInfoUpdate(user.getToken(), keys);
            showProgress("", "等待服务器返回...");
            // With a null request body, this Volley constructor sends a GET, so all changed fields
            // travel in the URL built from the token and keys.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            hideProgress();
                            try {
                                // Code 1 means success and -1 means the login has expired; any
                                // other code gets a generic toast. A reply without "code" throws
                                // JSONException, which is only printed, so the user sees no toast
                                // in that case.
                                int code = response.getInt("code");
                                if (1 == code) {
                                    showToast("修改成功");
                                    String sex = mMapModify.get(KEY_SEX);
                                    String email = mMapModify.get(KEY_EMAIL);
                                    String birthday = mMapModify.get(KEY_BIRTHDAY);
                                    ClientUser user = AppData.getConfig().getClientUser();
                                    if (sex != null) {
                                        // The cached user is updated only here, after the server
                                        // confirms, so a failed request leaves it unchanged.
                                        user.setSex(Integer.valueOf(sex));
                                    }
                                    if (email != null) {
                                        user.setEmail(email);
                                    }
                                    if (birthday != null) {
                                        user.setBirthDay(birthday);
                                    }
                                } else if (-1 == code) {
                                    showToast("登录失效，请重新登录");
                                } else {
                                    showToast("未知错误");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DebugLog.d(error.toString());
                            // On a network error the progress dialog is hidden first, then a toast
                            // asks the user to check the network.
                            hideProgress();
                            showToast("请检查网络状态 ");
                        }
                    });
            getRequestQueue().add(jsonObjectRequest);
        }
    }
}
