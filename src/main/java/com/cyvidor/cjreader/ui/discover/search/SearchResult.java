/*
 * The search result screen shows a paged list of books for a keyword, starting with the keyword
 * passed under "key" and restarting whenever the search button is pressed. callSearch cancels
 * requests tagged with this fragment, clears the list, resets paging and requests page 1.
 * requestBookList increments mPage and appends each page's bk_list entries, and it also runs when
 * the list view reports reaching its bottom. An empty page or a JSON error stops further loading
 * through setHasMore(false), while a network error rolls mPage back so the same page is requested
 * next time. mBookList is shared by reference with BookListAdapter, so its changes appear after
 * notifyDataSetChanged.
 */
package com.cyvidor.cjreader.ui.discover.search;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidor.cjreader.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;
import com.cyvidor.cjreader.model.IntentActivity;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.model.protocol.BooklistInfo;
import com.cyvidor.cjreader.model.protocol.ParseJsonOfUI;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.util.ResourceUtils;
import com.cyvidor.cjreader.sdk.view.BaseFragment;
import com.cyvidor.cjreader.sdk.view.DropDownListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索结果页
 */
public class SearchResult extends BaseFragment {
    /**
     * The view is cached so that it, and the first search, are created only once.
     */
    private View mRootView;
    private DropDownListView mDropDownListView;
    private BookListAdapter mBookListAdapter;

    private List<BooklistInfo> mBookList;
    private EditText mEtKey;

    /**
     * The number of the last requested page; 0 means nothing has been requested yet, so the first
     * request asks for page 1.
     */
    private int mPage = 0;
    /**
     * The page size sent with every search request.
     */
    private final int LIMIT = 10;

    public SearchResult() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // On first creation only: inflate, wire the views, then start the search with the passed
        // keyword.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.search_result, container, false);
            initView(mRootView);
            setData();
        }
        // The cached view may still belong to its previous parent and must be detached before it
        // is returned for reuse.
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

        mDropDownListView = (DropDownListView) v.findViewById(R.id.search_listview);
        mBookList = new ArrayList<>();
        mBookListAdapter = new BookListAdapter(getActivity(),mBookList,getImageLoader());
        mDropDownListView.setAdapter(mBookListAdapter);
        // Reaching the bottom asks for the next page; requestBookList itself does nothing once
        // hasMore is false.
        mDropDownListView.setOnBottomListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestBookList();
            }
        });
        mDropDownListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked position is used directly as an index into mBookList, the same list
                // the adapter displays.
                IntentActivity.startBookDetailActivity(getActivity(),mBookList.get(position).bookID,
                        mBookList.get(position).bookName);
            }
        });

        mEtKey = (EditText) v.findViewById(R.id.search_input_et);
        ImageButton btnSearch = (ImageButton) v.findViewById(R.id.search_btn);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceUtils.hideKeyboard(getActivity(), v);   //hide keyboard
                callSearch();
            }
        });
    }

    private void callSearch() {
        // Old results are removed and shown as cleared before paging restarts, and a page still on
        // its way for the previous keyword is dropped, so the new search never appends to the
        // previous keyword's list.
        getRequestQueue().cancelAll(this);
        mBookList.clear();
        mBookListAdapter.notifyDataSetChanged();

        // hasMore is reset before the request because requestBookList skips all work when it is
        // false, as it is after the previous keyword ran out of results.
        mDropDownListView.setHasMore(true);
        mPage = 0;
        requestBookList();
    }

    private void setData() {
        mPage = 0;
        // The keyword comes from the "key" argument set by SearchMain.callSearch and is placed in
        // the input box, from which requestBookList reads it.
        String key = getArguments().getString("key");
        mEtKey.setText(key);
        callSearch();
    }

    /** 获取搜索列表 */
    private void requestBookList() {
        if (mDropDownListView.isHasMore()) {
            String keyword = mEtKey.getText().toString();
            // The keyword is URL-encoded so that spaces and non-ASCII characters can go into the
            // query string.
            keyword = URLEncoder.encode(keyword);
            // The increment happens before the URL is built, so after a reset the first request is
            // page 1, the next is page 2, and so on.
            mPage++;
            String url = UrlHelper.search(keyword,mPage,LIMIT);
            DebugLog.d(url);
            JsonObjectRequest request = new JsonObjectRequest(
                    url,
                    null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                // getJSONArray throws JSONException if "bk_list" is missing or not
                                // an array; that case is handled below.
                                JSONArray jsonArray = response.getJSONArray("bk_list");
                                BooklistInfo[] arr = ParseJsonOfUI.getBooklistInfo(jsonArray);
                                // A null or empty page is treated as the end of the results: a
                                // toast is shown and paging stops.
                                if (arr != null && arr.length > 0) {
                                    for (int i = 0; i < arr.length; i++) {
                                        mBookList.add(arr[i]);
                                    }
                                    mBookListAdapter.notifyDataSetChanged();
                                } else {
                                    showToast("已经没有小说了", Toast.LENGTH_LONG);
                                    mDropDownListView.setHasMore(false);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                DebugLog.d(response.toString());
                                // A malformed response also stops paging, so scrolling to the
                                // bottom does not keep requesting.
                                mDropDownListView.setHasMore(false);
                            }
                            // Reached after either outcome, so the list view always leaves its
                            // loading state.
                            mDropDownListView.onBottomComplete();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            DebugLog.d(error.toString());
                            // This undoes the earlier increment, so the next bottom reach requests
                            // the same page again; hasMore is left unchanged.
                            mPage--;
                            showToast("网络异常",Toast.LENGTH_LONG);
                            mDropDownListView.onBottomComplete();
                        }
                    }
            );
            // Tagging with this fragment lets callSearch drop the request with cancelAll(this).
            request.setTag(this);
            getRequestQueue().add(request);
        }
    }

    /** 书籍列表适配器 */
    class BookListAdapter extends BaseAdapter {
        private List<BooklistInfo> mList;

        private LayoutInflater mInflater;

        private ImageLoader mImageLoader;

        public BookListAdapter(Context context, List<BooklistInfo> list ,ImageLoader imageLoader) {
            this.mInflater = LayoutInflater.from(context);
            // The caller's list is kept by reference, not copied, so getCount and getItem always
            // reflect mBookList.
            mList = list;
            mImageLoader = imageLoader;
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public BooklistInfo getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The item ID is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Without a recycled view, a row is inflated and its child views are looked up once
            // and cached in a holder stored as the row's tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.search_result_book_item, null);
                holder = new ViewHolder();
                holder.cover = (NetworkImageView) convertView.findViewById(R.id.booklist_cover_niv);
                holder.bookName = (TextView) convertView.findViewById(R.id.booklist_name_tv);
                holder.status = (ImageView) convertView.findViewById(R.id.booklist_status_iv);
                holder.author = (TextView) convertView.findViewById(R.id.booklist_author_tv);
                holder.brief = (TextView) convertView.findViewById(R.id.booklist_brief_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            BooklistInfo item = getItem(position);

            holder.cover.setImageUrl(item.image, mImageLoader);
            holder.bookName.setText(item.bookName);
            // Only status 0 and 1 set an image; for any other value the status view keeps whatever
            // image it already had.
            if (0 == item.status) {
                holder.status.setImageResource(R.drawable.bg_status_0);
            } else if (1 == item.status) {
                holder.status.setImageResource(R.drawable.bg_status_1);
            }
            holder.author.setText(item.author);
            holder.brief.setText(item.brief);

            return convertView;
        }
        private class ViewHolder {
            NetworkImageView cover;
            TextView bookName;
            ImageView status;
            TextView author;
            TextView brief;
        }
    }
}
