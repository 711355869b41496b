/*
 * Shows one paged book ranking, chosen by a type code, in a pull-up list inside a swipe-refresh
 * layout. When the view is created it reads the ranking's cached first page from shared
 * preferences and shows it; with no cache, it requests page 1 from the server. Pull-down reloads
 * page 1, pull-up asks for the page after mLoadPage, and a failed request shows a panel whose
 * click retries that page. Every request goes through loadDatas, whose callback replaces or
 * extends mData and moves mLoadPage, while its parse step writes page-1 JSON back to the cache.
 * Tapping a row opens that book's detail screen.
 */
package com.cyvidor.cjreader.fragment.rank;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.adapter.MyListViewAdapter;
import com.cyvidor.cjreader.bean.BookBean;
import com.cyvidor.cjreader.bean.BookListBean;
import com.cyvidor.cjreader.ui.book.BookDetailActivity;
import com.cyvidor.cjreader.utils.SharedPreUtil;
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

public class RankPageFragment extends Fragment {
    /**
     * Books per page asked of the server, sent as the size parameter.
     */
    private static final int mLoadSize = 10;
    /**
     * Last page merged into mData; pull-up asks for mLoadPage + 1, so after page 1 the next pull
     * requests page 2.
     */
    private int mLoadPage = 1;
    /**
     * Type codes are sent as the type parameter and also form the cache key, e.g. RANK_MAN gives
     * "rank1".
     */
    public static final int RANK_MAN = 1;   // 男生榜单
    public static final int RANK_WOMAN = 0; // 女生榜单
    public static final int RANK_PUBLISH = 2; // 出版榜单
    public static final int RANK_FINISH = 3; // 完本榜单

    @Bind(R.id.rank_lv)
    PullUpRefreshListView rankLv;
    @Bind(R.id.rank_refresh_layout)
    SwipeRefreshLayout rankRefreshLayout;
    @Bind(R.id.load_fail_rl)
    RelativeLayout loadFailRl;
    /**
     * Rows behind the adapter; readCache may set this to null, which load() takes to mean there is
     * no cache.
     */
    private List<BookBean> mData = new ArrayList<>();
    private MyListViewAdapter mAdapter;     // 适配器
    private int mRankType;  // 榜单类型
    private int mFailedPage = 1;    // the page whose request failed last, asked again on retry

    /**
     * 创建指定榜单类型的实例
     */
    public static RankPageFragment getInstance(int type) {
        // The type is also kept in the arguments Bundle, so a fragment the system re-creates on
        // its own gets it back in onCreateView.
        RankPageFragment fragment = new RankPageFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);

