/*
 * Feeds a list view with comment rows for one book and lets a logged-in user like a comment.
 * getView fills a recycled row from the CommentsBean at that position and wires the like counter.
 * A click either sends the user to the login screen or posts a like request with the stored token,
 * the book id and the comment id. On success the response handler updates both the row and the
 * bean, so the next getView for that position shows it as liked. In reply mode only the first row
 * keeps its like counter.
 */
package com.cyvidor.cjreader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.BookInfo;
import com.cyvidor.cjreader.bean.SignLoginBean;
import com.cyvidor.cjreader.ui.personal.LoginActivity;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import de.greenrobot.event.EventBus;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class CommentListAdapter extends BaseAdapter {

    /**
     * The caller's list is held directly, so changes to it show only after notifyDataSetChanged.
     */
    private List<BookInfo.CommentsBean> mDatas;
    private Context mContext;
    private final int bk_id;
    /**
     * When true, like and reply counters are hidden on every row, except that position 0 shows its
     * like counter again.
     */
    private boolean isReply;

    public CommentListAdapter(Context context, List<BookInfo.CommentsBean> comments, boolean isReply, int bk_id) {
        mDatas = comments;
        mContext = context;
        this.bk_id = bk_id;
        this.isReply = isReply;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public BookInfo.CommentsBean getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A new row is inflated only when there is no view to recycle; the holder rides in the
        // view's tag so later calls skip the lookups.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.layout_comments_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final BookInfo.CommentsBean commentsBean = mDatas.get(position);
        Picasso.with(mContext).load(mDatas.get(position).getAvatar()).into(holder.userimgCiv);
        holder.userNameTv.setText(mDatas.get(position).getUser_name());
        holder.commentTimeTv.setText(mDatas.get(position).getDatetime());
        holder.userComment.setText(mDatas.get(position).getContent().trim());
        holder.zanTv.setText("" + mDatas.get(position).getZan());
        final String tid = mDatas.get(position).getId();

        final ViewHolder holderForZan = holder;
        // This listener serves rows not yet liked; for liked rows it is replaced just below by one
        // that only shows a notice, so the order of these two steps matters.
        holder.zanTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read at click time, so logging in after the row was drawn takes
                // effect without a redraw.
                String token = SharedPreUtil.readData(mContext, "token");
                if (TextUtils.isEmpty(token)) {
                    ToastUtils.showText(mContext, "请先登录后再点赞吧");
                    mContext.startActivity(new Intent(mContext, LoginActivity.class));
                } else {
                    zan(token, tid, holderForZan.zanTv, commentsBean);
                }

            }
        });

        // Both branches set the icon each time because a recycled row may still carry the previous
        // comment's icon.
        if (mDatas.get(position).isHaveZan()) {
            haveZan(holder.zanTv);
            holder.zanTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showText(mContext, "您已经点过赞了");
                }
            });
        } else {
            noZan(holder.zanTv);
        }
        holder.replyTv.setText("" + mDatas.get(position).getReply());
        // The reply counter stays hidden on all rows; position 0 also gets a white background.
        if(isReply){
            holder.zanTv.setVisibility(View.GONE);
            holder.replyTv.setVisibility(View.GONE);
            if(position==0){
                holder.rlBg.setBackgroundColor(Color.WHITE);
                holder.zanTv.setVisibility(View.VISIBLE);
            }

        }
        return convertView;
    }

    private void noZan(TextView zanTv) {
        Drawable drawableLeft = mContext.getResources().getDrawable(R.drawable.zan);
        // setCompoundDrawables draws nothing for a drawable without bounds, so the bounds are set
        // to its minimum size first.
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        zanTv.setCompoundDrawables(drawableLeft, null, null, null);
    }

    private void haveZan(TextView zanTv) {
        Drawable drawableLeft = mContext.getResources().getDrawable(R.drawable.zaned);
        drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
        zanTv.setCompoundDrawables(drawableLeft, null, null, null);
    }

    /**
     * Sends the like as a POST with bk_id, token and tid; the callback parses the body with Gson
     * into a SignLoginBean, and code 0 counts as success.
     */
    private void zan(String token, String tid, final TextView mZan, final BookInfo.CommentsBean commentsBean) {
        String url = "https://www.reader-site.example/interface/MobInterface/AppContent.php?act=Review&Mod=zan";
        OkHttpUtils.post().addParams("bk_id", "" + bk_id).addParams("token", token).addParams("tid", tid).url(url).build().execute(new Callback<SignLoginBean>() {
            @Override
            public SignLoginBean parseNetworkResponse(Response response) throws Exception {
                String r = response.body().string();

                SignLoginBean request = new Gson().fromJson(r, SignLoginBean.class);
                return request;
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showText(mContext, "网络异常点赞失败");
            }

            @Override
            public void onResponse(SignLoginBean response) {
                // A null result or any nonzero code is reported as a failure and leaves the row
                // unchanged.
                if (response != null && response.code == 0) {
                    // Other subscribers receive the plain string "commentSuccess" through the
                    // default EventBus.
                    EventBus.getDefault().post("commentSuccess");
                    ToastUtils.showText(mContext, "点赞成功");
                    haveZan(mZan);
                    // The new count is read back from the view's text and incremented, e.g. "5"
                    // becomes 6, and the same value goes into the bean so a recycled row redraws
                    // it.
                    int i = Integer.parseInt(mZan.getText().toString());
                    mZan.setText("" + (i + 1));
                    commentsBean.setHaveZan(true);
                    commentsBean.setZan((i + 1));
                    // Replacing the listener blocks a second like from this row; after a redraw,
                    // isHaveZan now selects the notice listener instead.
                    mZan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.showText(mContext, "您已经点过赞了");
                        }
                    });
                } else {
                    ToastUtils.showText(mContext, "点赞失败");
                }
            }
        });
    }

    /**
     * Fields are filled by ButterKnife.bind from the matching ids in the row layout.
     */
    static class ViewHolder {
        @Bind(R.id.userimg_civ)
        CircleImageView userimgCiv;
        @Bind(R.id.user_name_tv)
        TextView userNameTv;
        @Bind(R.id.comment_time_tv)
        TextView commentTimeTv;
        @Bind(R.id.user_comment)
        TextView userComment;
        @Bind(R.id.zan_tv)
        TextView zanTv;
        @Bind(R.id.reply_tv)
        TextView replyTv;
        @Bind(R.id.rl_bg)
        RelativeLayout rlBg;

        ViewHolder(View view) {
            ButterKnife.bind(this, view);

        }
    }
}
