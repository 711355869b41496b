/*
 * Shows a book's comments, each with avatar, user name, time, text, like count and reply count,
 * and lets a signed-in user like a comment. Row clicks use the position-in-tag pattern and go to
 * an optional listener. For the like button, onBindViewHolder first sets a handler that reads the
 * stored token and sends the user to LoginActivity when it is empty. Otherwise it calls zan, which
 * posts bk_id, the token and the comment id to the server. When the reply has code 0, the button
 * gets the liked icon, the displayed count goes up by one, and the handler is replaced by one that
 * only shows a notice. Comments the data already marks as liked get the icon and the notice-only
 * handler as soon as they are bound. bk_id is fixed in the constructor and sent with every like
 * request.
 */
package com.cyvidor.cjreader.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.BookInfo;
import com.cyvidor.cjreader.bean.SignLoginBean;
import com.cyvidor.cjreader.ui.personal.LoginActivity;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

public class BookCommentsAdapter extends RecyclerView.Adapter<BookCommentsAdapter
        .BookCommentsItemViewHolder> implements View.OnClickListener {
    private List<BookInfo.CommentsBean> mDatas = Lists.newArrayList();
    private Context mContext;
    private LayoutInflater mInflater;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Book id included in every like request. It is set once in the constructor.
     */
    private final String bk_id;

    //定义一个接口,需要在接收的地方实现
    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
    }

    public BookCommentsAdapter(Context context, String bk_id) {
        this.mContext = context;
        this.bk_id = bk_id;
        mInflater = LayoutInflater.from(context);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public void onClick(View v) {
        // Clicks that happen before a listener is registered are dropped.
        if (mOnItemClickLitener != null) {
            //调用这个方法,需要在接收的Activity中去实现,传入当前点击的View以及ItemData
            mOnItemClickLitener.onItemClick(v, (int) v.getTag());
        }
    }

    @Override
    public BookCommentsItemViewHolder onCreateViewHolder(ViewGroup parent, int
            viewType) {
        View view = mInflater.inflate(R.layout.layout_comments_item, parent,
                false);
        BookCommentsItemViewHolder viewHolder = new BookCommentsItemViewHolder
                (view);
        viewHolder.mUserImage = (CircleImageView) view.findViewById(R.id
                .userimg_civ);
        viewHolder.mUsername = (TextView) view.findViewById(R.id.user_name_tv);
        viewHolder.mCommentTime = (TextView) view.findViewById(R.id
                .comment_time_tv);
        viewHolder.mComment = (TextView) view.findViewById(R.id.user_comment);
        viewHolder.mZan = (TextView) view.findViewById(R.id.zan_tv);
        viewHolder.mReply = (TextView) view.findViewById(R.id.reply_tv);
        // All rows share the adapter as their click listener. The like button gets its own
        // handlers during binding.
        view.setOnClickListener(this);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final BookCommentsItemViewHolder
                                         holder, int position) {
        // The avatar is loaded by URL from the comment into the circular image view.
        Picasso.with(mContext).load(mDatas.get(position).getAvatar()).into
                (holder.mUserImage);
        holder.mUsername.setText(mDatas.get(position).getUser_name());
        holder.mCommentTime.setText(mDatas.get(position).getDatetime());
        // The comment text is trimmed so leading and trailing whitespace is not shown.
        holder.mComment.setText(mDatas.get(position).getContent().trim());
        // Captured in a final variable so the click handler can still send this comment's id after
        // binding returns.
        final String tid = mDatas.get(position).getId();
        // Appending "" turns the count into text. zan later parses this text back to an int to add
        // one, so it must stay a plain number.
        holder.mZan.setText(mDatas.get(position).getZan() + "");
        //点赞的点击事件，未点过赞的点击
        holder.mZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The token is read on each tap, not at bind time, so a login completed after the
                // row was drawn takes effect.
                String token = SharedPreUtil.readData(mContext, "token");
                if(TextUtils.isEmpty(token)){
                    ToastUtils.showText(mContext, "请先登录后再点赞吧");
                    mContext.startActivity(new Intent(mContext, LoginActivity
                            .class));
                    return;
                }else{
                    //点赞
                    zan(token,tid, holder.mZan);
                }
            }
        });

        //已点过赞的评论，从返回的数据里直接读出来
        if (mDatas.get(position).isHaveZan()) {
            haveZan(holder.mZan);
            //已点过赞时，点击只做提示
            holder.mZan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ToastUtils.showText(mContext, "您已经点过赞了");
                }
            });
        } else {
            // A recycled row may still carry the liked mark of the comment it showed before.
            holder.mZan.setCompoundDrawables(null, null, null, null);
        }

        holder.mReply.setText(mDatas.get(position).getReply() + "");
        //将position保存在itemView的Tag中,以便点击时进行获取
        holder.itemView.setTag(position);
    }

    /**
     * setCompoundDrawables uses the drawable's own bounds, so the bounds are set to its minimum
     * size first. Without them the icon would not take up any size. The icon is placed to the left
     * of the count.
     */
    private void haveZan(TextView mZan) {
        Drawable drawable = mContext.getResources().getDrawable(R.drawable
                .zaned);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
                .getMinimumHeight());
        mZan.setCompoundDrawables(drawable, null, null, null);
    }

    /**
     * Posts the like and, on success, updates only the given view. The caller has already checked
     * that the token is not empty.
     */
    private void zan(String token, String tid, final TextView mZan) {
        String url = "https://www.bookapp.example/interface/MobInterface/AppContent" +
                ".php?act=Review&Mod=zan";
        OkHttpUtils.post()
                .addParams("bk_id", bk_id)
                .addParams("token", token)
                .addParams("tid", tid)
                .url(url)
                .build().execute(new Callback<SignLoginBean>() {
            @Override
            public SignLoginBean parseNetworkResponse(Response response)
                    throws Exception {
                // Reads the body as a string and maps it with Gson onto SignLoginBean. onResponse
                // receives the result.
                String jsonStr = response.body().string();
                SignLoginBean request = new Gson().fromJson(jsonStr,
                        SignLoginBean.class);
                return request;
            }

            @Override
            public void onError(Call call, Exception e) {
                // A network failure only shows a toast, and the old handler stays, so the user can
                // tap again.
                ToastUtils.showText(mContext, "网络异常点赞失败");
            }

            @Override
            public void onResponse(SignLoginBean response) {
                // Only code 0 counts as success. A null result or any other code shows the failure
                // toast.
                if(null != response && response.code == 0){
                    ToastUtils.showText(mContext, "点赞成功");
                    haveZan(mZan);
                    // Adds one to the displayed text, for example "12" becomes "13". The server's
                    // new count is not read.
                    int zanNum = Integer.parseInt(mZan.getText().toString());
                    mZan.setText(zanNum + 1 + "");
                    //点赞成功后，再次点击只做提示
                    mZan.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastUtils.showText(mContext, "您已经点过赞了");
                        }
                    });
                }else{
                    ToastUtils.showText(mContext, "点赞失败");
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Returns the adapter's own list, not a copy.
     */
    public List<BookInfo.CommentsBean> getmDatas() {
        return mDatas;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged.
     */
    public void setmDatas(List<BookInfo.CommentsBean> mDatas) {
        this.mDatas = mDatas;
    }

    /**
     * Clears and refills the existing list, so a reference obtained from getmDatas stays valid,
     * then redraws all rows.
     */
    public void refershData(List<BookInfo.CommentsBean> dataList) {
        mDatas.clear();
        mDatas.addAll(dataList);
        notifyDataSetChanged();
    }

    public static class BookCommentsItemViewHolder extends RecyclerView
            .ViewHolder {
        public BookCommentsItemViewHolder(View view) {
            super(view);
        }

        CircleImageView mUserImage;
        TextView mUsername;
        TextView mCommentTime;
        TextView mComment;
        TextView mZan;
        TextView mReply;
    }
}
