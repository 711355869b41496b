/*
 * Shows the book store tab: four category grids (women's, men's, and finished titles for each) and
 * a grid of published books, each filled by its own network request. onCreateView inflates the
 * layout and binds views. It then records the four channel labels and their underline holders in
 * matching order and starts loading. loadData sends five POST requests, and each parses JSON with
 * Gson and fills its grid with an adapter. Only the published-books request hides the loading and
 * failure panels and stops the pull-to-refresh spinner. Tapping a channel label highlights it and
 * shows its holder; tapping a grid item opens a category list or a book detail screen.
 */
package com.cyvidor.cjreader.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.adapter.BookShelfAdapter;
import com.cyvidor.cjreader.adapter.StoreCateAapter;
import com.cyvidor.cjreader.bean.BookBean;
import com.cyvidor.cjreader.bean.BookListBean;
import com.cyvidor.cjreader.bean.StoreCateBean;
import com.cyvidor.cjreader.ui.CategoryListActivity;
import com.cyvidor.cjreader.ui.book.BookDetailActivity;
import com.cyvidor.cjreader.utils.ToastUtils;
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
 * 书城
 */
public class StoreFragment extends Fragment {


    @Bind(R.id.store_sv)
    ScrollView storeSv;
    @Bind(R.id.store_srl)
    SwipeRefreshLayout storeSrl;
    @Bind(R.id.store_woman_ll)
    LinearLayout storeWomanLl;//女生频道
    @Bind(R.id.store_man_ll)
    LinearLayout storeManLl;//男生频道
    @Bind(R.id.store_finish_ll)
    LinearLayout storeFinishLl;//完本精选
    @Bind(R.id.store_publish_ll)
    LinearLayout storePublishLl;//出版精选
    /**
     * Each holder layout is shown only under the currently selected channel label; choseChannel
     * hides all four before showing one.
     */
    @Bind(R.id.holder_woman_ll)
    LinearLayout holderWomanLl;
    @Bind(R.id.store_woman_gv)
    GridView storeWomanGv;
    @Bind(R.id.holder_man_ll)
    LinearLayout holderManLl;
    @Bind(R.id.store_man_gv)
    GridView storeManGv;
    @Bind(R.id.holder_finish_ll)
    LinearLayout holderFinishLl;
    @Bind(R.id.store_finishw_gv)
    GridView storeFinishwGv;
    @Bind(R.id.store_finishm_gv)
    GridView storeFinishmGv;
    @Bind(R.id.holder_publish_ll)
    LinearLayout holderPublishLl;
    @Bind(R.id.store_publish_gv)
    GridView storePublishGv;
    @Bind(R.id.load_fail_rl)
    RelativeLayout loadFailRl;
    @Bind(R.id.loading_rl)
    RelativeLayout loadingRl;

    /**
     * The order here is the index used by choseChannel: 0 women, 1 men, 2 finished, 3 published.
     */
    List<LinearLayout> lls = new ArrayList<>();

