/*
 * Shows a paged list of books or news for the category chosen by intent extras. initView reads the
 * extras and builds the title. initData, which depends on mCategory from initView, picks the
 * channel or switches to news mode, then loads page 1. Pull-to-refresh reloads page 1 after two
 * seconds, and pull-up asks for the page after mLoadPage. Page 1 replaces the list, and later
 * pages append it and advance mLoadPage only when items arrive. A tap opens the book or news
 * detail for the tapped row.
 */
package com.cyvidor.cjreader.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.adapter.MyListViewAdapter;
import com.cyvidor.cjreader.adapter.MyNewsListViewAdapter;
import com.cyvidor.cjreader.bean.BookBean;
import com.cyvidor.cjreader.bean.BookListBean;
import com.cyvidor.cjreader.bean.NewsBean;
import com.cyvidor.cjreader.ui.book.BookDetailActivity;
import com.cyvidor.cjreader.ui.web.NewsDetailActivity;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.cyvidor.cjreader.view.PullUpRefreshListView;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 书籍列表页
 */
public class CategoryListActivity extends BaseImmersionActivity {
    /**
     * Category values, used both as the index into the title array and as the switch keys in
     * initData.
     */
    public static final int WOMAN_CHANNEL = 0;  //女生频道
    public static final int MAN_CHANNEL = 1;    //男生频道
    public static final int SHORT_CHANNEL = 2;  //短书频道
    public static final int PUBLISH_CHANNEL = 3;//出版频道
    public static final int FINISH_CHANNEL = 4; //完本频道
    public static final int NEWS_CHANNEL = 5; //最新消息
    @Bind(R.id.category_title_tv)
    TextView categoryTitleTv;
    @Bind(R.id.category_top_rl)
    RelativeLayout categoryTopRl;
    @Bind(R.id.category_lv)
    PullUpRefreshListView categoryLv;
    @Bind(R.id.category_wait_ll)
    LinearLayout categoryWaitLl;
    @Bind(R.id.category_refresh_layout)
    SwipeRefreshLayout categoryRefreshLayout;
    /**
     * Index into category_top_names and the key that selects the channel or news mode; defaults to
     * 0.
     */
    private int mCategory;
    private int mClass;
    private String className;
    /**
     * Nonzero adds the 完本 prefix to the title, but only when mClass is also nonzero.
     */
    private int mFinish;
    private String mCategoryURL;
    /**
     * Last page loaded successfully: reset to 1 by a page-1 result and increased only when a later
     * page returns items.
     */
    private int mLoadPage = 1;
    /**
     * Page size sent to the server: 20 for books, changed to 10 in news mode.
     */
    private int mLoadSize = 20;
    private MyListViewAdapter mAdapter;
    /**
     * Replaced by the response's own list on page 1, then appended to in place for later pages.
     */
    private List<BookBean> mData = new ArrayList<BookBean>();
    private int mChannel;
    /**
     * Chooses both the loader in loadDatas and the list that the click handler reads.
     */
    private boolean isNews = false;
    private List<NewsBean.ListBean> mNewsData;
    private MyNewsListViewAdapter mNewsAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_categroy_list;
    }

    @Override
    protected void initView() {
        //调整top高度,使字体与statusbar对齐
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            // Below KitKat the bar gets a fixed 50dp height and no padding.
            categoryTopRl.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getApplicationContext(), 50)));
            categoryTopRl.setPadding(0, 0, 0, 0);
        }

        // Posted so the spinner is switched on once the layout is attached, showing progress
        // during the first load.
        categoryRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                categoryRefreshLayout.setRefreshing(true);
            }
        });

        categoryRefreshLayout.setColorSchemeResources(R.color.light_red);
        Intent intent = getIntent();
        mCategory = intent.getIntExtra("category", 0);
        mClass = intent.getIntExtra("class", 0);
        className = intent.getStringExtra("className");
        mFinish = intent.getIntExtra("finish", 0);
        //书籍列表SubName
        String[] categoryArray = getResources().getStringArray(R.array.category_top_names);
        // mCategory must be a valid index into the array.
        String title = categoryArray[mCategory];
        // For example, category "A", className "B" and finish 1 give "完本 | A | B"; with class 0,
        // className and finish are ignored.
        if (mClass != 0) {
            title += " | " + className;
            if (mFinish != 0) {
                title = "完本 | " + title;
            }
        }
        categoryTitleTv.setText(title);

    }

    @Override
    protected void initData() {
        //通过传递过来的category确定channel的值
        mCategoryURL = "act=bookList&channel=1";
        // WOMAN and MAN keep their own numbers, PUBLISH is sent as 2, and SHORT and FINISH match
        // no case, so mChannel stays 0.
        switch (mCategory) {
            case WOMAN_CHANNEL:
                mChannel = WOMAN_CHANNEL;
                break;
            case MAN_CHANNEL:
                mChannel = MAN_CHANNEL;
                break;
            case PUBLISH_CHANNEL:
                mChannel = 2;
                break;
            case NEWS_CHANNEL:
                isNews = true;
                mLoadSize = 10; //请求10条新闻
                mCategoryURL = "act=newsList";
                break;
        }

        // Always starts at page 1, which also builds the adapter.
        loadDatas(1, mLoadSize);
    }


    @Override
    protected void initListener() {
        // Waits 2000 ms before reloading page 1; that result replaces the list and resets
        // mLoadPage.
        categoryRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                categoryRefreshLayout.setRefreshing(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadDatas(1, mLoadSize);
                    }
                }, 2000);
            }
        });

        //上拉加载更多
        categoryLv.setOnPullUpRefreshCallBack(new PullUpRefreshListView.OnPullUpRefreshCallBack() {
            @Override
            public void onLoadMore() {
                Log.i("onLoadMore", "上拉加载");
                // The next page number is computed but not stored. For example, with mLoadPage 2
                // it requests page 3; an empty reply calls haveNoMore and mLoadPage stays 2.
                int page = mLoadPage + 1;
                categoryLv.onLoadmoreing();
                loadDatas(page, mLoadSize);

            }
        });

        //listView 点击触发
        categoryLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes whichever list was last set on the adapter. News uses mNewsData
                // and books use mData.
                if (isNews && mNewsData != null) {
                    // position indexes the list last set on the adapter, so it must match the
                    // mode.
                    int newsId = mNewsData.get(position).newId;
                    String time = mNewsData.get(position).pub_time;
                    startNewsDetail(newsId,time);
                } else if (mData != null) {
                    long bookID = mData.get(position).bookID;
                    startDetail(bookID);
                }
            }
        });
    }


    /**
     * Both modes send the same channel, class, finish, page and size parameters; news mode only
     * changes the URL and the parser.
     */
    private void loadDatas(int page, int size) {
        String baseURL = "https://www.bookshare.example/interface/MobInterface/index.php?c=store&a=bookList";
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("channel", "" + mChannel);
        paramsMap.put("class", "" + mClass);
        paramsMap.put("finish", "" + mFinish);
        paramsMap.put("page", "" + page);
        paramsMap.put("size", "" + size);


        // Logs the book URL even when news mode uses another one.
        Log.i("categoryListActivity","url==>>"+baseURL);
        if (isNews) {
            String url = "https://www.bookshare.example/interface/MobInterface/AppContent.php?act=newsList";
            Log.i("categoryListActivity", "isNews==>> page=" + page);
            loadNewsList(url, paramsMap, page, size);
        } else {
            //创建OKHttp, 请求网络数据, 解析成集合设置给ListView的adapter对象
            OkHttpUtils
                    .post()
                    .url(baseURL)
                    .params(paramsMap) //key-value to stand channel
                    .build()
                    .execute(new Callback<BookListBean>() {
                        @Override
                        public BookListBean parseNetworkResponse(Response response) throws Exception {
                            String json = response.body().string();
                            BookListBean bookList = new Gson().fromJson(json, BookListBean.class);
                            return bookList;
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            Toast.makeText(CategoryListActivity.this, "网异常请检查网络", Toast.LENGTH_SHORT).show();
                            categoryRefreshLayout.setRefreshing(false);
                            categoryLv.onLoadmoreFailed();
                        }

                        @Override
                        public void onResponse(BookListBean bookList) {
                            if (bookList != null) {
                                List<BookBean> books = bookList.books;
                                if (books == null) {
                                    Toast.makeText(CategoryListActivity.this, "书籍列表为空", Toast.LENGTH_SHORT).show();
                                } else {
                                    // Page 1 swaps in a new adapter, so a refresh drops any pages
                                    // appended before.
                                    if (page == 1) {
                                        mData = books;
                                        mLoadPage = 1;
                                        mAdapter = new MyListViewAdapter(getApplicationContext(), mData);
                                        if (categoryLv != null) {
                                            categoryLv.setAdapter(mAdapter);
                                            categoryLv.onLoadmoreComplete();
                                        }
                                    } else {
                                        // Appends only if an adapter exists from an earlier page-1
                                        // load; an empty later page means the list has ended.
                                        if (books.size() != 0 && mAdapter != null) {
                                            mData.addAll(books);
                                            mLoadPage++;
                                            mAdapter.notifyDataSetChanged();
                                            //作用:当加载完数据后收回加载动画
                                            categoryLv.onLoadmoreComplete();
                                        } else if (books.size() == 0) {
                                            categoryLv.haveNoMore();
                                        }
                                    }
                                }
                                // Stops the refresh spinner whether or not the books list was
                                // null.
                                categoryRefreshLayout.setRefreshing(false);
                            } else {
                                // A null result stops both the spinner and the load-more
                                // indicator.
                                Toast.makeText(CategoryListActivity.this, "书籍列表为空", Toast.LENGTH_SHORT).show();
                                categoryRefreshLayout.setRefreshing(false);
                                categoryLv.onLoadmoreComplete();
                            }


                        }
                    });
        }

    }

    /**
     * Same paging rules as the book branch, applied to mNewsData and mNewsAdapter.
     */
    private void loadNewsList(String url, Map<String, String> paramsMap, final int page, final int size) {

        // Same parsing and error handling as the book request, with NewsBean and its list field.
        OkHttpUtils
                .post()
                .url(url)
                .params(paramsMap)
                .build()
                .execute(new Callback<NewsBean>() {
                    @Override
                    public NewsBean parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();
                        NewsBean newsBean = new Gson().fromJson(json, NewsBean.class);
                        return newsBean;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        Toast.makeText(CategoryListActivity.this, "网异常请检查网络", Toast.LENGTH_SHORT).show();
                        categoryRefreshLayout.setRefreshing(false);
                        categoryLv.onLoadmoreFailed();
                    }

                    @Override
                    public void onResponse(NewsBean newsBean) {
                        if (newsBean != null) {
                            List<NewsBean.ListBean> news = newsBean.list;
                            Log.i("categoryListActivity", "News onResponse  ---- page==>>" + page + " news==>>" + news);
                            if (news == null) {
                                Toast.makeText(CategoryListActivity.this, "新闻列表为空", Toast.LENGTH_SHORT).show();
                            } else {
                                // Replaces the news list and adapter and resets paging, the same
                                // as the book branch.
                                if (page == 1) {
                                    mNewsData = news;
                                    mLoadPage = 1;
                                    mNewsAdapter = new MyNewsListViewAdapter(getApplicationContext(), mNewsData);
                                    categoryLv.setAdapter(mNewsAdapter);
                                    categoryLv.onLoadmoreComplete();
                                } else {
                                    // Requires mNewsAdapter from an earlier page-1 load before
                                    // appending.
                                    if (news.size() != 0 && mNewsAdapter != null) {
                                        mNewsData.addAll(news);
                                        mLoadPage++;
                                        mNewsAdapter.notifyDataSetChanged();
                                        //作用:当加载完数据后收回加载动画
                                        categoryLv.onLoadmoreComplete();
                                    } else if (news.size() == 0) {
                                        // An empty later page marks the list as fully loaded.
                                        categoryLv.haveNoMore();
                                    }
                                }
                            }
                            // Stops the spinner whether or not the news list was null.
                            categoryRefreshLayout.setRefreshing(false);
                        } else {
                            Toast.makeText(CategoryListActivity.this, "新闻列表为空", Toast.LENGTH_SHORT).show();
                            categoryRefreshLayout.setRefreshing(false);
                            categoryLv.onLoadmoreComplete();
                        }

                    }
                });
    }

    /**
     * Bound to the back button by the view binder; closes this screen.
     */
    @OnClick(R.id.category_back_ib)
    public void onClick() {
        finish();
    }

    /**
     * 启动DetailActivity
     */
    private void startDetail(long bookID) {
        // Opens the book detail screen with the id passed under the key "bookID".
        Intent intent = new Intent(this, BookDetailActivity.class);
        intent.putExtra("bookID", bookID);
        startActivity(intent);
    }
    /**
     * Passes the news id under "newId" and the publish time string under "time".
     */
    private void startNewsDetail(int newsId,String time){
        Intent intent = new Intent(this, NewsDetailActivity.class);
        intent.putExtra("newId",newsId);
        intent.putExtra("time",time);
        startActivity(intent);
    }

}
