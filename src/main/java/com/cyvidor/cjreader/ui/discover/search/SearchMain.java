/*
 * The search home screen inflates its layout once, builds three pager pages of four book slots
 * each plus twelve keyword buttons, then fetches a recommendation JSON with Volley and fills those
 * views. initView must run before requestRecommendList, because the response callbacks use
 * mNetErrorView, mRecommendView and the holder arrays that initView creates. A successful parse
 * goes through updateRecommendUI, which fills the three rankings, attaches the pager adapter and
 * sets the keyword labels. A failed load shows the retry layout, whose button hides it and
 * requests again. Keyword taps and the search button both go through callSearch, which opens
 * SearchResult with the text under "key".
 */
package com.cyvidor.cjreader.ui.discover.search;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonSyntaxException;
import com.cyvidor.cjreader.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.IntentActivity;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.model.protocol.SearchRecommend;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.cyvidor.cjreader.sdk.util.ResourceUtils;
import com.cyvidor.cjreader.sdk.view.BaseFragment;

/**
 * 搜索首页
 */
public class SearchMain extends BaseFragment {

    //搜索推荐
    private SearchRecommend mSearchRecommend;

    /**
     * The inflated view is cached here so that onCreateView builds the screen and loads data only
     * the first time it is called.
     */
    private View mRootView;
    private ViewPager mBookViewPager;
    private ImageView[] mImageDotGroup;
    private TextView[] mTvKeywords;
    private View mNetErrorView;
    private EditText mEtKey;
    private View mRecommendView;

    /**
     * The number of pager pages and of indicator dots; each page holds four book slots, the second
     * index of mBookViewHolders.
     */
    private static final int BOOK_LIST_SIZE = 3;
    private View[] mBookViewList = new View[BOOK_LIST_SIZE];
    /**
     * The first index is the page, which updateRanking's which argument maps to rankings 1 to 3.
     * The second index is slot 0 to 3, matching the cover0 to cover3 and bookname0 to bookname3
     * views.
     */
    private BookViewHolder[][] mBookViewHolders = new BookViewHolder[BOOK_LIST_SIZE][4];


