/*
 * Screen where the user writes a comment on a book, or a reply to an existing one, and posts it.
 * initView reads the book id, the type and the reply target from the launching intent. The submit
 * click checks the text and a stored login token, then loadDatas sends a POST and handles the JSON
 * result. A successful post broadcasts "commentSuccess" over EventBus and closes the screen, while
 * an expired login sends the user to LoginActivity.
 */
package com.cyvidor.cjreader.ui.book;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.SignLoginBean;
import com.cyvidor.cjreader.ui.BaseImmersionActivity;
import com.cyvidor.cjreader.ui.personal.LoginActivity;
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

public class ToCommentActivity extends BaseImmersionActivity {

    @Bind(R.id.comment_top_rl)
    RelativeLayout commentTopRl;
    @Bind(R.id.comment_title_tv)
    TextView titleTv;
    @Bind(R.id.comment_et)
    EditText commentEt;

    /**
     * Book id taken from the intent extra "bk_id"; it is 0 when the extra is absent.
     */
    private int bk_id;
    /**
     * Id of the comment being replied to; it is only sent to the server when type is 1 and may be
     * null otherwise.
     */
    private String re_id;
    private int type; //0表示 评论 、1表示回复

    @Override
    protected int getContentView() {
        return R.layout.activity_to_comment;
    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initView() {
        //判断版本Build.VERSION.SDK_INT
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            //小于19的版本 就直接不要状态栏高度了，标题栏高度改为50dp
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                    .LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getApplicationContext(), 50));
            commentTopRl.setLayoutParams(layoutParams);
            commentTopRl.setPadding(0, 0, 0, 0);
        }
        Intent intent = getIntent();
        // A missing "type" extra defaults to 0, so the screen acts as a new comment unless the
        // caller passes 1.
        type = intent.getIntExtra("type", 0);
        bk_id = intent.getIntExtra("bk_id", 0);
        re_id = intent.getStringExtra("re_id");
        // Only the reply case changes the title; type 0 keeps the layout's own title text.
        if (type == 1) {
            titleTv.setText("回复");
        }
    }


    @OnClick({R.id.comment_back_ib, R.id.to_comment_bt})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.comment_back_ib:
                finish();
                break;
            case R.id.to_comment_bt:
                // The text is trimmed, so input made only of spaces counts as empty and is
                // rejected below.
                String review = commentEt.getText().toString().trim();

                if (review == null || "".equals(review)) {
                    ToastUtils.showText(this, "您还没有写评论呢");
                    return;
                }
                // This is the token saved under "token"; null or empty means no user is logged in,
                // and then nothing is sent.
                String token = SharedPreUtil.readData(this, "token");
                if (token != null && !"".equals(token)) {
                    loadDatas(bk_id, token, review);
                } else {
                    ToastUtils.showText(this, "请先登录吧~");
                    // This screen is not finished, so it stays open behind the login screen.
                    startActivity(new Intent(this, LoginActivity.class));
                }
                break;
        }
    }

    /**
     * Builds the form parameters bk_id, token and review, plus re_id for replies, and posts them.
     * The server's code is then mapped to the UI: 1 means success, -2 an expired login and -3 a
     * server message. Any other code, or a null result, does nothing.
     */
    private void loadDatas(int bk_id, String token, String review) {
        String url = "https://www.books.example/interface/MobInterface/AppContent.php?act=Review&Mod=Post";
        Map<String, String> paramsMap = new HashMap<>();
        // Every value is sent as a string; an int bk_id of 42 becomes "42".
        paramsMap.put("bk_id", "" + bk_id);
        paramsMap.put("token", "" + token);
        paramsMap.put("review", "" + review);
        if (type == 1) {
            paramsMap.put("re_id", re_id);
        }
        Log.i("tocommentactivity", " bk_id==>>" + bk_id + "  review==>>" + review);
        OkHttpUtils
                .post()
                .url(url)
                .params(paramsMap)
                .build()
                .execute(new Callback<SignLoginBean>() {

                    @Override
                    public SignLoginBean parseNetworkResponse(Response response) throws Exception {
                        // The whole body is read as one string and Gson parses it into a
                        // SignLoginBean.
                        String string = response.body().string();

                        SignLoginBean request = new Gson().fromJson(string, SignLoginBean.class);
                        return request;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        // Any transport failure ends here with a generic network-error toast, and
                        // the screen stays open so the user can try again.
                        ToastUtils.showText(ToCommentActivity.this, "网异常请检查网络");
                    }

                    @Override
                    public void onResponse(SignLoginBean request) {
                        if (request != null) {
                            if (request.code == 1) {
                                //发表成功后刷新界面,发送一个消息
                                EventBus.getDefault().post("commentSuccess");
                                finish();
                                ToastUtils.showText(ToCommentActivity.this, "发表成功");
                            } else if (request.code == -2) {//提示登录信息已过期
                                ToastUtils.showText(ToCommentActivity.this, "登录信息已过期请重新登录");

                                // The expired-login case opens the login screen without finishing,
                                // so the user comes back here after logging in.
                                startActivity(new Intent(ToCommentActivity.this, LoginActivity.class));
                            } else if (request.code == -3) {//-3
                                // Code -3 shows the message text the server sent.
                                ToastUtils.showText(ToCommentActivity.this, "" + request.msg);
                            }
                        }
                    }
                });
    }


    private void showDialog(int bk_id, String token, String review) {
        new AlertDialog.Builder(this).setTitle("发表评论")
                .setMessage("确定发表评论：\"" + "\r" + review + "\"吗？")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                }).show();
    }
}