    /**
     * Kept in the same order as lls, so index i picks a label and the holder that belongs to it.
     */
    List<LinearLayout> llHolders = new ArrayList<>();

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_store, container, false);
        // Binding has to happen before initView and initListener, because both read the bound
        // fields.
        ButterKnife.bind(this, view);
        initView();
        initListener();
        return view;
    }

    private void initListener() {
        // Each category grid's adapter holds StoreCateBean.ListBean items, so the position is cast
        // back to that bean to read its class code and name.
        storeWomanGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StoreCateBean.ListBean listBean = (StoreCateBean.ListBean)
                        storeWomanGv.getAdapter().getItem(i);
                Intent intent = new Intent(getContext(),
                        CategoryListActivity.class);
                // The channel constant is fixed per grid: the women's grid always sends
                // WOMAN_CHANNEL whatever sub-category is tapped.
                intent.putExtra("category", CategoryListActivity.WOMAN_CHANNEL);//女生频道
                intent.putExtra("class", listBean.classCode);//子分类ID
                intent.putExtra("className", listBean.className);
                getContext().startActivity(intent);
            }
        });
        storeManGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StoreCateBean.ListBean listBean = (StoreCateBean.ListBean)
                        storeManGv.getAdapter().getItem(i);
                Intent intent = new Intent(getContext(),
                        CategoryListActivity.class);
                intent.putExtra("category", CategoryListActivity.MAN_CHANNEL);//男生频道
                intent.putExtra("class", listBean.classCode);//子分类ID
                intent.putExtra("className", listBean.className);
                getContext().startActivity(intent);
            }
        });
        storeFinishwGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StoreCateBean.ListBean listBean = (StoreCateBean.ListBean)
                        storeFinishwGv.getAdapter().getItem(i);
                Intent intent = new Intent(getContext(),
                        CategoryListActivity.class);
                // Same as the women's grid above, plus a finish flag of 1, so the list screen can
                // limit itself to finished titles.
                intent.putExtra("category", CategoryListActivity.WOMAN_CHANNEL);//女生频道
                intent.putExtra("class", listBean.classCode);//子分类ID
                intent.putExtra("className", listBean.className);
                intent.putExtra("finish", 1);//完结
                getContext().startActivity(intent);
            }
        });
        storeFinishmGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                StoreCateBean.ListBean listBean = (StoreCateBean.ListBean)
                        storeFinishmGv.getAdapter().getItem(i);
                Intent intent = new Intent(getContext(),
                        CategoryListActivity.class);
                // The men's finished grid sends MAN_CHANNEL, matching the channel 1 it was loaded
                // with in loadData.
                intent.putExtra("category", CategoryListActivity.MAN_CHANNEL);//男生频道
                intent.putExtra("class", listBean.classCode);//子分类ID
                intent.putExtra("className", listBean.className);
                intent.putExtra("finish", 1);//完结
                getContext().startActivity(intent);
            }
        });
        storePublishGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The published grid uses a BookShelfAdapter over BookBean items, so a tap opens
                // the detail screen by book id instead of a category list.
                BookBean bookBean = (BookBean) storePublishGv.getAdapter().getItem(i);
                long bookID = bookBean.bookID;//点击的书的ID
                Intent intent = new Intent(getContext(),
                        BookDetailActivity.class);
                intent.putExtra("bookID", bookID);
                getContext().startActivity(intent);
            }
        });
        storeSrl.setColorSchemeResources(R.color.light_red);
        //下拉刷新
        storeSrl.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
    }

    private void initView() {
        //获取label
        lls.clear();
        // Fills the lists once per view creation; clearing first keeps them at exactly four
        // entries when the view is recreated.
        lls.add(storeWomanLl);
        lls.add(storeManLl);
        lls.add(storeFinishLl);
        lls.add(storePublishLl);
        //获取分割线
        llHolders.clear();
        llHolders.add(holderWomanLl);
        llHolders.add(holderManLl);
        llHolders.add(holderFinishLl);
        llHolders.add(holderPublishLl);
        //请求并显示数据
        loadData();
    }

    /**
     * 加载请求数据
     */
    private void loadData() {
        // The first argument is the channel (0 women, 1 men) and the second is the finish flag, so
        // the four calls cover each channel with finish 0 and with finish 1.
        loadDatas(0, 0, storeWomanGv);
        loadDatas(1, 0, storeManGv);
        loadDatas(0, 1, storeFinishwGv);
        loadDatas(1, 1, storeFinishmGv);
        // This overload has no grid argument; it always fills storePublishGv and asks for page 1
        // with 12 books.
        loadDatas(1, 12);//第1页，每页12本
    }


    //----以下为各项具体实现内容---//
    //分类Gridview
    private void loadDatas(int channel, int finish, final
    GridView gridView) {
        // Parameters go as strings; for example channel 1 and finish 1 send "1" and "1" for the
        // men's finished grid.
        Map<String, String> params = new HashMap<>();
        params.put("channel", "" + channel);//频道
        params.put("finish", "" + finish);//是否完结
        OkHttpUtils.post().url("https://www.bookstore.example/interface/MobInterface/index.php?c=store&a=info")
                .params(params)
                .build().execute(new Callback<StoreCateBean>() {

            @Override
            public StoreCateBean parseNetworkResponse(Response response)
                    throws Exception {
                // The body is read whole as a string and mapped onto StoreCateBean; a malformed
                // body throws here and reaches onError instead of onResponse.
                String json = response.body().string();
                StoreCateBean cateBean = new Gson().fromJson(json,
                        StoreCateBean.class);
                return cateBean;
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showText(getContext(), "书籍异常");
            }

            @Override
            public void onResponse(StoreCateBean response) {
                // A code of 0 counts as success; any other code, or a null bean, shows the same
                // toast as a network error.
                if (response != null && response.code == 0) {
                    List<StoreCateBean.ListBean> list = response.list;
                    StoreCateAapter accountStoreAdapter = new
                            StoreCateAapter(getContext(), list);
                    // gridView is the grid passed in by the caller and held by this callback, not
                    // a field, so unbinding the fragment does not null it.
                    gridView.setAdapter(accountStoreAdapter);
                } else {
                    ToastUtils.showText(getContext(), "书籍异常");
                }

            }

        });
    }

    /**
     * 出版书籍显示
     */
    private void loadDatas(int page, int size) {
        String url = "https://www.bookstore.example/interface/MobInterface/index.php?c=store&a=bookList";
        Map<String, String> paramsMap = new HashMap<>();
        // The channel is fixed at 2 for published books, unlike the category requests that take it
        // as a parameter.
        paramsMap.put("channel", "2");
        paramsMap.put("page", page + "");
        paramsMap.put("size", size + "");
        Log.i("storeFragment", "url==>>" + url);
        OkHttpUtils.post().url(url).params(paramsMap).build().execute(new Callback<BookListBean>() {

            @Override
            public BookListBean parseNetworkResponse(Response response)
                    throws Exception {
                String json = response.body().string();
                BookListBean bookList = new Gson().fromJson(json, BookListBean.class);
                return bookList;
            }

            @Override
            public void onError(Call call, Exception e) {
                // These fields are null once onDestroyView has unbound the views, so a late
                // response skips the panel changes instead of touching released views.
                if (loadingRl != null && loadFailRl != null) {
                    loadingRl.setVisibility(View.GONE);
                    loadFailRl.setVisibility(View.VISIBLE);
                }
                if (storeSrl != null) {
                    storeSrl.setRefreshing(false);
                }
            }

            @Override
            public void onResponse(BookListBean bookList) {
                // A null result leaves the old adapter in place and only shows a toast; the
                // loading panel is still hidden below.
                if (bookList != null) {
                    //布局显示
                    BookShelfAdapter bookShelfAdapter = new BookShelfAdapter(getContext(),
                            bookList.books, true);
                    if (storePublishGv != null) {
                        storePublishGv.setAdapter(bookShelfAdapter);
                    }
                } else {
                    ToastUtils.showText(getContext(), "数据异常");
                }
                // On any response, success or not, both panels are hidden, so the grids become
                // visible.
                if (loadingRl != null && loadFailRl != null) {
                    loadFailRl.setVisibility(View.GONE);
                    loadingRl.setVisibility(View.GONE);
                }
                if (storeSrl != null) {
                    storeSrl.setRefreshing(false);
                }
            }

        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the view fields; requests still in flight may finish later and rely on
        // the null checks in their callbacks.
        ButterKnife.unbind(this);
    }

    @OnClick({R.id.store_woman_ll, R.id.store_man_ll,
            R.id.store_finish_ll, R.id.store_publish_ll,
            R.id.more_publish, R.id.load_fail_rl})
    public void onViewClicked(View view) {
        // The ids match the six views the binder attached click listeners to; any other id does
        // nothing.
        switch (view.getId()) {
            case R.id.store_woman_ll:
                //点击从lls中获取相应的label模块：传入数据0~3
                choseChannel(0);
                break;
            case R.id.store_man_ll:
                choseChannel(1);
                break;
            case R.id.store_finish_ll:
                choseChannel(2);
                break;
            case R.id.store_publish_ll:
                choseChannel(3);
                break;
            // Opens the category list with PUBLISH_CHANNEL and no sub-category extras, unlike the
            // grid taps.
            case R.id.more_publish:
                //更多出版图书
                Intent intent = new Intent(getContext(),
                        CategoryListActivity.class);
                intent.putExtra("category", CategoryListActivity.PUBLISH_CHANNEL);
                getContext().startActivity(intent);
                break;
            // A retry sets the spinner, reloads all five requests and swaps the failure panel for
            // the loading panel; the publish callback later hides both panels again.
            case R.id.load_fail_rl:
                //开始slideRefresh
                storeSrl.setRefreshing(true);
                //重载数据
                loadData();
                loadFailRl.setVisibility(View.GONE);
                loadingRl.setVisibility(View.VISIBLE);
                break;
        }
    }

    //选频道
    public void choseChannel(int cate) {
        //resetSelectedView
        if (storeWomanLl != null
                && storeManLl != null
                && storeFinishLl != null
                && storePublishLl != null) {
            // Clears all four labels first, so only one label is selected once the method ends.
            storeWomanLl.setSelected(false);
            storeManLl.setSelected(false);
            storeFinishLl.setSelected(false);
            storePublishLl.setSelected(false);
        }
        //直接使分割线消失
        holderWomanLl.setVisibility(View.GONE);
        holderManLl.setVisibility(View.GONE);
        holderFinishLl.setVisibility(View.GONE);
        holderPublishLl.setVisibility(View.GONE);
        // Scrolls the outer ScrollView back to the top before marking the chosen label.
        storeSv.smoothScrollTo(0, 0);//回归原点
        // cate must be 0 to 3; for example cate 2 selects storeFinishLl and shows holderFinishLl,
        // and a larger value throws IndexOutOfBoundsException from the list.
        lls.get(cate).setSelected(true);
        llHolders.get(cate).setVisibility(View.VISIBLE);//分割线显示
    }
}