        // Also set directly, though onCreateView overwrites it from the arguments.
        fragment.mRankType = type;
        return fragment;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.rank_man_fragment, container, false);
        ButterKnife.bind(this, view);
        // Must be read before initView, because readCache builds its key from mRankType.
        mRankType = getArguments().getInt("type");

        // Reset so a re-created view starts paging from page 1 again.
        mLoadPage = 1;
        initView();
        // load relies on initView having already filled mData from the cache.
        load();
        initListener();
        return view;
    }

    private void load() {
        // Cached data is shown as is and no request goes out; fresh data arrives only when the
        // user pulls down to refresh.
        if(mData != null) {
            if (rankRefreshLayout != null)
            rankRefreshLayout.setRefreshing(false);

            mAdapter = new MyListViewAdapter(getContext(), mData);
            rankLv.setAdapter(mAdapter);
            Log.i("loadLocalDatas", "本地加载数据");
        }else {
            // With no cache, page 1 is fetched; initView has already started the spinner for it.
            loadDatas(mLoadPage, mLoadSize, mRankType);
        }
    }

    private void initView() {
        // 先读缓存，没有缓存时显示刷新动画
        mData = readCache();
        if (mData == null) {
            // Posted rather than called at once, so the spinner is turned on after the view has
            // been laid out.
            rankRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    rankRefreshLayout.setRefreshing(true);
                }
            });
        }

        rankRefreshLayout.setColorSchemeResources(R.color.light_red);
    }

    private void initListener() {
        rankRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新重新加载第一页
                rankRefreshLayout.setRefreshing(true);
                loadDatas(1, mLoadSize, mRankType);
            }
        });

        // 上拉加载
        rankLv.setOnPullUpRefreshCallBack(new PullUpRefreshListView.OnPullUpRefreshCallBack() {
            @Override
            public void onLoadMore() {
                Log.i("onLoadMore", "上拉加载");
                // mLoadPage itself only moves in onResponse, so a failed or empty load leaves it
                // as it was and the next pull asks for the same page again.
                int page = mLoadPage + 1;

                rankLv.onLoadmoreing();
                loadDatas(page, mLoadSize, mRankType);
            }
        });

        // item点击监听
        rankLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores a position past the end of the data, or any tap while mData is null.
                if(mData != null && mData.size() > position) {
                    long bookID = mData.get(position).bookID;
                    startDetail(bookID);
                }
            }
        });
    }

    /**
     * 从网络加载数据
     */
    private void loadDatas(final int page, int size, int type) {
        String url = "https://www.reader.example/interface/MobInterface/AppContent.php?act=RankList";

        Map<String, String> paramsMap = new HashMap<>();
        // All three values are sent as decimal strings, e.g. page 2 becomes "2".
        paramsMap.put("page", page + "");
        paramsMap.put("size", size + "");
        paramsMap.put("type", type + "");


        OkHttpUtils
                .post()
                .url(url)
                .params(paramsMap)
                .build()
                .execute(new Callback<BookListBean>() {
                    @Override
                    public BookListBean parseNetworkResponse(Response response) throws Exception {
                        // The body is read once as text so the same string can be both parsed and
                        // cached.
                        String json = response.body().string();

                        BookListBean bookListBean = new Gson().fromJson(json, BookListBean.class);

                        // Only page 1 is cached, and only once it has parsed, so the cache holds
                        // at most mLoadSize (10) books per ranking.
                        if (page == 1)
                            writeCache(json);

                        return bookListBean;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        if (rankRefreshLayout != null)
                            rankRefreshLayout.setRefreshing(false);

                        // Whatever page failed, the failure panel is shown, the pull-up footer is
                        // told the load failed, and the page is kept for onClick's retry.
                        loadFailRl.setVisibility(View.VISIBLE);
                        rankLv.onLoadmoreFailed();
                        mFailedPage = page;
                    }

                    @Override
                    public void onResponse(BookListBean response) {
                        if (response != null) {
                            List<BookBean> list = response.books;
                            if (list == null) {
                                Toast.makeText(getContext(), "书籍列表为空", Toast.LENGTH_SHORT).show();
                            } else if (page == 1) {    // 加载第一页初始界面
                                // Page 1 replaces the whole list, gets a new adapter and resets
                                // paging, whether it came from the first load, a pull-down or a
                                // retry.
                                mData = list;
                                mLoadPage = 1;
                                mAdapter = new MyListViewAdapter(getContext(), mData);
                                rankLv.setAdapter(mAdapter);
                                Log.i("rankfragment", "已刷新");
                            } else if (list.size() == 0 || mAdapter == null) {    // 加载完成 或者 没有界面
                                if (list.size() == 0) {
                                    rankLv.haveNoMore();
                                }
                            } else {    // 正常加载数据
                                // Example: with mLoadPage 2 and 20 rows, a 10-book page 3 makes 30
                                // rows and sets mLoadPage to 3.
                                mData.addAll(list);
                                mLoadPage++;
                                mAdapter.notifyDataSetChanged(); // 数据集变化后,通知adapter

                                rankLv.onLoadmoreComplete();
                            }
                        } else {
                            Toast.makeText(getContext(), "书籍列表为空", Toast.LENGTH_SHORT).show();
                        }
                        // The spinner is stopped after every response, whichever branch ran.
                        if (rankRefreshLayout != null)
                            rankRefreshLayout.setRefreshing(false);
                    }
                });
    }

    /**
     * 写缓存
     */
    private void writeCache(String json) {

        // One key per ranking type, e.g. RANK_PUBLISH gives "rank2", so the rankings don't
        // overwrite each other's cache.
        String rank = "rank" + mRankType;
        Log.i("writeCache", "rank" + rank);
        SharedPreUtil.writeData(getContext(), rank, json);
    }

    /**
     * 读取缓存
     */
    private List<BookBean> readCache() {
        String rank = "rank" + mRankType;
        String json = SharedPreUtil.readData(getContext(), rank);

        // 对于第一次进入的用户 没有缓存即返回null
        Log.i("readCache", "rank" + json);

        // An empty stored string counts as no cache, and so does JSON that parses to null; both
        // cases return null.
        if (!json.equals("")) {
            BookListBean bookListBean = new Gson().fromJson(json, BookListBean.class);
            if (bookListBean != null)
                return bookListBean.books;
        }
        return null;
    }

    /**
     * 启动书籍详情Activity
     * @param bookID  书籍ID
     */
    private void startDetail(long bookID) {
        Intent intent = new Intent(getContext(), BookDetailActivity.class);
        intent.putExtra("bookID", bookID);
        startActivity(intent);
    }

    /**
     * The ViewBinder attaches this to the failure panel's click.
     */
    @OnClick(R.id.load_fail_rl)
    public void onClick() {
        // The retry runs inside the posted Runnable, so the spinner and the request start together
        // after the panel is hidden below.
        rankRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                rankRefreshLayout.setRefreshing(true);
                loadDatas(mFailedPage, mLoadSize, mRankType);
            }
        });
        loadFailRl.setVisibility(View.GONE);
    }
}
