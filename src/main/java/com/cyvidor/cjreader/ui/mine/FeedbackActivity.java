/*
 * A screen where the signed-in user sends text feedback to the server and sees the messages
 * accepted during this visit. The send button rejects empty input, clears the field, hides the
 * keyboard and passes the text to getRequestMessage. getRequestMessage needs a login token. It
 * URL-encodes the text into the feedback URL and sends a Volley JsonObjectRequest with a null
 * body, which Volley sends as GET. Only a reply with code 1 adds the message to FeedbackMsgAdater.
 * That list lives only in memory, so each new instance of the activity starts empty.
 */
package com.cyvidor.cjreader.ui.mine;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.util.ResourceUtils;
import com.cyvidor.cjreader.sdk.view.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈
 *
 */
public class FeedbackActivity extends BaseActivity {

    private EditText mEtMessage;
    private FeedbackMsgAdater mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The soft keyboard stays hidden when the screen opens, until the user taps the input
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.mine_feedback);

        initView();
    }

    private void initView() {
        findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish so that this animation replaces the default exit
                // transition.
                overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
            }
        });
        ((TextView)findViewById(R.id.top_title_tv)).setText(R.string.setting_feedback);

        ListView listView = (ListView) findViewById(R.id.feedback_listview);
        mAdapter = new FeedbackMsgAdater(this);
        listView.setAdapter(mAdapter);

        mEtMessage = (EditText) findViewById(R.id.feedback_msg_et);
        findViewById(R.id.feedback_send_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String msg = mEtMessage.getText().toString();
                // Only an exactly empty string is rejected. Input made only of spaces is still
                // sent.
                if(msg.equals("")) {
                    showToast("发送内容不能为空");
                    return;
                }
                // The field is cleared before the request runs, so the typed text is not kept if
                // sending fails.
                mEtMessage.setText("");
                ResourceUtils.hideKeyboard(FeedbackActivity.this, mEtMessage);
                getRequestMessage(msg);
            }
        });

    }

    /**
     * The parameter is final so the response listener can copy the same text into the list entry.
     */
    private void getRequestMessage(final String message) {

        String token = AppData.getConfig().getClientUser().getToken();
        if(token == null || token.equals("")) {
            showToast("登录后才能进行此操作");
            return;
        }

        // Uri.encode percent-encodes the text, so spaces, ampersands and non-ASCII characters fit
        // inside the query string.
        String url = UrlHelper.feedback(token, Uri.encode(message));
        DebugLog.d(url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, 
                (JSONObject) null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int code = response.getInt("code");
                            // Code 1 means the server accepted the message, and only then is it
                            // appended to the list. Any other code shows the server's msg field.
                            if(1 == code) {
                                showToast("反馈消息到服务器成功");
                                FeedbackMsg fdMsg = new FeedbackMsg();
                                fdMsg.message = message;
                                fdMsg.time = System.currentTimeMillis();
                                mAdapter.addMessage(fdMsg);
                            } else {
                                showToast("发送消息失败:" + response.getString("msg"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.d(error.toString());
                        showToast("请检查网络状态 ");
                    }
                });

        getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * One list entry. time is set to the local send time in milliseconds.
     */
    private static class FeedbackMsg {
        String message;
        long time;
    }
    /**
     * Owns the list of sent messages. addMessage is the only way entries are added, and it
     * notifies the list view itself.
     */
    private class FeedbackMsgAdater extends BaseAdapter {

        private LayoutInflater mInfalter;
        private List<FeedbackMsg> mList;

        public FeedbackMsgAdater(Context context) {
            mInfalter = LayoutInflater.from(context);
            mList = new ArrayList<>();
        }

        public void addMessage(FeedbackMsg msg) {
            mList.add(msg);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Same view-holder reuse as in the other adapters: views are looked up once per
            // inflated row and then read back from the row's tag.
            ViewHolder holder;
            if(convertView == null) {
                convertView = mInfalter.inflate(R.layout.mine_feedback_msg_item, parent, false);
                holder = new ViewHolder();
                holder.message = (TextView) convertView.findViewById(R.id.feedback_msg_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            FeedbackMsg item = (FeedbackMsg) getItem(position);
            holder.message.setText(item.message);
            return convertView;
        }

        private class ViewHolder {
            TextView message;

        }
    }
}
