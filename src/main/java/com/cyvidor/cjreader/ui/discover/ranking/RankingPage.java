/*
 * Shows five book-ranking tabs with paged lists, loading the tab names and rank codes first and
 * then the selected tab's items. getRequestRankingCategory fetches the categories, labels the tabs
 * and loads the first page. selectMenu switches tabs and fetches only when that tab's list is
 * still empty, and the list's bottom callback fetches further pages. Each tab keeps its own list,
 * page counter and has-more flag in parallel five-slot fields, and the single adapter is pointed
 * at whichever tab's list is selected. The root view is built once and reused when the fragment's
 * view is recreated.
 */
package com.cyvidor.cjreader.ui.discover.ranking;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidor.cjreader.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.StringRequest;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.IntentActivity;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.model.protocol.RankingCategory;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseFragment;
import com.cyvidor.cjreader.sdk.view.DropDownListView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class RankingPage extends BaseFragment implements View.OnClickListener{
    private View mRootView;
    private View mResponseView;
    private View mNetErrorView;
    /**
     * Tab labels in menu order; index i pairs with slot i of mHasMore, mPages and mList and with
     * rankInfo[i] of the category response.
     */
    private TextView[] mTvMenu = new TextView[5];
    private DropDownListView mListView;

    private RankingCategory mRankingCategory;
    private int mMenuSelected = 0;

    private static final int LIMIT = 15;
    private boolean mHasMore[];
    /**
     * Last page requested per tab, starting at 0, so the first request asks for page 1.
     */
    private int mPages[];
    private List<List<RankingItem>> mList;

    private RankListAdapter mAdapterList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view and all tab state are created only on the first call; later calls reuse them
        // and only reapply the menu argument.
        if (mRootView == null){
            mRootView = inflater.inflate(R.layout.ranking, container, false);
            initData();
            initView(mRootView);
            getRequestRankingCategory();
        }
        setData();

        // The cached root may still be attached to the container from a previous call, and a view
        // that already has a parent cannot be attached to another.
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if(parent != null){
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void setData(){
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The argument is used directly as the tab index, defaulting to the first tab.
            int menu = bundle.getInt("menu", 0);
            DebugLog.d("menu:" + menu);
            selectMenu(menu);
        }
    }

    private void initData(){
        mHasMore = new boolean[5];
        mPages = new int[5];
        // The five list objects created here are only ever appended to and never replaced. Because
        // the adapter holds a reference rather than a copy, it sees new items after
        // notifyDataSetChanged.
        mList = new ArrayList<List<RankingItem>>();
        for (int i = 0; i < 5; i++) {
            mHasMore[i] = true;
            mPages[i] = 0;
            List<RankingItem> list = new ArrayList<RankingItem>();
            mList.add(list);
        }
    }

    private void initView(View v){
        v.findViewById(R.id.top_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doBackClick();
            }
        });
        ((TextView)v.findViewById(R.id.top_title_tv)).setText(R.string.discover_ranking);

        mResponseView = v.findViewById(R.id.response_view);
        mResponseView.setVisibility(View.INVISIBLE);

        mNetErrorView = v.findViewById(R.id.common_retry_layout);
        mNetErrorView.findViewById(R.id.common_retry_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry restarts from the category request, since tab labels and rank codes are
                // needed before any list can load.
                mNetErrorView.setVisibility(View.INVISIBLE);
                getRequestRankingCategory();
            }
        });

        int id[] = new int[]{R.id.menu_rank0, R.id.menu_rank1, R.id.menu_rank2, R.id.menu_rank3, R.id.menu_rank4};
        for (int i = 0; i < id.length; i++) {
            mTvMenu[i] = (TextView)v.findViewById(id[i]);
            mTvMenu[i].setOnClickListener(this);
        }
        // mMenuSelected is still 0 here, so the adapter starts on the first tab's list.
        mAdapterList = new RankListAdapter(getActivity(), mList.get(mMenuSelected), getImageLoader());

        mListView = (DropDownListView)v.findViewById(R.id.ranking_listivew);
        mListView.setAdapter(mAdapterList);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                RankingItem rankingItem = (RankingItem) parent.getAdapter().getItem(position);
                IntentActivity.startBookDetailActivity(getActivity(), rankingItem.bookID, rankingItem.bookName);
            }
        });
        // Reaching the list bottom requests the next page for the shown tab; getRequestRankingList
        // ignores the request once that tab has no more items.
        mListView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DebugLog.d("onBottom");
                getRequestRankingList();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menu_rank0:
                selectMenu(0);
                break;
            case R.id.menu_rank1:
                selectMenu(1);
                break;
            case R.id.menu_rank2:
                selectMenu(2);
                break;
            case R.id.menu_rank3:
                selectMenu(3);
                break;
            case R.id.menu_rank4:
                selectMenu(4);
                break;
        }
    }

    /**
     * Deselects the old tab before changing the index, so only the new tab stays highlighted.
     */
    private void selectMenu(int index){
        mTvMenu[mMenuSelected].setSelected(false);

        mMenuSelected = index;
        mTvMenu[mMenuSelected].setSelected(true);

        mAdapterList.setListData(mList.get(mMenuSelected));
        mListView.setHasMore(mHasMore[mMenuSelected]);
        // Before the categories arrive there are no rank codes, so only the UI switches, and the
        // category response later loads whichever tab is selected. A tab that already holds items
        // is shown from memory without a request.
        if (mRankingCategory != null && mList.get(mMenuSelected).size() == 0) {
            getRequestRankingList();
        }
    }

    private void updateMenuUI(){
        for (int i = 0; i < 5; i++) {
            // Requires rankInfo to hold at least five entries; tab i takes the name of entry i.
            mTvMenu[i].setText(mRankingCategory.rankInfo[i].rankName);
            if (mMenuSelected == i) {
                mTvMenu[i].setSelected(true);
            }else {
                mTvMenu[i].setSelected(false);
            }
        }
    }

    private void getRequestRankingCategory() {
        String url = UrlHelper.rankingsCategory();

        RequestQueue mQueue = getRequestQueue();
        StringRequest GsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // After parsing, the code labels the tabs, hides the error view and loads
                        // the list for the current tab. This also covers a tab chosen through the
                        // menu argument before this response arrived.
                        mRankingCategory = AppData.getGson().fromJson(response, RankingCategory.class);
                        updateMenuUI();
                        mNetErrorView.setVisibility(View.GONE);
                        mResponseView.setVisibility(View.VISIBLE);
                        getRequestRankingList();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.d(error.toString());
                // On failure the content is hidden and the retry layout is shown; its button
                // repeats this request.
                mResponseView.setVisibility(View.GONE);
                mNetErrorView.setVisibility(View.VISIBLE);
            }
        });
        mQueue.add(GsonRequest);
    }

    private void getRequestRankingList() {
        final int selected = mMenuSelected; //防止响应时，mMenuSelected已经改变。
        // The page counter is advanced before sending, so a tab at page 2 requests page 3 with
        // limit 15. The error listener steps the counter back so the same page is asked for again.
        if (mHasMore[selected] == true) {
            mPages[selected]++;
        }else{
            return;
        }

        // mMenuSelected still equals selected at this point; the callbacks below use selected.
        String url = UrlHelper.rankingsList(mRankingCategory.rankInfo[mMenuSelected].rankCode, mPages[mMenuSelected], LIMIT);
        DebugLog.d(url);
        RequestQueue mQueue = getRequestQueue();
        StringRequest GsonRequest = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            Type type = new TypeToken<List<RankingItem>>() {
                            }.getType();
                            List<RankingItem> list = AppData.getGson().fromJson(response, type);
                            if (list != null && list.size() > 0) {
                                for (RankingItem item : list) {
                                    item.brief = URLDecoder.decode(item.brief); //后台数据解码！
                                }
                                // Items go to the tab that made the request even if the user has
                                // switched away since. The adapter is refreshed only when that tab
                                // is still shown; otherwise the items appear when selectMenu binds
                                // that tab's list again.
                                mList.get(selected).addAll(list);

                                if (selected == mMenuSelected) {
                                    mAdapterList.notifyDataSetChanged();
                                }else{
                                    DebugLog.d("selected is changed");
                                }
                            }else{
                                // An empty or null page marks the tab as exhausted, so later
                                // bottom events and tab switches send no further requests for it.
                                showToast("已经没有更多书籍了", Toast.LENGTH_SHORT);
                                mHasMore[selected] = false;
                                if (selected == mMenuSelected) {
                                    mListView.setHasMore(false);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (response != null) {
                                DebugLog.d("response error:" + response);
                            }else{
                                DebugLog.d("response is null");
                            }
                        }
                        // Both listeners clear the bottom-loading state, so the list can trigger
                        // loading again.
                        mListView.onBottomComplete();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.d(error.toString());
                mPages[selected]--;
                mListView.onBottomComplete();
            }
        });
        mQueue.add(GsonRequest);
    }

    /**
     * Filled by Gson from the list response, matching JSON keys to these field names.
     */
    private static class RankingItem{
        String author;
        int bookID;
        String bookName;
        String brief;
        String image;
    }

    private static class RankListAdapter extends BaseAdapter{
        private List<RankingItem> mList;
        private LayoutInflater mInflater;
        private ImageLoader mImageLoader;

        public RankListAdapter(Context context, List<RankingItem> list, ImageLoader imageLoader) {
            super();
            mInflater = LayoutInflater.from(context);
            mList = list;
            mImageLoader = imageLoader;
        }

        /**
         * Points the adapter at another tab's list, without copying it, and redraws.
         */
        public void setListData(List<RankingItem> list){
            mList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled: a reused view carries its ViewHolder in its tag, while a new row
            // is inflated and has its child views looked up once.
            ViewHolder holder = null;
            if (convertView != null) {
                holder = (ViewHolder) convertView.getTag();
            } else {
                convertView = mInflater.inflate(R.layout.ranking_detail_item, null);

                holder = new ViewHolder();
                holder.cover = (NetworkImageView) convertView.findViewById(R.id.cover_niv);
                holder.bookName = (TextView) convertView.findViewById(R.id.bookname_tv);
                holder.author = (TextView) convertView.findViewById(R.id.author_tv);
                holder.brief = (TextView) convertView.findViewById(R.id.brief_tv);
                convertView.setTag(holder);
            }
            RankingItem item = (RankingItem) getItem(position);
            holder.cover.setImageUrl(item.image, mImageLoader);
            holder.bookName.setText(item.bookName);
            holder.author.setText(item.author);
            holder.brief.setText(item.brief);
            // The first three positions get rank badges to the right of the title. Other positions
            // clear the drawable because a recycled row may still carry a badge from a top-three
            // position.
            switch (position) {
                case 0:
                    holder.bookName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tag_rank_1, 0);
                    break;
                case 1:
                    holder.bookName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tag_rank_2, 0);
                    break;
                case 2:
                    holder.bookName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.tag_rank_3, 0);
                    break;
                default:
                    holder.bookName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    break;

            }
            return convertView;
        }

        private class ViewHolder {
            NetworkImageView cover;
            TextView bookName;
            TextView author;
            TextView brief;
        }

    }
}
