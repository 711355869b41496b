/*
 * Book search screen. On start it loads hot search words and lays them out as tappable chips. A
 * keyboard send or Enter, the search icon or a chip each call search with page 1. search posts
 * key, page and size, parses the JSON answer with Gson, and either replaces the result list (page
 * 1) or appends to it (later pages). mKey, mLoadPage, mData and mAdapter are shared by those
 * callbacks and by the pull-up listener, which asks for mLoadPage + 1 with the last key. Tapping a
 * result opens the book detail screen for its id.
 */
package com.cyvidor.cjreader.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.adapter.SearchListViewAdapter;
import com.cyvidor.cjreader.bean.HotSearchBean;
import com.cyvidor.cjreader.bean.SearchBookBean;
import com.cyvidor.cjreader.ui.book.BookDetailActivity;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.cyvidor.cjreader.view.HotWordView;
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

public class SearchActivity extends BaseImmersionActivity {

    @Bind( R.id.search_et )
    EditText searchEt;
    @Bind( R.id.search_top_rl )
    RelativeLayout searchTopRl;
    @Bind( R.id.hot_search_ll )
    LinearLayout hotSearchLl;
    @Bind( R.id.search_hot_word )
    HotWordView searchHotWord;
    @Bind( R.id.search_lv )
    PullUpRefreshListView searchLv;
    @Bind( R.id.search_loading_ll )
    LinearLayout loadingLl;
    @Bind( R.id.search_empty_ll )
    LinearLayout emptyLl;
    /**
     * Page size sent with every request. The page-1 handler compares against the literal 20 on its
     * own, so both must change together.
     */
    private static final int mLoadSize = 20;
    private String mKey;
    /**
     * Last page merged into mData. Each first-page answer resets it to 1, and a later page
     * advances it only when it adds rows, so a failed or empty load asks for the same next page
     * again.
     */
    private int mLoadPage = 1;
    /**
     * List handed to mAdapter. Later pages are added into this same list before
     * notifyDataSetChanged, so it must not be swapped outside a page-1 answer.
     */
    private List<SearchBookBean.BkListBean> mData;
    private SearchListViewAdapter mAdapter;

    @Override
    protected int getContentView() {
        return R.layout.activity_search;
    }

