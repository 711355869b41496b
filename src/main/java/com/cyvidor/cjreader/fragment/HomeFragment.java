/*
 * Shows the home bookstore page. On view creation it first tries a cached JSON copy of the
 * bookstore data, then either fills the sections from that copy or fetches fresh data from the
 * server. A successful fetch stores the bean and rebuilds every section frame through holder
 * objects. A failed fetch swaps the loading overlay for a tappable fail overlay that retries.
 * Callbacks can arrive after onDestroyView has unbound the views, so they check the bound fields
 * for null first.
 */
package com.cyvidor.cjreader.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.BookStoreBean;
import com.cyvidor.cjreader.callback.MyBookStoreCallBack;
import com.cyvidor.cjreader.conf.Contants;
import com.cyvidor.cjreader.ui.home.CategoryHolder;
import com.cyvidor.cjreader.ui.home.HeadHolder;
import com.cyvidor.cjreader.ui.home.HotGuessHolder;
import com.cyvidor.cjreader.ui.home.ManHolder;
import com.cyvidor.cjreader.utils.DateUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;

import okhttp3.Call;

public class HomeFragment extends Fragment {

    @Bind(R.id.home_head_fl)
    FrameLayout homeHeadFl;
    @Bind(R.id.home_categray_fl)
    FrameLayout homeCategrayFl;
    @Bind(R.id.home_hot_fl)
    FrameLayout homeHotFl;
    @Bind(R.id.home_guess_fl)
    FrameLayout homeGuessFl;
    @Bind(R.id.home_man_fl)
    FrameLayout homeManFl;
    @Bind(R.id.home_woman_fl)
    FrameLayout homeWomanFl;
    @Bind(R.id.home_publish_fl)
    FrameLayout homePublishFl;
    @Bind(R.id.home_refreshLayout)
    SwipeRefreshLayout homeRefreshLayout;
    @Bind(R.id.load_fail_rl)
    RelativeLayout loadFailRl;
    @Bind(R.id.loading_rl)
    RelativeLayout loadingRl;

