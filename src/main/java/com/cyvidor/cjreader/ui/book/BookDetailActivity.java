/*
 * Shows the details of one book, chosen by the "bookID" intent extra. initView wires the views,
 * the two chapter-list fragments and three lists. initData then posts a BookInfo request, and
 * renderUI fills the header, triggers the fragments, and loads the comments and both
 * recommendation lists. The loaded BookInfo stays in mBookInfo, which the click handlers for
 * reading, chapters, shelf and sharing read later. String events "commentSuccess" and
 * "loginSuccess" from EventBus trigger a reload. Sharing opens a bottom popup, dims the window
 * through mHandler, and passes a downloaded cover thumbnail to the chosen service.
 */
package com.cyvidor.cjreader.ui.book;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.adapter.BookCommentsAdapter;
import com.cyvidor.cjreader.adapter.BookEveryoneLookingAdapter;
import com.cyvidor.cjreader.adapter.BookRecommendAdapter;
import com.cyvidor.cjreader.bean.BookInfo;
import com.cyvidor.cjreader.bean.SignLoginBean;
import com.cyvidor.cjreader.callback.BookInfoResultCallBack;
import com.cyvidor.cjreader.fragment.BookCharpterFragment;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.reader.ChaptersActivity;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.qq.QQLoginManager;
import com.cyvidor.cjreader.sdk.sina.WBLoginManager;
import com.cyvidor.cjreader.sdk.weichat.WXLoginManager;
import com.cyvidor.cjreader.ui.BaseImmersionActivity;
import com.cyvidor.cjreader.ui.personal.LoginActivity;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.cyvidor.cjreader.view.MyDecoration;
import com.google.gson.Gson;
import com.ms.square.android.expandabletextview.ExpandableTextView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.squareup.picasso.Picasso;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import de.greenrobot.event.EventBus;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 书籍详情activity
 */

public class BookDetailActivity extends BaseImmersionActivity implements View.OnClickListener,IWeiboHandler.Response {
    /**
     * Shared by the manually added tabs and by getPageTitle; index 0 and 1 must stay in the same
     * order as the fragments in mFragments.
     */
    private static final List<String> TITLES = Arrays.asList("章节目录", "最新章节");

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private FragmentPagerAdapter mPagerAdapter;
    /**
     * Index 0 holds the directory fragment and index 1 the latest-chapter fragment; the pager
     * adapter reads this list directly, so its order decides which page each tab shows.
     */
    private List<Fragment> mFragments = new ArrayList<>();

    private RecyclerView mCommentsRecycleView;
    private BookCommentsAdapter mBookCommentsAdapter;

    private TextView mTvMoreComment;
    private TextView wantToComment;

    private RecyclerView mRecommendRecycleView;
    private BookRecommendAdapter mBookRecommendAdapter;


    private RecyclerView mEveryoneLookingRecycleView;
    private BookEveryoneLookingAdapter mBookEveryoneLookingAdapter;

    private ImageView mShareIv;
    private ImageView mIvBack;
    private TextView mTvMoreChapter;
    private ImageView mIvBookCover;
    private TextView mTvBookName;
    private TextView mTvBookCat;
    private TextView mTvBookAuthor;
    private TextView mTvBookStatus;
    private TextView mTvBookWordCount;
    private ExpandableTextView mEtv_bookintro;
    private LinearLayout detailDownloadLl;
    private Button mTvPutIntoBookShelf;
    private Button mTvStartRead;
    private LinearLayout addShelfLl;
    private LinearLayout readLl;

    /**
     * Kept as fields so renderUI can call fetchData on both once book info has arrived; the
     * fragments load nothing before that.
     */
    private BookCharpterFragment bookCharpterFragment1;
    private BookCharpterFragment bookCharpterFragment2;


    /**
     * Read from the "bookID" long extra and 0 when the extra is absent; most callers narrow it
     * with intValue before passing it on.
     */
    private Long mBookId;
    /**
     * Null until the first successful load; onClick checks it before starting any action that
     * reads author, cover or intro.
     */
    private BookInfo mBookInfo;      //书的基本信息