    @Override
    protected void initListener() {
        // Pull-up asks for the page after the last one merged, using the key of the last search
        // rather than the current text in the field. onLoadmoreing is matched in the response
        // handler by onLoadmoreComplete or haveNoMore.
        searchLv.setOnPullUpRefreshCallBack(new PullUpRefreshListView.OnPullUpRefreshCallBack() {
            @Override
            public void onLoadMore() {
                int mCurrentLoadPage = mLoadPage + 1;
                Log.i( "onLoadMore", "上拉加载" + (mCurrentLoadPage) );
                searchLv.onLoadmoreing();
                search( mKey, mCurrentLoadPage, mLoadSize );
            }
        } );
        searchEt.setOnEditorActionListener( new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction( TextView v, int actionId, KeyEvent event ) {
                // Accepts either the IME send action or a hardware Enter key. event is null for a
                // plain IME action, hence the null check. Input is trimmed first, so "  abc "
                // searches "abc" and all-blank input only shows the toast. The event is still
                // consumed in that case.
                if (actionId == EditorInfo.IME_ACTION_SEND || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    mKey = searchEt.getText().toString().trim();
                    if (TextUtils.isEmpty( mKey )) {
                        ToastUtils.showText( SearchActivity.this, "请输入搜索内容" );
                    } else {

                        search( mKey, 1, mLoadSize );
                    }
                    return true;
                }
                return false;
            }
        } );
        // Tapping the field brings back the hot-word panel that every search hides.
        searchEt.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                hotSearchLl.setVisibility( View.VISIBLE );
            }
        } );
        searchLv.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // A position equal to the data size is the row just past the last result, and it
                // is ignored.
                if (position == mData.size()) {
                    return;
                }
                if (mData != null) {
                    SearchBookBean.BkListBean bean = mData.get( position );

                    String bookID = bean.bookID;
                    startDetail( bookID );
                }
            }
        } );
    }

    /**
     * Hides the soft keyboard from whichever view holds focus. With nothing focused it does
     * nothing.
     */
    private void closeInputMerhod() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService( Context.INPUT_METHOD_SERVICE );
        View focus = getCurrentFocus();
        if (focus != null) {
            imm.hideSoftInputFromWindow( focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS );
        }

    }

    @Override
    protected void initData() {

        // Only the hot words load up front; results come after a user action.
        searchHot();
    }

    //搜索热词
    private void searchHot() {
        String url = "https://www.reader.example/interface/MobInterface/AppContent.php?act=hotSearch";
        // parseNetworkResponse turns the body into a HotSearchBean with Gson, and that object is
        // what onResponse receives.
        OkHttpUtils.post().url( url ).build().execute( new Callback<HotSearchBean>() {


            @Override
            public HotSearchBean parseNetworkResponse( Response response ) throws Exception {
                String jsonString = response.body().string();
                HotSearchBean hotSearchBean = new Gson().fromJson( jsonString, HotSearchBean.class );
                return hotSearchBean;
            }

            @Override
            public void onError( Call call, Exception e ) {
                Toast.makeText( SearchActivity.this, "网络问题", Toast.LENGTH_SHORT ).show();
            }

            @Override
            public void onResponse( HotSearchBean hotSearchBean ) {
                if (hotSearchBean != null) {
                    // One MarginLayoutParams instance is shared by every chip. The margins are raw
                    // pixels, not dp.
                    ViewGroup.MarginLayoutParams layoutParams = new ViewGroup.MarginLayoutParams( ViewGroup.MarginLayoutParams.WRAP_CONTENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT );
                    layoutParams.leftMargin = 35;
                    layoutParams.rightMargin = 10;
                    layoutParams.topMargin = 10;
                    layoutParams.bottomMargin = 10;

                    List<String> hotWordList = hotSearchBean.keys;
                    // Each hot word becomes a TextView appended to searchHotWord. Tapping it
                    // copies the word into the edit field and searches page 1 without the empty
                    // check, since the chip always carries a word.
                    for (String hotWord : hotWordList) {
                        final TextView textView = new TextView( SearchActivity.this );
                        textView.setText( hotWord );
                        textView.setBackgroundResource( R.drawable.hot_word_tv );
                        searchHotWord.addView( textView, layoutParams );
                        textView.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick( View v ) {

                                mKey = (String) textView.getText();
                                searchEt.setText( mKey );
                                search( mKey, 1, mLoadSize );
                            }
                        } );
                    }
                }
            }
        } );

    }


    @Override
    protected void initView() {
        // Below KitKat the top bar gets a fixed 50dp height and an 8px top padding. From KitKat
        // on, the layout's own sizes are kept.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            searchTopRl.setLayoutParams( new RelativeLayout.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px( this.getApplicationContext(), 50 ) ) );
            searchTopRl.setPadding( 0, 8, 0, 0 );

        }
    }


    @Override
    protected void onCreate( Bundle savedInstanceState ) {

        super.onCreate( savedInstanceState );
        // ButterKnife.bind fills the @Bind fields from the current content view, so the layout
        // must already be set. The fields stay null until this line runs.
        ButterKnife.bind( this );
    }

    @OnClick( { R.id.search_back_ib, R.id.search_iv, R.id.hot_search_close_ib } )
    public void onClick( View view ) {
        // Back closes the screen, the search icon repeats the keyboard action's trim, empty check
        // and page-1 search, and close hides the hot-word panel.
        switch ( view.getId() ) {
            case R.id.search_back_ib:
                finish();
                break;
            case R.id.search_iv:
                mKey = searchEt.getText().toString().trim();
                if (TextUtils.isEmpty( mKey )) {
                    ToastUtils.showText( this, "请输入搜索内容" );
                } else {
                    search( mKey, 1, mLoadSize );
                }
                break;
            case R.id.hot_search_close_ib:
                hotSearchLl.setVisibility( View.GONE );
                break;
        }
    }

    private void search( String key, int page, int size ) {
        // Every search hides the keyboard and the hot-word panel. Only page 1 shows the full
        // loading overlay, because later pages are signalled through the list's own loading state.
        closeInputMerhod();
        if (page == 1) {
            loadingLl.setVisibility( View.VISIBLE );
        }
        hotSearchLl.setVisibility( View.GONE );
        String url = "https://www.reader.example/interface/MobInterface/AppContent.php?act=Search";
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put( "key", key );
        // Page and size go as string form fields, so page 3 with size 20 sends page=3 and size=20.
        paramsMap.put( "page", page + "" );
        paramsMap.put( "size", size + "" );
        Log.i( "searchActivity", "url==>>" + url );
        OkHttpUtils.post().url( url ).params( paramsMap ).build().execute( new Callback<SearchBookBean>() {
            //搜索的key值
            //key
            //当前页码
            //page
            //每页显示条数
            //size


            @Override
            public SearchBookBean parseNetworkResponse( Response response ) throws Exception {
                String jsonString = response.body().string();
                SearchBookBean searchBookBean = new Gson().fromJson( jsonString, SearchBookBean.class );
                return searchBookBean;
            }

            @Override
            public void onError( Call call, Exception e ) {
                if (mData == null) {
                    ToastUtils.showText( SearchActivity.this, "网络连接异常" );
                } else {
                    ToastUtils.showText( SearchActivity.this, "网络连接异常" );
                }
                // On failure the list is hidden and the loading overlay cleared, whichever page
                // was requested; the next answer shows it again.
                searchLv.setVisibility( View.INVISIBLE );
                loadingLl.setVisibility( View.GONE );
            }

            @Override
            public void onResponse( SearchBookBean searchBookBean ) {
                // Any answer makes the list visible again, undoing the hiding done by onError.
                searchLv.setVisibility( View.VISIBLE );
                if (searchBookBean != null) {
                    List<SearchBookBean.BkListBean> listBeen = searchBookBean.bk_list;
                    // A later page with no bk_list counts as the end. For page 1 a missing list
                    // falls through to the empty-result branch below.
                    if (listBeen == null && page != 1){
                        ToastUtils.showText( SearchActivity.this, "没有更多了" );
                        searchLv.haveNoMore();
                    }else {
                        if (page == 1) {
                            // A first page always gets a new adapter over the returned list,
                            // discarding earlier results. A missing list counts as no results.
                            if (listBeen == null) {
                                listBeen = new ArrayList<>();
                            }
                            mData = listBeen;
                            mLoadPage = 1;
                            mAdapter = new SearchListViewAdapter( getApplicationContext(), mData );
                            searchLv.setAdapter( mAdapter );
                            searchLv.onLoadmoreComplete();
                            // With 0 rows the empty view shows and paging stops. With 1 to 19 rows
                            // the server returned less than a full page, so paging stops too. With
                            // 20 or more, pull-up stays enabled. For example, 15 results show the
                            // list with no further loading.
                            if (listBeen.size() == 0) {
                                emptyLl.setVisibility( View.VISIBLE );
                                searchLv.haveNoMore();
                            } else if (listBeen.size() < 20) {
                                emptyLl.setVisibility( View.GONE );
                                searchLv.haveNoMore();
                            } else {
                                emptyLl.setVisibility( View.GONE );
                            }
                        } else {
                            // An appended page raises mLoadPage only when it carried rows. An
                            // empty page only marks the end of the results.
                            if (listBeen.size() != 0 && mAdapter != null) {
                                mData.addAll( listBeen );
                                mLoadPage++;
                                mAdapter.notifyDataSetChanged();
                                searchLv.onLoadmoreComplete();
                            } else if (listBeen.size() == 0) {
                                searchLv.haveNoMore();
                            }
                        }
                    }
                } else {
                    // A null bean keeps whatever list was shown before and only reports that
                    // nothing was found.
                    ToastUtils.showText( SearchActivity.this, "搜索结果为空" );
                }
                // The overlay is cleared on every answer, including a null bean.
                loadingLl.setVisibility( View.GONE );
            }
        } );
    }

    private void startDetail( String bookID ) {
        //进入书籍详情页
        Intent intent = new Intent( this, BookDetailActivity.class );
        // bookID arrives as a string, is parsed as a decimal int and then widened to long for the
        // extra. A non-numeric id makes parseInt throw NumberFormatException here.
        long longbookID = Integer.parseInt( bookID );
        intent.putExtra( "bookID", longbookID );
        startActivity( intent );
    }
}
