/*
 * Shows a book's comments as a list that grows a page at a time on pull-up. initData reads the
 * book id and asks for page 1. The pull-up callback asks for the page after mLoadPage. Both kinds
 * of request go through loadDatas, whose onResponse either replaces the list and adapter (page 1)
 * or appends to mData. Tapping a row opens ReplyActivity with the book id and that comment's id.
 */
package com.cyvidor.cjreader.ui.book;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.adapter.CommentListAdapter;
import com.cyvidor.cjreader.bean.BookInfo;
import com.cyvidor.cjreader.bean.CommentBean;
import com.cyvidor.cjreader.ui.BaseImmersionActivity;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.view.PullUpRefreshListView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class MoreCommentActivity extends BaseImmersionActivity {

    @Bind(R.id.comment_top_rl)
    RelativeLayout commentTopRl;
    @Bind(R.id.comment_all_lv)
    PullUpRefreshListView commentAllLv;
    @Bind(R.id.comment_title_tv)
    TextView commentTitleTv;
    @Bind(R.id.reply_tv)
    TextView replyTv;

    /**
     * Book id from the "bk_id" extra, 0 when the extra is missing; it is sent with each request
     * and passed on to the adapter and to ReplyActivity.
     */
    private int bk_id;
    /**
     * 每次上拉加载请求的数据大小
     */
    private static final int mLoadSize = 10;
    /**
     * 当前上拉加载进行到哪页了
     */
    private int mLoadPage = 1;
    /**
     * The list the adapter displays: page 1 replaces it with the server's list, and later pages
     * addAll into this same object, so notifyDataSetChanged is enough to show them.
     */
    private List<BookInfo.CommentsBean> mData;
    private CommentListAdapter mAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_more_comment;
    }

    @Override
    protected void initData() {
        Intent intent = getIntent();
        bk_id = intent.getIntExtra("bk_id", 0);
        // mLoadPage already starts at 1, so the first pull-up after this asks for page 2.
        loadDatas(1, mLoadSize);

    }

    @Override
    protected void initView() {
        // Below API 19 the header is given a fixed 50dp height and zero padding in place of what
        // the layout sets.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            commentTopRl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getApplicationContext(),50)));
            commentTopRl.setPadding(0,0,0,0);
        }
    }

    @Override
    protected void initListener() {
        commentAllLv.setOnPullUpRefreshCallBack(new PullUpRefreshListView.OnPullUpRefreshCallBack() {
            @Override
            public void onLoadMore() {
                Log.i("onLoadMore","上拉加载");
                // mLoadPage is only advanced in onResponse after a non-empty later page, so a
                // failed or empty load leaves it alone and the next pull-up asks for the same page
                // again; after page 2 arrives, mLoadPage is 2 and the next pull-up requests 3.
                int nextPage = mLoadPage + 1;
                commentAllLv.onLoadmoreing();
                loadDatas(nextPage, mLoadSize);
            }
        });
        commentAllLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mAdapter only exists after page 1 has loaded, and the clicked row's comment id
                // is what ReplyActivity uses to fetch replies.
                String commentId = mAdapter.getItem(position).getId();
                Intent intent = new Intent(MoreCommentActivity.this, ReplyActivity.class);
                intent.putExtra("bk_id", bk_id);
                intent.putExtra("id", commentId);
                startActivity(intent);
            }
        });
    }

    /**
     * Posts bk_id, page, size and, if one is stored, token as form fields. parseNetworkResponse
     * turns the body into a CommentBean, and onResponse or onError then update the list and its
     * footer.
     */
    private void loadDatas(final int page, int size) {

        String url = "https://www.novelsite.example/interface/MobInterface/AppContent.php?" +
                "act=comments";
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("bk_id", bk_id+"");
        paramsMap.put("page", page + "");
        paramsMap.put("size", size + "");
        String token = SharedPreUtil.readData(this, "token");
        // With no stored token the field is left out entirely rather than sent empty.
        if (!TextUtils.isEmpty(token)) {
            paramsMap.put("token", token);
        }

        Log.i("morecommentactivity","url==>>"+url);
        OkHttpUtils.post()
                .url(url)
                .params(paramsMap)
                .build().execute(new Callback<CommentBean>() {

            @Override
            public CommentBean parseNetworkResponse(Response response) throws Exception {
                // Gson returns null for an empty body, and onResponse treats that the same as a
                // missing comment list.
                String string = response.body().string();
                Log.i("morecommentactivity", "string ==>>" + string);
                CommentBean commentBean = new Gson().fromJson(string, CommentBean.class);
                return commentBean;
            }

            @Override
            public void onError(Call call, Exception e) {
                Toast.makeText(MoreCommentActivity.this, "网异常请检查网络", Toast
                        .LENGTH_SHORT).show();
                // Puts the footer back from its loading state; mLoadPage is unchanged, so pulling
                // up retries the same page.
                commentAllLv.onLoadmoreFailed();

            }

            @Override
            public void onResponse(CommentBean commentBean) {
                if (commentBean != null) {
                    List<BookInfo.CommentsBean> comment = commentBean.comments;
                    Log.i("morecommentactivity", "page==>>" + page + " comment==>>" + comment);
                    if (comment == null) {
                        Toast.makeText(MoreCommentActivity.this, "评论列表为空", Toast
                                .LENGTH_SHORT).show();
                    } else {
                        // First page: with 7 comments, 7 < 10 marks the end; exactly 10 leaves
                        // pull-up enabled, and an empty next page then marks the end.
                        if (page == 1) {//加载第一页数据
                            mData = comment;
                            mAdapter = new CommentListAdapter(MoreCommentActivity.this,mData,false,bk_id);
                            commentAllLv.setAdapter(mAdapter);
                            if (comment.size() < mLoadSize) {
                                commentAllLv.haveNoMore();
                            }

                        } else {//加载更多其他页数据
                            // An empty later page marks the end of the list without advancing
                            // mLoadPage.
                            if (comment.size() != 0 && mAdapter != null) {
                                mData.addAll(comment);
                                mLoadPage++;
                                mAdapter.notifyDataSetChanged();
                                commentAllLv.onLoadmoreComplete();
                            } else if (comment.size() == 0) {
                                commentAllLv.haveNoMore();
                            }
                        }
                    }

                } else {
                    Toast.makeText(MoreCommentActivity.this, "评论列表为空", Toast
                            .LENGTH_SHORT).show();
                }
            }
        });
    }

    @OnClick({R.id.comment_back_ib, R.id.reply_tv})
    public void onViewClicked(View view) {
        // reply_tv is also routed here but has no case, so tapping it does nothing on this screen.
        switch (view.getId()) {
            case R.id.comment_back_ib:
                finish();
                break;
        }
    }
}