    /**
     * Starts empty, so the download intent carries "" as the name if it is opened before the info
     * loads.
     */
    private String mBookName = "";

    /**
     * String form of mBookId, built once in initView; it is sent as the "bk_id" request parameter
     * and given to download and share calls.
     */
    private String bk_id; // 传给后台的服务器的id
    /**
     * Replaced by a new PopupWindow on every showSharePop call; the cancel button dismisses
     * whichever one is current.
     */
    private PopupWindow shareWindow;
    private LinearLayout loadingLl;
    private LinearLayout emptyLl;
    private FrameLayout detail_fl;
    private LinearLayout bookdetail_change;
    private TextView mTvChangeRecommend;
    private RelativeLayout mian_top_rl;


    @Override
    protected void savedState(Bundle savedInstanceState) {
        // Only runs when the activity is being recreated; it passes the launch intent to the Weibo
        // share API with this activity as handler, so a result carried by that intent reaches
        // onResponse.
        if (savedInstanceState != null) {
            AppData.mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the already running activity is handed to the Weibo share API,
        // which routes any share result in it to onResponse below.
        AppData.mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

    @Override
    protected int getContentView() {
        return R.layout.activity_book_detail;
    }

    @Override
    protected void initListener() {
        // emptyLl is assigned in initView, so this listener needs initView to have run first. The
        // click retries the load.
        emptyLl.setOnClickListener(this);
    }

    @Override
    protected void initView() {


        mian_top_rl = (RelativeLayout) findViewById(R.id.mian_top_rl);
        // 兼容4.4以下的版本
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
            mian_top_rl.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getApplicationContext(), 50)));
            mian_top_rl.setPadding(0, 0, 0, 0);
        }


        // Subscribes onEvent(String) to posted strings; onDestroy unregisters, so events stop once
        // the page is gone.
        EventBus.getDefault().register(this);
        loadingLl = (LinearLayout) findViewById(R.id.info_loading_ll);
        emptyLl = (LinearLayout) findViewById(R.id.info_empty_ll);
        detail_fl = (FrameLayout) findViewById(R.id.detail_fl);


        //分享
        mShareIv = (ImageView) findViewById(R.id.iv_share);
        mShareIv.setOnClickListener(this);
        mBookId = getIntent().getLongExtra("bookID", 0);
        bk_id = mBookId + "";
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mIvBack.setOnClickListener(this);

        mIvBookCover = (ImageView) findViewById(R.id.book_cover);
        DisplayUtil.setMyPicLayoutParam(this,mIvBookCover,4);
        mTvBookName = (TextView) findViewById(R.id.book_name);
        mTvBookCat = (TextView) findViewById(R.id.book_cat);
        mTvBookAuthor = (TextView) findViewById(R.id.book_author);
        mTvBookStatus = (TextView) findViewById(R.id.book_status);
        mTvBookWordCount = (TextView) findViewById(R.id.book_wordcount);

        mEtv_bookintro = (ExpandableTextView) findViewById(R.id.etv_bookintro);

        mTvPutIntoBookShelf = (Button) findViewById(R.id.tv_putbookshelf);
        mTvPutIntoBookShelf.setOnClickListener(this);

        mTvStartRead = (Button) findViewById(R.id.tv_startread);
        mTvStartRead.setOnClickListener(this);

        addShelfLl = (LinearLayout) findViewById(R.id.detail_addshelf_ll);
        addShelfLl.setOnClickListener(this);
        readLl = (LinearLayout) findViewById(R.id.detail_read_ll);
        readLl.setOnClickListener(this);
        detailDownloadLl = (LinearLayout) findViewById(R.id.detail_download_ll);
        detailDownloadLl.setOnClickListener(this);

        //ViewPager

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.tabs);
        // setupWithViewPager below rebuilds the tabs from getPageTitle, so the visible titles come
        // from TITLES either way.
        mTabLayout.setTabMode(TabLayout.MODE_FIXED);

        mTabLayout.addTab(mTabLayout.newTab().setText(TITLES.get(0)));
        mTabLayout.addTab(mTabLayout.newTab().setText(TITLES.get(1)));

        // Each fragment gets a list type and the int book id; neither fetches until renderUI calls
        // fetchData.
        bookCharpterFragment1 = BookCharpterFragment.newInstance(BookCharpterFragment.TYPE_DIR,mBookId.intValue());
        bookCharpterFragment2 = BookCharpterFragment.newInstance(BookCharpterFragment.TYPE_LAST,mBookId.intValue());
        mFragments.add(bookCharpterFragment1);
        mFragments.add(bookCharpterFragment2);


        mPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public Fragment getItem(int position) {
                return mFragments.get(position);
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES.get(position);
            }

        };
        mTvMoreChapter = (TextView) findViewById(R.id.chapter_more_tv);
        mTvMoreChapter.setOnClickListener(this);

        mViewPager.setAdapter(mPagerAdapter);

        mTabLayout.setupWithViewPager(mViewPager);
        // Opens on the chapter directory tab.
        mViewPager.setCurrentItem(0);


        // 最新评论列表
        mCommentsRecycleView = (RecyclerView) findViewById(R.id.rv_comments);
        // This list never scrolls itself; initComments keeps it at four comments or fewer.
        LinearLayoutManager verLinearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mCommentsRecycleView.setLayoutManager(verLinearLayoutManager);
        // The adapter receives the book id as a string, the same value sent to the server.
        mBookCommentsAdapter = new BookCommentsAdapter(this,bk_id);
        mCommentsRecycleView.setAdapter(mBookCommentsAdapter);

        mBookCommentsAdapter.setOnItemClickLitener(new BookCommentsAdapter.OnItemClickLitener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                //跳转到回复界面
                String id = mBookCommentsAdapter.getmDatas().get(position).getId();
                Intent intent = new Intent(BookDetailActivity.this, ReplyActivity.class);
                intent.putExtra("bk_id",mBookId.intValue());
                intent.putExtra("id",id);
                startActivity(intent);
            }
        });
        mCommentsRecycleView.addItemDecoration(new MyDecoration(this, LinearLayoutManager.VERTICAL));


        mTvMoreComment = (TextView) findViewById(R.id.more_comment_tv);
        mTvMoreComment.setOnClickListener(this);
        wantToComment = (TextView) findViewById(R.id.want_to_comment);
        wantToComment.setOnClickListener(this);


        //书城为你推荐
        mRecommendRecycleView = (RecyclerView) findViewById(R.id.rv_recommend);
        //换一批
        bookdetail_change = (LinearLayout) findViewById(R.id.bookdetail_change);
        bookdetail_change.setOnClickListener(this);

        // Recommendations are laid out three per row and grow vertically.
        GridLayoutManager hGridLayoutManager = new GridLayoutManager(this, 3);
        hGridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecommendRecycleView.setLayoutManager(hGridLayoutManager);
        mBookRecommendAdapter = new BookRecommendAdapter(this);
        mRecommendRecycleView.setAdapter(mBookRecommendAdapter);

        // Made visible in renderUI only when rank_01 has entries.
        mTvChangeRecommend = (TextView) findViewById(R.id.tv_change_recommend);

        mBookRecommendAdapter.setOnItemClickLitener(new BookRecommendAdapter.OnItemClickLitener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                // The tapped recommendation's book id is widened to long and opened as a new
                // detail page.
                BookInfo.Rank01Bean rank01Bean = mBookRecommendAdapter.getmDatas().get(position);

                Long bookId = (long)rank01Bean.getBookID();
                goBookDetail(bookId);

            }
        });


        // 大家都在看
        mEveryoneLookingRecycleView = (RecyclerView) findViewById(R.id.rv_everyone_looking);
        // Like the comment list, this list does not scroll itself.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mEveryoneLookingRecycleView.setLayoutManager(linearLayoutManager);

        mBookEveryoneLookingAdapter = new BookEveryoneLookingAdapter(this);
        mEveryoneLookingRecycleView.setAdapter(mBookEveryoneLookingAdapter);

        mEveryoneLookingRecycleView.addItemDecoration(new MyDecoration(this, LinearLayoutManager.VERTICAL));
        mBookEveryoneLookingAdapter.setOnItemClickLitener(new BookEveryoneLookingAdapter.OnItemClickLitener()
        {
            @Override
            public void onItemClick(View view, int position)
            {
                BookInfo.Rank02Bean rank02Bean = mBookEveryoneLookingAdapter.getmDatas().get(position);
                Long bookId = (long)rank02Bean.getBookID();
                goBookDetail(bookId);
            }
        });



    }


    /**
     * Starts a fresh instance of this same activity for the chosen book. The current page stays on
     * the back stack beneath it.
     */
    private void goBookDetail(Long bookId) {
        Intent intent = new Intent(BookDetailActivity.this,BookDetailActivity.class);
        intent.putExtra("bookID", bookId);
        startActivity(intent);
    }


    /**
     * 获取网络请求数据
     */
    @Override
    protected void initData() {
        // The loading view is hidden again by either callback in loadDatas.
        loadingLl.setVisibility(View.VISIBLE);
        loadDatas(false);
    }

    /**
     * Posts bk_id and the saved token. isPost is true only for event-driven reloads, which refresh
     * just the comments when the response carries them.
     */
    private void loadDatas(final boolean isPost) {
        try {
            OkHttpUtils
                    .post()
                    .url("https://www.novelsite.example/interface/MobInterface/AppContent.php?act=BookInfo")
                    .addParams("bk_id", bk_id)
                    .addParams("token", SharedPreUtil.readData(this,"token"))
                    .build()
                    .execute(new BookInfoResultCallBack()
                    {
                        @Override
                        public void onError(Call call, Exception e)
                        {
                            // On failure the empty view is shown; tapping it runs the
                            // info_empty_ll branch in onClick, which retries the load.
                            DebugLog.e(e.getMessage());
                            ToastUtils.showText(BookDetailActivity.this,"网络问题加载失败");
                            loadingLl.setVisibility(View.GONE);
                            emptyLl.setVisibility(View.VISIBLE);
                            call.cancel();
                        }

                        @Override
                        public void onResponse(BookInfo bookInfo)
                        {

                            if (bookInfo != null)
                            {
                                mBookInfo = bookInfo;//保存书籍信息

                                // Example: after "commentSuccess" with a non-null comment list,
                                // only initComments runs. If comments are null, or on the first
                                // load, renderUI redraws everything and both chapter fragments
                                // fetch again.
                                if(isPost && bookInfo.getComments() != null){
                                    initComments(bookInfo.getComments());
                                }else {
                                    renderUI(bookInfo);
                                }
                            }
                            // This also runs for a null result, which leaves both the loading and
                            // empty views hidden and mBookInfo unchanged.
                            loadingLl.setVisibility(View.GONE);
                            emptyLl.setVisibility(View.GONE);
                        }
                    });
        } catch (Exception e) {
            // Covers exceptions thrown while building or starting the request, before any callback
            // can run.
            e.printStackTrace();
            emptyLl.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 如果在本页面发表了一个评论，就重新加载
     */
    public void onEvent(String event){

        // Comparing from the literal side tolerates a null event. putBookIntoShelf posts
        // "loginSuccess" itself, so adding to the shelf also reloads this page's comments.
        if ("commentSuccess".equals(event) || "loginSuccess".equals(event)){
            loadDatas(true);
        }

    }

    private void renderUI(BookInfo bookInfo) {
        String bookAuthor = bookInfo.getBookAuthor();
        String bookCat = bookInfo.getBookClass();
        String bookCover = bookInfo.getBookCover();
        String bookIntro = bookInfo.getBookIntro();
        mBookName = bookInfo.getBookName();
        String bookWordCount = bookInfo.getWords();
        String bookStatus = bookInfo.getStatus();

        // Picasso loads the cover asynchronously into the view.
        Picasso.with(this).load(bookCover).into(mIvBookCover);
        mTvBookName.setText(mBookName);
        mTvBookCat.setText(bookCat);
        mTvBookAuthor.setText(bookAuthor);
        mTvBookStatus.setText(bookStatus);
        mTvBookWordCount.setText(bookWordCount);
        mEtv_bookintro.setText("　　" + bookIntro.trim().replaceAll("\\u3000", ""));

        // The fragments fetch only after book info is present, and again on every full render.
        bookCharpterFragment1.fetchData();
        bookCharpterFragment2.fetchData();

        //初始化评论
        List<BookInfo.CommentsBean> comments = bookInfo.getComments();
        // A null or empty list leaves the previously shown comments in place.
        initComments(comments);


        //rank01
        if (bookInfo.getRank_01() != null && bookInfo.getRank_01().size() > 0)
        {
            //更新图书信息
            mTvChangeRecommend.setVisibility(View.VISIBLE);
            mBookRecommendAdapter.refershData(bookInfo.getRank_01());

        }
        //rank02
        if (bookInfo.getRank_02() != null && bookInfo.getRank_02().size() > 0){
            mBookEveryoneLookingAdapter.refershData(bookInfo.getRank_02());
        }

    }

    /**
     * 初始化评论列表
     */
    private void initComments(List<BookInfo.CommentsBean> comments) {
        // Example: seven comments show the more link and the first four; three comments show all
        // three. The more link is never hidden again once made visible.
        if (comments != null && comments.size() > 0)
        {
            if (comments.size() > 4){
                mTvMoreComment.setVisibility(View.VISIBLE);
                List<BookInfo.CommentsBean> commentsBeen4 = new ArrayList<>();
                for (int i = 0; i < 4 ; i++){
                    commentsBeen4.add(comments.get(i));
                }
                mBookCommentsAdapter.refershData(commentsBeen4);
            }else {
                //更新评论信息
                mBookCommentsAdapter.refershData(comments);
            }
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        // The reader, the contents and the share need the book info, which is null until it loads.
        if ((v.getId() == R.id.tv_startread || v.getId() == R.id.detail_read_ll) && mBookInfo != null) {
            // Reading always starts at chapter 0, page 0, with the name, author and cover of the
            // loaded book.
            Intent iOnline = new Intent(this,OnlineReadActivity.class);
            iOnline.putExtra("BookName", mBookName);
            iOnline.putExtra("OnlineID", mBookId.intValue());
            iOnline.putExtra("ChapterPos", 0);
            iOnline.putExtra("PagePos", 0);
            iOnline.putExtra("bookAuthor",mBookInfo.getBookAuthor());
            iOnline.putExtra("bookIcon",mBookInfo.getBookCover());
            startActivity(iOnline);
        }

        // Every branch is a separate if that checks its own view id, so at most the branches
        // matching the clicked id run.
        if (v.getId() == R.id.iv_back) {
            finish();
        }

        if (v.getId() == R.id.tv_putbookshelf || v.getId() == R.id.detail_addshelf_ll) {
            //添加书籍到书架
            putBookIntoShelf();
        }

        if (v.getId() == R.id.detail_download_ll) {
            //下载
            toDownloadActivity();
        }

        if (v.getId() == R.id.chapter_more_tv && mBookInfo != null) {
            //更多目录
            ToastUtils.showText(this,"更多章节");
            moreChapter();
        }

        if(v.getId() == R.id.more_comment_tv) {
            //查看更多评论
            ToastUtils.showText(this,"更多交流");
            moreComment();
        }

        if (v.getId() == R.id.bookdetail_change) {
            //换一批
            change();
        }

        if (v.getId() == R.id.want_to_comment) {
            //我要评论
            toComment();
        }
        // Retry from the empty view uses a full load, the same as initData.
        if (v.getId() == R.id.info_empty_ll) {
            //重新加载书籍信息
            loadingLl.setVisibility(View.VISIBLE);
            loadDatas(false);
        }
        if (v.getId() == R.id.iv_share && mBookInfo != null) {
            showSharePop();
        }
    }

    /**
     * Passes the string id and the current name, which is "" before the info loads.
     */
    private void toDownloadActivity() {
        Intent intent = new Intent(this,DownloadChapterActivity.class);
        intent.putExtra("bk_id",bk_id);
        intent.putExtra("bk_name",mBookName);
        startActivity(intent);
    }


    /**
     * 显示分享弹窗
     */
    private void showSharePop() {
        // The layout is inflated anew on each call, so listeners are attached to a fresh view
        // every time.
        View shareView = View.inflate(this,com.cyvidor.cjreader.R.layout.share_popwindow,null);
        shareWindow = new PopupWindow(shareView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a background drawable, so a touch outside or the
        // back key closes the popup and fires the dismiss listener.
        shareWindow.setFocusable(true);
        shareWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        shareWindow.setOutsideTouchable(true);
        shareWindow.setAnimationStyle(R.style.bottompopwindow_anim_style);

        // Cancels any pending brighten steps before starting to dim, so the two runnables don't
        // alternate on the shared alpha.
        mHandler.removeCallbacks(lightRun);
        mHandler.postDelayed(drakRun, 5);
        // 在底部显示 第一个参数可以是任何继承于view类
        shareWindow.showAtLocation((View) findViewById(R.id.activity_book_detail), Gravity.BOTTOM,0,0);




        shareView.findViewById(R.id.share_cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(shareWindow != null ){
                    shareWindow .dismiss();
                }
            }
        });
        shareView.findViewById(R.id.share_qq_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ gets the cover URL directly on the UI thread. WeChat and Weibo instead need a
                // Bitmap, which ShareTask downloads on a background thread.
                QQLoginManager qqLoginManager = new QQLoginManager(BookDetailActivity.this,mHandler);
                qqLoginManager.share(BookDetailActivity.this,bk_id,mBookName,mBookInfo.getBookIntro(),mBookInfo.getBookCover());
            }
        });
        shareView.findViewById(R.id.share_wx_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The what code sent back through mHandler selects the WeChat branch 102; 103 and
                // 104 below select the other two.
                new Thread(new ShareTask(102)).start();
            }
        });
        shareView.findViewById(R.id.share_pyq_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new ShareTask(103)).start();
            }
        });
        shareView.findViewById(R.id.share_wb_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Thread(new ShareTask(104)).start();
            }
        });
        // Stops dimming and fades the window back to full brightness however the popup is closed.
        shareWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                Log.i("bookdetailactivity", "分享取消");
                mHandler.removeCallbacks(drakRun);
                mHandler.postDelayed(lightRun, 5);
            }
        });

    }

    /**
     * Runs on its own thread. It downloads the cover, scales it to 150x150 and sends it to
     * mHandler with the what code it was built with, so the share call runs on the handler's
     * thread. Any exception is only printed and no message is sent, so nothing is shared.
     */
    class ShareTask implements Runnable{
        private int mWhat;
        public ShareTask(int what){
            mWhat = what;
        }

        @Override
        public void run() {
            try {
                URL iconUrl = new URL(mBookInfo.getBookCover());
                URLConnection conn = iconUrl.openConnection();
                HttpURLConnection http = (HttpURLConnection) conn;

                // The reported content length sets the buffer size of the stream below.
                int length = http.getContentLength();

                conn.connect();
                // 获得图像的输入流
                InputStream is = conn.getInputStream();
                BufferedInputStream bis =  new BufferedInputStream(is, length);
                Bitmap bitmap = BitmapFactory.decodeStream(bis);

                // Filtering smooths the downscale to the fixed 150x150 thumbnail size.
                Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap, 150, 150, true);

                // Only logged. For a 4-byte-per-pixel bitmap this is 600 × 150 = 90,000 bytes.
                int size = thumbBitmap.getRowBytes() * thumbBitmap.getHeight();
                Log.i("bookdetailactivity", "ShareTask -- bitmapSize = " + size);

                Message msg = new Message();
                msg.what = mWhat;
                msg.obj = thumbBitmap;

                mHandler.sendMessage(msg);

                // The streams are closed after the bitmap has been handed to the handler.
                bis.close();
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }



    /**
     * 换一批
     */
    private void change() {
        // Requests another batch with no parameters. Only the books list of the response is used,
        // and it replaces the recommendation grid's data.
        String url = "https://www.novelsite.example/interface/MobInterface/AppContent.php?act=bookInfoChange";

        OkHttpUtils
                .post()
                .url(url)
                .build()
                .execute(new Callback<BookInfo>()
                {
                    @Override
                    public BookInfo parseNetworkResponse(Response response) throws Exception {
                        String json  = response.body().string();
                        Gson gson = new Gson();
                        // Gson maps the whole body onto BookInfo; fields absent from the JSON stay
                        // null.
                        BookInfo bookInfo = gson.fromJson(json,BookInfo.class);
                        return bookInfo;
                    }

                    @Override
                    public void onError(Call call, Exception e)
                    {
                        ToastUtils.showText(BookDetailActivity.this,"网异常请检查网络");
                    }

                    @Override
                    public void onResponse(BookInfo bookInfo)
                    {

                        if (bookInfo != null) {
                            mBookRecommendAdapter.refershData(bookInfo.books);
                        }else {
                            ToastUtils.showText(BookDetailActivity.this,"数据加载有误");
                        }
                    }
                });
    }

    private void toComment() {
        // A null or empty token counts as logged out and sends the user to the login page instead
        // of the comment page.
        String token = SharedPreUtil.readData(this, "token");
        if(token == null || "".equals(token)){
            ToastUtils.showText(this,"先登录后再评论吧~");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }else {
            Intent intent = new Intent(this, ToCommentActivity.class);
            intent.putExtra("bk_id",mBookId.intValue());
            startActivity(intent);
        }
    }

    private void moreComment() {
        Intent intent = new Intent(this,MoreCommentActivity.class);
        // The more-comments page gets the int book id, the same key as ReplyActivity and
        // ToCommentActivity.
        intent.putExtra("bk_id", mBookId.intValue());
        startActivity(intent);
    }

    /**
     * 更多目录
     */
    private void moreChapter() {
        // Reads mBookInfo without a check; its only caller, onClick, verifies it is loaded first.
        Intent intent = new Intent(this, ChaptersActivity.class);
        intent.putExtra("bookID", mBookId.intValue());
        intent.putExtra("bookName", mBookInfo.getBookName());
        intent.putExtra("bookAuthor",mBookInfo.getBookAuthor());
        intent.putExtra("bookIcon",mBookInfo.getBookCover());
        startActivity(intent);
    }


    /**
     * 加入书架操作
     */
    private void putBookIntoShelf() {
        String url = "https://www.novelsite.example/interface/MobInterface/AppContent.php?act=bookCase&mode=add";
        String token = SharedPreUtil.readData(this, "token");
        // Without a token the user is sent to log in; otherwise token and bookID are posted.
        if(token != null && !token.equals("") ){
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("token",token);
            paramsMap.put("bookID", "" + mBookId);

            OkHttpUtils.post().url(url).params(paramsMap).build().execute(new Callback<SignLoginBean>() {
                @Override
                public SignLoginBean parseNetworkResponse(Response response) throws Exception {
                    String json  = response.body().string();
                    Gson gson = new Gson();
                    SignLoginBean request = gson.fromJson(json,SignLoginBean.class);
                    return request;
                }

                @Override
                public void onError(Call call, Exception e) {
                    ToastUtils.showText(BookDetailActivity.this, "网异常请检查网络");
                }

                @Override
                public void onResponse(SignLoginBean request) {
                    // Code 1 means added. The "loginSuccess" post reaches any subscriber,
                    // including this page's onEvent. The cover URL is stored under "bookCover"
                    // plus the book id, scoped by the current userID.
                    if(request != null &&request.code == 1){
                        EventBus.getDefault().post("loginSuccess");
                        ToastUtils.showText(BookDetailActivity.this,"添加书籍成功");
                        String userID = SharedPreUtil.readData(BookDetailActivity.this, "userID");
                        SharedPreUtil.writeData(BookDetailActivity.this,"bookCover"+String.valueOf(mBookId),mBookInfo.getBookCover(),userID);
                    }else {
                        ToastUtils.showText(BookDetailActivity.this, request.msg+"");
                    }
                }
            });
        }else {
            ToastUtils.showText(this, "请先登录后再添加书籍吧");
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }
    }


    /**
     * 分享、取消分享等处理
     */
    Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:

                    backgroundAlpha((Float)msg.obj);
                    break;
                case 2:
                    backgroundAlpha((Float)msg.obj);
                    break;
                case 3:


                    ToastUtils.showText(BookDetailActivity.this,"分享失败");
                    break;
                case 4:


                    ToastUtils.showText(BookDetailActivity.this,"取消分享");
                    break;
                case 102:
                    WXLoginManager wxLoginManager = new WXLoginManager(BookDetailActivity.this,mHandler);

                    // Both WeChat branches use the same manager and differ only in the int passed
                    // as the second argument.
                    wxLoginManager.share(BookDetailActivity.this,0,bk_id,mBookName,mBookInfo.getBookIntro(), (Bitmap)msg.obj);
                    break;
                case 103:
                    WXLoginManager wxLoginManager1 = new WXLoginManager(BookDetailActivity.this,mHandler);

                    wxLoginManager1.share(BookDetailActivity.this,1,bk_id,mBookName,mBookInfo.getBookIntro(), (Bitmap)msg.obj);
                    break;
                case 104:
                    // A Weibo share exception is printed and otherwise ignored, leaving the popup
                    // open.
                    try
                    {
                        WBLoginManager wbLoginManager = new WBLoginManager(BookDetailActivity.this,mHandler);
                        wbLoginManager.share(BookDetailActivity.this,bk_id,mBookName,mBookInfo.getBookIntro(),(Bitmap)msg.obj);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by drakRun and lightRun, so each fade continues from wherever the other stopped; 1
     * means fully opaque.
     */
    private float alpha = 1f;


    // 背景渐变
    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha 透明度
     */
    public void backgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window's alpha ranges from 0 (transparent) to 1 (opaque).
        lp.alpha = bgAlpha; //0.0-1.0
        getWindow().setAttributes(lp);
    }

    //新浪微博回调信息
    @Override
    public void onResponse(BaseResponse baseResp) {
        // Weibo error codes 0, 1 and 2 map to success, cancel and error toasts; other codes show
        // nothing.
        if (baseResp!= null) {
            switch (baseResp.errCode) {
                case 0:
                    ToastUtils.showText(this,"分享成功");
                    break;
                case 1:
                    ToastUtils.showText(this,"取消");
                    break;
                case 2:
                    ToastUtils.showText(this,"Error Message: " + baseResp.errMsg);
                    break;
            }
        }
    }

    // 弹窗变暗
    Runnable drakRun = new Runnable() {
        @Override
        public void run() {

            // Example: starting at 1.0, each step subtracts 0.01 and reposts itself after 5 ms, so
            // about 40 steps bring alpha to roughly 0.6. Each step sends what 1 to the handler,
            // which applies the value.
            if (alpha > 0.6f)
            {
                Message msg = new Message();
                msg.what = 1;

                alpha = alpha - 0.01f;
                msg.obj = alpha;
                mHandler.sendMessage(msg);
                mHandler.postDelayed(this, 5);
            } else
            {
                // 停止渐变
                mHandler.removeCallbacks(this);
            }
        }
    };
    // 弹窗变亮
    Runnable lightRun = new Runnable()
    {
        @Override
        public void run()
        {
            // Mirror of drakRun: it raises alpha by 0.01 every 5 ms with what 2 until it reaches
            // 1.
            if (alpha < 1f)
            {
                Message msg = new Message();
                msg.what = 2;

                alpha = alpha + 0.01f;
                msg.obj = alpha;
                mHandler.sendMessage(msg);
                mHandler.postDelayed(this, 5);
            } else
            {
                // 停止渐变
                mHandler.removeCallbacks(this);
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered before the base teardown, so no event reaches a destroyed page.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
