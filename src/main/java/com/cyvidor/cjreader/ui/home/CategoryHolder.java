/*
 * Builds the home screen's category block. getView inflates its layout, binds the views, prepares
 * an intent for CategoryListActivity and shows the news title from the given bean. Clicks on the
 * four tags ask the hosting MainActivity to switch pages, while a click on the news row opens the
 * category list for the news channel. getView must run before any click, because it creates the
 * intent the news row uses.
 */
package com.cyvidor.cjreader.ui.home;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.HomeNewsBean;
import com.cyvidor.cjreader.ui.CategoryListActivity;
import com.cyvidor.cjreader.ui.MainActivity;

public class CategoryHolder {

    @Bind(R.id.bookstore_tags_woman)
    LinearLayout bookstoreTagsWoman;//女生
    @Bind(R.id.bookstore_tags_man)
    LinearLayout bookstoreTagsMan;//男生
    @Bind(R.id.bookstore_tags_short)
    LinearLayout bookstoreTagsShort;//短篇
    @Bind(R.id.bookstore_tags_finish)
    LinearLayout bookstoreTagsFinish;//完本
    @Bind(R.id.category_news_tv)
    TextView categoryNewsTv;
    @Bind(R.id.category_news_rl)
    RelativeLayout categoryNewsRl;

    /**
     * Holds the last inflated layout; each getView call inflates and binds a fresh one.
     */
    private View view;
    private Context mContext;//上下文
    private HomeNewsBean mData;//数据
    private Intent mIntent;

    /**
     * The bean may be null, and then the title keeps the layout's default text.
     */
    public CategoryHolder(Context context, HomeNewsBean newsBean) {
        mContext = context;
        mData = newsBean;

    }

    /**
     * 得到分类条目对应holder的布局
     *
     * @return 条目布局
     */
    public View getView() {
        view = View.inflate(mContext, R.layout.home_categray_holder, null);
        ButterKnife.bind(this, view);

        mIntent = new Intent(mContext, CategoryListActivity.class);
        initView();
        return view;
    }

    private void initView() {
        if (mData != null) {
            categoryNewsTv.setText(mData.title);
        }
    }

    @OnClick({R.id.bookstore_tags_woman, R.id.bookstore_tags_man, R.id.bookstore_tags_short
            , R.id.bookstore_tags_finish, R.id.category_news_rl})
    public void onClick(View v) {
        switch (v.getId()) {
            // 需要进行跳转的
            case R.id.bookstore_tags_woman: // 女生
                ((MainActivity) mContext).setPage(2, 0);
                break;
            case R.id.bookstore_tags_man: // 男生
                ((MainActivity) mContext).setPage(2, 1);
                break;
            case R.id.bookstore_tags_short: // 短篇
                ((MainActivity) mContext).setPage(2, 2);
                break;
            case R.id.bookstore_tags_finish: // 完本
                ((MainActivity) mContext).setPage(2, 2);
                break;
            case R.id.category_news_rl:
                // Reuses the single intent made in getView, setting its "category" extra each time
                // before starting.
                mIntent.putExtra("category", CategoryListActivity.NEWS_CHANNEL);
                mContext.startActivity(mIntent);
                break;
        }
    }
}