    public SearchMain() {
        mImageDotGroup = new ImageView[BOOK_LIST_SIZE];
        // Twelve keyword views, four rows of three filled in initView; updateRecommendUI reads
        // exactly twelve entries from Search_ranking4 into them.
        mTvKeywords = new TextView[12];
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, view setup and the network request happen only on first creation; later calls
        // reuse the same view tree and loaded data.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.search_home, container, false);
            initView(mRootView);
            requestRecommendList();
        }
        // The cached view may still be attached to the container it was shown in before, and a
        // view that already has a parent cannot be added again, so it is detached before being
        // returned.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    /** 发现  搜索 页面初始化 */
    private void initView(View v) {
        TextView mTvTitle = (TextView) v.findViewById(R.id.top_title_tv);
        mTvTitle.setText(R.string.discover_search);
        v.findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBackClick();
            }
        });

        //retry layout
        mNetErrorView = v.findViewById(R.id.common_retry_layout);
        View retryBtn = mNetErrorView.findViewById(R.id.common_retry_btn);
        retryBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The error layout is hidden before retrying; the callbacks show it again if this
                // attempt fails too.
                mNetErrorView.setVisibility(View.INVISIBLE);
                requestRecommendList();
            }
        });

        //recommend
        mRecommendView = v.findViewById(R.id.search_recommend_layout);
        //init viewpager
        mBookViewPager = (ViewPager) v.findViewById(R.id.book_viewpager);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int[] coverResID = {R.id.cover0_niv,R.id.cover1_niv,R.id.cover2_niv,R.id.cover3_niv};
        int[] bookNameResID = {R.id.bookname0_tv,R.id.bookname1_tv,R.id.bookname2_tv,R.id.bookname3_tv};
        for (int i = 0; i < mBookViewList.length; i++) {
            // Page views are inflated without a parent so that BookPageAdapter.instantiateItem can
            // add them to the ViewPager itself.
            mBookViewList[i] = inflater.inflate(R.layout.search_recommend_book_item, null, false);
            mBookViewHolders[i] = new BookViewHolder[4];
            for (int j = 0; j < 4; j++) {
                mBookViewHolders[i][j] = new BookViewHolder();
                mBookViewHolders[i][j].cover = (NetworkImageView) mBookViewList[i].findViewById(coverResID[j]);
                mBookViewHolders[i][j].bookName = (TextView) mBookViewList[i].findViewById(bookNameResID[j]);
            }
        }

        //viewpager 小点
        LinearLayout dotLayout = (LinearLayout) v.findViewById(R.id.search_dot_layout);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // An 8dp margin is converted to pixels and applied on every side of each dot.
        int margin = DisplayUtil.dip2px(getActivity(), 8);
        layoutParams.setMargins(margin,margin,margin,margin);
        for (int i = 0; i < BOOK_LIST_SIZE; i++) {
            ImageView imgView = new ImageView(getActivity());
            imgView.setLayoutParams(layoutParams);
            mImageDotGroup[i] = imgView;

            // Dot 0 starts selected to match the pager's initial page 0.
            if (i == 0) {
                mImageDotGroup[i].setImageResource(R.drawable.ic_dot_selected);
            } else {
                mImageDotGroup[i].setImageResource(R.drawable.ic_dot_unselect);

            }
            dotLayout.addView(mImageDotGroup[i]);
        }
        mBookViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only the dot at the selected position gets the selected image. For example,
                // moving to page 2 marks dot 2 and clears dots 0 and 1.
                for (int i = 0; i < mImageDotGroup.length; i++) {
                    if (position == i) {
                        mImageDotGroup[i].setImageResource(R.drawable.ic_dot_selected);
                    } else {
                        mImageDotGroup[i].setImageResource(R.drawable.ic_dot_unselect);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mEtKey = (EditText) v.findViewById(R.id.search_input_et);
        int[] keywordsLayoutID = {R.id.search_keywords0_layout,R.id.search_keywords1_layout,
                R.id.search_keywords2_layout,R.id.search_keywords3_layout};
        int[] keywordsResID = {R.id.keyword0_btn,R.id.keyword1_btn,R.id.keyword2_btn};
        for (int i = 0; i < keywordsLayoutID.length; i++) {
            View kLayout = v.findViewById(keywordsLayoutID[i]);
            for (int j = 0; j < keywordsResID.length; j++) {
                // The flat index is 3 × row + column, so row 2, column 1 gives 7. The range 0 to
                // 11 lines up with mTvKeywords and the positions in Search_ranking4.
                final int index = keywordsResID.length*i+j;
                mTvKeywords[index] = (TextView) kLayout.findViewById(keywordsResID[j]);
                mTvKeywords[index].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The keyword at the same index in the loaded recommendation is searched,
                        // read at click time from mSearchRecommend.
                        callSearch(mSearchRecommend.Search_ranking4[index]);
                    }
                });
            }
        }
        View searchBtn = v.findViewById(R.id.search_btn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceUtils.hideKeyboard(getActivity(), v);
                String key = mEtKey.getText().toString();
                callSearch(key);
            }
        });
    }

    /**
     * An empty key does nothing. Otherwise the key is passed under "key", which
     * SearchResult.setData reads, and the result fragment is opened.
     */
    private void callSearch(String key) {
        if(!key.equals("")) {
            Bundle args = new Bundle();
            args.putString("key", key);
            gotoFragment(SearchResult.class, SearchResult.class.getName(), args);
        }
    }

    /**
     * One book slot's cover and title views, filled by updateRanking.
     */
    private static class BookViewHolder {
        NetworkImageView cover;
        TextView bookName;
    }

    // book viewpager adapter
    private class BookPageAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return BOOK_LIST_SIZE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // instantiateItem returns the page view itself as the key object, so identity
            // comparison is enough.
            return arg0 == arg1;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pages stay in mBookViewList and are only detached, so instantiateItem can add the
            // same view again later.
            container.removeView(mBookViewList[position]);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View v = mBookViewList[position];
            container.addView(v);
            return v;
        }
    }

    /** 获取数据列表 */
    private void requestRecommendList() {
        // Progress is shown once here; each exit path in both callbacks hides it.
        String url = UrlHelper.searchRecommendList();
        DebugLog.d(url);
        showProgress("", "加载中...");
        StringRequest request = new StringRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Malformed JSON throws JsonSyntaxException and is turned into null,
                            // so the single null check below covers both cases.
                            mSearchRecommend = AppData.getGson().fromJson(response,SearchRecommend.class);
                        } catch (JsonSyntaxException e) {
                            mSearchRecommend = null;
                        }
                        // An empty or unreadable answer is shown as a failed load.
                        if (mSearchRecommend == null) {
                            // The tag records whether the last load failed: true here and in the
                            // error listener, false after a successful update.
                            mNetErrorView.setTag(true);
                            mNetErrorView.setVisibility(View.VISIBLE);
                            mRecommendView.setVisibility(View.GONE);
                            hideProgress();
                            return;
                        }
                        //更新 UI
                        updateRecommendUI();

                        // The views are filled before the recommendation area is made visible.
                        mNetErrorView.setTag(false);
                        mNetErrorView.setVisibility(View.GONE);
                        mRecommendView.setVisibility(View.VISIBLE);
                        hideProgress();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.d(error.toString());
                        mNetErrorView.setTag(true);
                        mNetErrorView.setVisibility(View.VISIBLE);
                        mRecommendView.setVisibility(View.GONE);
                        hideProgress();
                    }
                }
        );
        // Volley runs the request off the main thread and delivers both callbacks on the main
        // thread, where touching the views is allowed.
        getRequestQueue().add(request);
    }

    /** 更新UI */
    public void updateRecommendUI() {
        // Rankings 1 to 3 go to pages 0 to 2; updateRanking reads indices 0 to 3 of each array.
        updateRanking(0, mSearchRecommend.Search_ranking1);
        updateRanking(1, mSearchRecommend.Search_ranking2);
        updateRanking(2, mSearchRecommend.Search_ranking3);
        //viewpager
        mBookViewPager.setAdapter(new BookPageAdapter());
        for (int i = 0; i < 12; i++) {
            // Search_ranking4 is read at indices 0 to 11, the same indices the keyword click
            // listeners use.
            mTvKeywords[i].setText(mSearchRecommend.Search_ranking4[i]);
        }
    }

    /** update ranking Layout*/
    private void updateRanking(int which, final SearchRecommend.RecommendBook[] ranking) {
        for (int i = 0; i < 4; i++) {
            mBookViewHolders[which][i].cover.setImageUrl(ranking[i].image, getImageLoader());
            mBookViewHolders[which][i].bookName.setText(ranking[i].bookName);
            // i is copied into a final variable so that each listener opens the book in its own
            // slot, taking the ID and name from the captured ranking array.
            final int index = i;
            mBookViewHolders[which][i].cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IntentActivity.startBookDetailActivity(getActivity(),ranking[index].bookID,
                            ranking[index].bookName);
                }
            });
        }
    }
}