    /**
     * Null until the cache or a fetch supplies data; initHolder reads every section's list from
     * it, so it must be set before initHolder runs.
     */
    private BookStoreBean mBookStoreBean;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // Binding must come before initView, which uses homeRefreshLayout at once, and initView
        // must come before loadDatas, which decides between cache and network by whether
        // mBookStoreBean is set.
        ButterKnife.bind(this, view);
        initView();
        loadDatas();
        return view;
    }

    private void initView() {
        // Null when the cache file is missing, older than the cache time, or unreadable; in that
        // case the spinner is shown while loadDatas fetches.
        mBookStoreBean = loadLocalDatas();
        if (mBookStoreBean == null) {
            // Posted rather than called directly so the spinner starts after the layout is
            // attached; the null check covers an unbind that happens before the runnable runs.
            homeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (homeRefreshLayout != null) {
                        homeRefreshLayout.setRefreshing(true);
                    }
                }
            });
        }
        homeRefreshLayout.setColorSchemeResources(R.color.light_red);
        homeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                homeRefreshLayout.setRefreshing(true);
                // A pull always goes to the network, even when the cached data is still fresh.
                loadInterDatas();
            }
        });


    }

    private void loadInterDatas() {
        String url = "https://www.reader.example/interface/MobInterface/AppContent.php?act=AppIndex";
        // MyBookStoreCallBack delivers the response already converted to a BookStoreBean, so
        // onResponse only has to decide between a null and a usable bean.
        OkHttpUtils.post().url(url).build().execute(new MyBookStoreCallBack(getContext()) {
            @Override
            public void onError(Call call, Exception e) {
                if (homeRefreshLayout != null) {
                    homeRefreshLayout.setRefreshing(false);
                }
                // On failure the loading overlay gives way to load_fail_rl, which is clickable and
                // retries through onClick.
                if (loadingRl != null && loadFailRl != null) {
                    loadingRl.setVisibility(View.GONE);
                    loadFailRl.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onResponse(BookStoreBean bookStoreBean) {
                // A null bean leaves the previous data, sections and overlays as they were and
                // only shows a toast.
                if (bookStoreBean != null) {
                    //加载成功
                    mBookStoreBean = bookStoreBean;
                    //设置数据
                    initHolder();

                    if (loadingRl != null && loadFailRl != null) {
                        loadFailRl.setVisibility(View.GONE);
                        loadingRl.setVisibility(View.GONE);
                    }
                } else {
                    Toast.makeText(getContext(), "数据加载有误", Toast.LENGTH_SHORT).show();
                }
                // Stops the spinner both now and on a posted runnable. initView's posted start may
                // not have run yet, and the posted stop runs after it, so it cannot leave the
                // spinner spinning.
                if (homeRefreshLayout != null) {
                    homeRefreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            homeRefreshLayout.setRefreshing(false);
                        }
                    });

                    homeRefreshLayout.setRefreshing(false);
                }

            }
        });

    }

    private void initHolder() {
        // Unbound: the view is gone, and the context may be too.
        if (homeHeadFl == null) {
            return;
        }
        // Holders map to frames in order: indexRank01 to head, news to category, 02 hot, 03 guess,
        // 04 and 05 man, 06 and 07 woman, 08 and 09 publish. Only HeadHolder receives this
        // fragment.
        HeadHolder headHolder = new HeadHolder(getContext(), mBookStoreBean.indexRank01, this);
        CategoryHolder categoryHolder = new CategoryHolder(getActivity(), mBookStoreBean.news);
        HotGuessHolder hotHolder = new HotGuessHolder(getContext(), mBookStoreBean.indexRank02);
        HotGuessHolder guessHolder = new HotGuessHolder(getContext(), mBookStoreBean.indexRank03);
        ManHolder manHolder = new ManHolder(getContext(), mBookStoreBean.indexRank04, mBookStoreBean.indexRank05);
        ManHolder womanHolder = new ManHolder(getContext(), mBookStoreBean.indexRank06, mBookStoreBean.indexRank07);
        ManHolder publishHolder = new ManHolder(getContext(), mBookStoreBean.indexRank08, mBookStoreBean.indexRank09);

        if (homeHeadFl != null && homeCategrayFl != null && homeGuessFl != null && homeManFl != null && homeWomanFl != null && homePublishFl != null) {
            // Each frame is cleared before its new view is added, so a refresh replaces the
            // sections instead of stacking a second copy; the string key picks the holder's
            // section variant.
            homeHeadFl.removeAllViews();
            homeHeadFl.addView(headHolder.getView());
            homeCategrayFl.removeAllViews();
            homeCategrayFl.addView(categoryHolder.getView());
            homeHotFl.removeAllViews();
            homeHotFl.addView(hotHolder.getView("hotBook"));
            homeGuessFl.removeAllViews();
            homeGuessFl.addView(guessHolder.getView("guessBook"));
            homeManFl.removeAllViews();
            homeManFl.addView(manHolder.getView("man"));
            homeWomanFl.removeAllViews();
            homeWomanFl.addView(womanHolder.getView("woman"));
            homePublishFl.removeAllViews();
            homePublishFl.addView(publishHolder.getView("publish"));
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding here nulls the bound fields, which later callbacks and runnables test before
        // touching views.
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.load_fail_rl)
    public void onClick() {
        // Reachable only through the bound fail overlay, so the fields are non-null here. It
        // starts the spinner, starts the fetch, and shows the loading overlay in place of the fail
        // overlay.
        homeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                homeRefreshLayout.setRefreshing(true);
            }
        });
        loadInterDatas();
        loadFailRl.setVisibility(View.GONE);
        loadingRl.setVisibility(View.VISIBLE);
    }

    private void loadDatas() {
        // On a cache hit no request is made; the sections are built straight from the cached bean.
        if (mBookStoreBean != null) {
            if (loadFailRl != null) {
                loadFailRl.setVisibility(View.GONE);
            }
            if (homeRefreshLayout != null) {
                homeRefreshLayout.setRefreshing(false);
            }
            initHolder();
        } else {
            loadInterDatas();
        }
    }


    //加载本地缓存数据
    private BookStoreBean loadLocalDatas() {
        // readFile returns null for a stale or unreadable cache, and Gson's fromJson returns null
        // for null input, so either case yields a null bean.
        BookStoreBean homeCache = null;
        if (new File(getFileName()).exists()) {
            String json = readFile(getFileName());
            Gson gson = new Gson();
            homeCache = gson.fromJson(json, BookStoreBean.class);
        }
        return homeCache;
    }

    //获取缓存文件名
    private String getFileName() {
        String path = getContext().getFilesDir().getAbsolutePath();
        // The cache lives in the app's private files directory under a fixed name.
        return path + "/HomeCache";
    }

    //在缓存文件中读取缓存数据，第一行为保存时间，第二行为json
    private String readFile(String fileName) {
        String jsonStr = null;
        // saveTime stays 0 when reading fails early, so a failure never counts as stale; jsonStr
        // is still null in that case.
        long saveTime = 0;
        try {
            FileInputStream fis = new FileInputStream(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "utf-8"));
            String time = reader.readLine();
            long currentTime = System.currentTimeMillis();
            long lastSaveTime = DateUtils.stringToLong(time);
            // Age in milliseconds: a file stamped 360000 ms before now gives saveTime 360000,
            // which is then compared against Contants.CACHE_TIME.
            saveTime = currentTime - lastSaveTime;
            jsonStr = reader.readLine();

            reader.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        //缓存超过5分钟视为过期
        if (saveTime > Contants.CACHE_TIME) {
            jsonStr = null;
        }

        return jsonStr;
    }

    /**
     * Enables or disables the pull-to-refresh gesture; does nothing while the view is unbound.
     */
    public void setRefreshState(boolean isNeed) {
        if (homeRefreshLayout != null) {
            if (isNeed) {
                homeRefreshLayout.setEnabled(true);
            } else {
                homeRefreshLayout.setEnabled(false);
            }
        }

    }
}
