/*
 * Shows an online book one page at a time: it fetches the chapter list and chapter texts from a
 * server and keeps them in local files. Loading starts in initData, which reads the saved chapter
 * list or requests it over HTTP. getRequestChapterCache then loads one chapter from its cache file
 * or the server, and refreshNewChapter places the text in the current, previous or next slot of
 * mCacheManager. mBookFactory draws that slot onto two page canvases, and mPageWidget animates
 * between them. Touch handling turns a flip past a chapter's edge into a move between slots plus a
 * background load of the following neighbour, while a popup menu edits the shared ReadConfig and a
 * purchase popup handles VIP chapters the server reports as unbought. mChapterPos and mContentList
 * are the state all these paths share, and the list must be loaded before any chapter request,
 * since each one indexes into it.
 */
package com.cyvidor.cjreader.ui.bookshelf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidor.cjreader.R;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.ReadConfig;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.model.entity.PageID;
import com.cyvidor.cjreader.model.protocol.OnlineChapterInfo;
import com.cyvidor.cjreader.model.protocol.ParseJsonOfUI;
import com.cyvidor.cjreader.model.task.CallBackMsg;
import com.cyvidor.cjreader.model.task.CallBackTask;
import com.cyvidor.cjreader.model.task.InputObjectTask;
import com.cyvidor.cjreader.model.task.OutputFileTask;
import com.cyvidor.cjreader.model.task.OutputObjectTask;
import com.cyvidor.cjreader.reader.BookCache;
import com.cyvidor.cjreader.reader.BookCacheManager;
import com.cyvidor.cjreader.reader.OnlineBookCache;
import com.cyvidor.cjreader.reader.OnlineBookFactory;
import com.cyvidor.cjreader.reader.PageWidget;
import com.cyvidor.cjreader.reader.contants.Contract;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseActivity;
import com.cyvidor.cjreader.sdk.view.ScrollGridView;
import com.cyvidor.cjreader.ui.MainActivity;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Life cycle: onCreate builds data, view and listeners; onSizeChanged creates the page bitmaps;
 * onStop stores the reading point in the database; onDestroy saves the chapter list again and
 * releases the bitmaps, the callback and the battery receiver.
 */
public class OnlineReadingActivity extends BaseActivity {

    /**
     * Size of the page widget in pixels, set in onSizeChanged and 0 until then; isTouchInPopupRect
     * measures the centre menu square from their halves.
     */
    private int mWidth;
    private int mHeight;

    /**
     * Full-screen ARGB_8888 bitmaps behind the two canvases, owned by this activity: replaced on
     * each size change and recycled there and in onDestroy.
     */
    private Bitmap mCurPageBitmap;
    private Bitmap mNextPageBitmap;

    /**
     * Created empty in initReadPage and bound to the bitmaps only in onSizeChanged; mBookFactory
     * draws the page on screen into mCurPageCanvas and the page a flip will reveal into
     * mNextPageCanvas.
     */
    private Canvas mCurPageCanvas;
    private Canvas mNextPageCanvas;

    private PageWidget mPageWidget;

    /**
     * Menu popup, built on first use by popupReadActionWindow and then reused.
     */
    private PopupWindow mPopupWindow;

    /**
     * Holds the previous, current and next chapter caches; mBookFactory pages through the current
     * one, while the touch listener and refreshNewChapter fill the slots and shift between them.
     */
    private BookCacheManager mCacheManager;
    private OnlineBookFactory mBookFactory;

    /**
     * Shared reading settings, read at start and changed by the menu panels and the battery
     * receiver.
     */
    private ReadConfig mReadConfig;

    /**
     * Book ID from the intent, -1 if absent; it keys every URL and every local contents and
     * chapter path.
     */
    private int mOnlineID;
    private String mBookName;
    /**
     * Index into mContentList of the chapter held in the CURRENT cache slot; mPagePos is the
     * starting page within it and is applied only by the INIT load.
     */
    private int mChapterPos;
    private int mPagePos;

    // online chapter info list
    private ArrayList<OnlineChapterInfo> mContentList;

    /**
     * Callback handler registered with the client: it continues loading after the chapter list has
     * been read from disk, retries a failed chapter file read and starts the buy flow for an
     * unbought VIP chapter; arg1 carries a chapter index and arg2 a ChapterAction index.
     */
    private Handler mCallBack = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case CallBackMsg.INPUT_OBJECT_COMPLETED:
                    // contents read from local file
                    mContentList = (ArrayList<OnlineChapterInfo>) msg.obj;
                    // Statuses are reset because a list saved while a chapter was loading could
                    // still say LOADING, and getRequestChapterCache skips any chapter in that
                    // state.
                    for (int i = 0; i < mContentList.size(); i++) {
                        mContentList.get(i).status = OnlineChapterInfo.Status.UNLOAD;
                    }
                    // A saved but empty list is treated like a missing one, and the list is
                    // fetched again from the server.
                    if (mContentList.size() == 0) {
                        getRequestContents();
                    } else {
                        DebugLog.d("get chapter cache init");
                        getRequestChapterCache(mChapterPos, ChapterAction.INIT);
                    }
                    break;
                // No readable saved list, so the list is fetched from the server instead.
                case CallBackMsg.INPUT_OBJECT_ERROR:
                    getRequestContents();
                    break;
                // Retries a failed cache-file read with the same chapter and action, which
                // ChapterAction.getAction rebuilds from arg2.
                case CallBackMsg.CHAPTER_CONTENT_ERROR:
                    getRequestChapterCache(msg.arg1, ChapterAction.getAction(msg.arg2));
                    break;
                // The server reported a VIP chapter as not bought; its price and the balance are
                // fetched before the purchase popup opens.
                case CallBackMsg.RESPONSE_CHAPTER_BUY:
                    getRequestVipInfo(msg.arg1, ChapterAction.getAction(msg.arg2));
                    break;
                default:
                    DebugLog.d("unknown msg:" + Integer.toHexString(msg.what));
                    break;
            }
        }
    };

    // receiver for the battery level shown on the read page
    private BroadcastReceiver mBatteryChangedReceiver = new BroadcastReceiver() {
        // Registered in onCreate and unregistered in onDestroy; battery-changed is a sticky
        // broadcast, so the current level arrives right after registering.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                // Clamps level to scale so the percent never exceeds 1.0; e.g. level 45 with scale
                // 100 gives 0.45, and level 120 with scale 100 gives 1.0. Missing extras default
                // to level 0 and scale 100, giving 0.0.
                int level = intent.getIntExtra("level", 0);
                int scale = intent.getIntExtra("scale", 100);
                if (level > scale) {
                    level = scale;
                }
                float percent = 1.0f * level / scale;
                // Only the config is updated; no redraw is requested here.
                mReadConfig.setBatteryPercent(percent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Method tracing covers the whole life of this screen and is stopped in onDestroy.
        Debug.startMethodTracing(OnlineReadingActivity.class.getSimpleName());
        // Window features must be requested before any content is set, so this comes before
        // initReadPage, which calls setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Order matters: initData sets mReadConfig, which initReadPage reads through
        // loadReadSetting, and initReadListener needs the mPageWidget that initReadPage creates.
        initData();
        initReadPage();
        initReadListener();

        // register receiver for the battery level
        registerReceiver(mBatteryChangedReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    /**
     * @功能简述：初始化，获取章节列表
     */
    private void initData() {
        DebugLog.trace();
        // 获取小说信息
        Intent intent = getIntent();
        // Missing extras fall back to OnlineID -1, chapter 0, page 0 and NeedUpdate 0; only
        // NeedUpdate 1 forces a fresh list from the server.
        mBookName = intent.getStringExtra("BookName");
        mOnlineID = intent.getIntExtra("OnlineID", -1);
        mChapterPos = intent.getIntExtra("ChapterPos", 0);
        mPagePos = intent.getIntExtra("PagePos", 0);
        int needUpdate = intent.getIntExtra("NeedUpdate", 0);
        DebugLog.d(String.format("mBookName=%s, mOnlineID=%s, mChapterPos=%s, mPagePos=%s, needUpdate=%s",
                mBookName, mOnlineID, mChapterPos, mPagePos, needUpdate));

        // 初始化书籍缓存管理类和工厂类
        mReadConfig = AppData.getConfig().getReadConfig();
        // The factory draws from this cache manager; the header listener below gives it the title
        // of the chapter at mChapterPos.
        mCacheManager = new BookCacheManager(OnlineBookCache.class);
        mBookFactory = new OnlineBookFactory(mCacheManager);
        // Returns an empty string until mContentList has been loaded, so the header can be drawn
        // before any chapter arrives.
        mBookFactory.setOnDrawHeaderListener(new OnlineBookFactory.OnDrawHeadListener() {
            @Override
            public String getChapterName() {
                return (mContentList != null) ? mContentList.get(mChapterPos).name : "";
            }
        });

        // 设置客户端回调
        AppData.getClient().setCallBackHander(mCallBack);

        // 获取章节列表
        if (needUpdate == 1) {
            getRequestContents();
        } else {
            // The client callback was set just above, so the list task's result reaches mCallBack,
            // whose INPUT_OBJECT_COMPLETED or INPUT_OBJECT_ERROR case continues the load.
            String path = AppData.getConfig().getOnlineContentsFilePath(mOnlineID);
            InputObjectTask task = new InputObjectTask("OnlineChapter", path);
            AppData.getClient().getTaskManager().addTask(task);
        }
        // The loading dialog stays up until a chapter load or a failure path calls hideProgress.
        showProgress("", getResources().getString(R.string.loading));
    }

    /**
     * @功能简述：设置页面，两张画布表示当前页和下一页
     */
    private void initReadPage() {
        // Orientation and brightness are applied before the widget becomes the content view.
        loadReadSetting();
        // 设置当前视图为Page视图
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        // The widget fills the screen and is the whole content view; every popup later anchors to
        // it.
        mPageWidget = new PageWidget(this);
        mPageWidget.setLayoutParams(lp);
        setContentView(mPageWidget);
        // 创建当前页和下一页画布
        mCurPageCanvas = new Canvas();
        mNextPageCanvas = new Canvas();
    }

    /**
     * Applies the stored orientation and, unless system brightness is chosen, the stored manual
     * brightness to the window.
     */
    private void loadReadSetting() {
        // 设置是否横屏竖屏
        if (mReadConfig.isPortrait()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // 设置屏幕亮度
        if (!mReadConfig.isSysBrightness()) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            // Stored brightness runs 0 to 255 and window brightness 0 to 1, so e.g. 128 becomes
            // about 0.502; with system brightness on, the window value is left alone.
            lp.screenBrightness = Float.valueOf(mReadConfig.getReadBrightness()) * (1f / 255);
            getWindow().setAttributes(lp);
        }
    }

    /**
     * @功能简述：设置监听
     */
    private void initReadListener() {
        // Size changes create the page bitmaps; touches drive page flips and open the menu.
        mPageWidget.setOnSizeChangedListener(new OnPageSizeChangedListener());
        mPageWidget.setOnTouchListener(new OnPageTouchListener());
    }

    /**
     * True for a 300 by 300 square centred on the page, edges excluded; on a 720 by 1280 page, x
     * must lie in (210, 510) and y in (490, 790).
     */
    private boolean isTouchInPopupRect(float x, float y) {
        int popRect = 150;
        return (x < mWidth / 2 + popRect && x > mWidth / 2 - popRect) && (y < mHeight / 2 + popRect && y > mHeight / 2 - popRect);
    }

    /**
     * Applies a changed reading setting: mCacheManager is reset before the current page is drawn
     * again, and postInvalidate requests a repaint without needing the UI thread.
     */
    private void redraw() {
        mCacheManager.reset();
        mBookFactory.draw(mCurPageCanvas);
        mPageWidget.postInvalidate();
    }

    /**
     * @功能简述：访问服务器，获取章节数量，再请求全部章节列表
     */
    private void getRequestContents() {
        // Two-step fetch: this request reads the book name and the chapter count, then
        // getRequestContentsAll asks for chapters 0 to count in one request.
        String url = UrlHelper.chapter(mOnlineID);
        DebugLog.d(url);
        getRequestQueue().add(new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The server's book name replaces the intent's, but the menu title is
                            // set only once, when getReadActionView first builds the menu.
                            OnlineReadingActivity.this.mBookName = response.getString("bkname");
                            int count = response.getInt("count");
                            // A count of 0 or less only shows a toast and, unlike the error paths,
                            // does not leave the screen.
                            if (count <= 0) {
                                showToast("该小说没有章节", Toast.LENGTH_SHORT);
                            } else {
                                getRequestContentsAll(0, count);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A missing or mistyped field ends the screen through goBack, as a
                            // network failure does below.
                            showToast("获取章节数量失败", Toast.LENGTH_LONG);
                            goBack();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.d(error.toString());
                        showToast("获取章节数量失败,网络错误", Toast.LENGTH_LONG);
                        goBack();
                    }
                }
        ));
    }

    /**
     * start and end go straight to UrlHelper.chapter; getRequestContents calls this with 0 and the
     * total count.
     */
    private void getRequestContentsAll(int start, int end) {
        String url = UrlHelper.chapter(mOnlineID, start, end);
        DebugLog.d(url);
        getRequestQueue().add(new JsonArrayRequest(url, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray jsonObject) {
                OnlineChapterInfo[] chapterArray = ParseJsonOfUI.getOnlineBookContentInfo(jsonObject);
                // An empty or unparseable list leaves the screen, because every later step indexes
                // into mContentList.
                if (chapterArray == null || chapterArray.length <= 0) {
                    showToast("没有获取到章节信息", Toast.LENGTH_LONG);
                    goBack();
                    return;
                }

                // clear list
                if (mContentList == null) {
                    // A new list is created only on the first load; after that the existing object
                    // is cleared and refilled.
                    mContentList = new ArrayList<OnlineChapterInfo>();
                } else {
                    mContentList.clear();
                }
                // adapt array to list
                for (int i = 0; i < chapterArray.length; i++) {
                    DebugLog.d("get Chapter:" + chapterArray[i].name);
                    mContentList.add(chapterArray[i]);
                }
                // save contents to local
                saveContents();
                // read current chapter from cache or http
                getRequestChapterCache(mChapterPos, ChapterAction.INIT);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.d(error.toString());
                showToast("获取章节信息失败", Toast.LENGTH_LONG);
                goBack();
            }
        }));
    }

    /**
     * Writes the whole chapter list to this book's contents file in the background, the same path
     * initData reads; an absent or empty list writes nothing.
     */
    private void saveContents() {
        if (mContentList == null || mContentList.size() <= 0) {
            return;
        }
        String path = AppData.getConfig().getOnlineContentsFilePath(mOnlineID);
        OutputObjectTask task = new OutputObjectTask("OnlineContents", mContentList, path);
        task.setArgurment(mOnlineID);
        AppData.getClient().getTaskManager().addTask(task);
    }

    /**
     * Central chapter loader. A chapter whose cache file exists is read by ReadChapterTask;
     * otherwise it is requested from the public or VIP endpoint, and the JSON goes to
     * ResponseChapterTask. Both paths end in refreshNewChapter with the same action and index. The
     * chapter is marked LOADING while a load is in flight, and each completion path of both tasks
     * and of the network error listener sets it back to UNLOAD.
     */
    private void getRequestChapterCache(final int chapterIndex, final ChapterAction action) {
        // chapterIndex must be a valid index into the loaded mContentList.
        final OnlineChapterInfo chapterInfo = mContentList.get(chapterIndex);
        DebugLog.d(String.format("get chapterCache (id:%s, pos:%s, action:%s)", chapterInfo.id, chapterIndex, action.toString()));
        // if this chapter is already loading, then return
        if (chapterInfo.status == OnlineChapterInfo.Status.LOADING) {
            // A second request for a chapter already in flight is dropped, whatever its action;
            // e.g. a DOWN for chapter 6 while its CACHE_NEXT is pending returns here without
            // showing progress.
            DebugLog.w(String.format("this chapter is already loading (id:%s, pos:%s, action:%s, status:%s)",
                    chapterInfo.id, chapterIndex, action.toString(), chapterInfo.status));
            return;
        }
        // 同步加载的话，显示Loading
        if (action.index < ChapterAction.CACHE_PREV.index) {
            // INIT, DOWN, UP and JUMP (index 0 to 3) are loads the reader waits for and get the
            // loading dialog; CACHE_PREV, CACHE_NEXT and LOAD (4 to 6) run without it.
            showProgress("", getResources().getString(R.string.loading));
        }
        // if chapter is loaded to local, then read from local
        if (isChapterLoaded(chapterInfo.id, chapterInfo.time)) {
            DebugLog.d("start read chapter from cache file:" + chapterInfo.id + ", chapterIndex:" + chapterIndex);
            // Marked LOADING before the task is queued, so a request arriving in the meantime is
            // dropped above.
            chapterInfo.status = OnlineChapterInfo.Status.LOADING;
            String path = AppData.getConfig().getOnlineChapterFilePath(mOnlineID, chapterInfo.id, chapterInfo.time);
            ReadChapterTask task = new ReadChapterTask("chLocal" + chapterIndex, path);
            task.setMessageArgument(action, chapterIndex);
            AppData.getClient().getTaskManager().addTask(task);
            return;
        }

        // start read from http
        DebugLog.d("=== WILL GET FROM HTTP ==================================================");
        String url;
        // Type 0 chapters use the public URL; any other type needs the signed-in user's token, and
        // without one the load stops with a toast.
        if (chapterInfo.type == 0) {
            url = UrlHelper.chapterPublic(mOnlineID, chapterInfo.id);
            DebugLog.d("TYPE_PUBLIC: " + url);
        } else {
            String token = AppData.getConfig().getClientUser().getToken();
            if (token == null || token.equals("")) {
                hideProgress();
                showToast("用户未登录，不能阅读vip章节", Toast.LENGTH_LONG);
                return;
            }
            url = UrlHelper.chapterVip(token, mOnlineID, chapterInfo.id);
            DebugLog.d("TYPE_VIP: chapterID:" + chapterInfo.id);
        }

        // The timing covers only building and queueing the request; Volley runs it asynchronously,
        // so the response arrives later in the listener.
        long start = System.currentTimeMillis();
        DebugLog.d(chapterInfo.name + ", start:" + start);
        // Marked LOADING only after the token check, so a load refused for a missing token does
        // not block later attempts.
        chapterInfo.status = OnlineChapterInfo.Status.LOADING;
        getRequestQueue().add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The JSON is handed to ResponseChapterTask, which decodes it and calls
                // refreshNewChapter with this call's index and action.
                ResponseChapterTask task = new ResponseChapterTask("chOnline" + chapterIndex, response, chapterIndex, action);
                AppData.getClient().getTaskManager().addTask(task);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.d(error.toString());
                // On a network error the LOADING mark is cleared so the chapter can be requested
                // again, and the dialog is closed only for loads that showed it.
                OnlineChapterInfo chapter = mContentList.get(chapterIndex);
                chapter.status = OnlineChapterInfo.Status.UNLOAD;
                if (action.index < ChapterAction.CACHE_PREV.index) {
                    hideProgress();
                }
            }
        }));
        long end = System.currentTimeMillis();
        DebugLog.d("used:" + (end - start));
    }

    /**
     * The cache path is built from the chapter's time value as well as its ID, so a chapter whose
     * time changes maps to a new file and is downloaded again.
     */
    private boolean isChapterLoaded(int chapterID, long time) {
        String path = AppData.getConfig().getOnlineChapterFilePath(mOnlineID, chapterID, time);
        File f =  new File(path);
        return f.exists();
    }

    /**
     * Handles a chapter JSON response. Public chapters need code 1 and are also written to the
     * cache file. For VIP chapters, codes -2 and -3 give a toast, -1 starts the buy flow and 1
     * shows the text. Any other code changes nothing but the status.
     */
    private class ResponseChapterTask extends CallBackTask {
        private JSONObject response;
        private OnlineChapterInfo chapter;
        private ChapterAction action;
        private int chapterIndex;

        public ResponseChapterTask(String strTaskName, JSONObject response, int chapterIndex, ChapterAction action) {
            super(strTaskName);
            this.response = response;
            // The chapter object is captured when the task is built, so this task updates that
            // object even if mContentList is refilled before it runs.
            this.chapter = mContentList.get(chapterIndex);
            this.action = action;
            this.chapterIndex = chapterIndex;
        }

        @Override
        protected void doTask() {
            DebugLog.d("responseTask:" + Thread.currentThread());
            try {
                // code is read first; a missing field throws and is handled by the catch, which
                // clears the status.
                int code = response.getInt("code");
                if (chapter.type == 0) {
                    if (code == 1) {
                        String name = response.getString("ch_name");
                        String content = response.getString("ch_content");
                        // Name and content arrive URL-encoded; URLDecoder.decode(String) decodes
                        // them with the platform default charset.
                        name = URLDecoder.decode(name);
                        content = URLDecoder.decode(content);
                        DebugLog.d("get chapter from server:" + name);
                        // The text is shown first and the cache-file write is queued after it;
                        // once the file exists, isChapterLoaded lets later requests for this
                        // chapter read it locally.
                        refreshNewChapter(content, action, chapterIndex);
                        String filePath = AppData.getConfig().getOnlineChapterFilePath(mOnlineID, chapter.id, chapter.time);
                        OutputFileTask task = new OutputFileTask("chapterWrite" + chapter.id, content, filePath);
                        AppData.getClient().getTaskManager().addTask(task);
                        chapter.status = OnlineChapterInfo.Status.UNLOAD;
                    } else {
                        // For a public chapter, any code other than 1 shows the server's msg, even
                        // for background prefetches.
                        showToast(response.getString("msg"), Toast.LENGTH_LONG);
                        chapter.status = OnlineChapterInfo.Status.UNLOAD;
                    }
                } else {
                    // The VIP branch clears the status up front, so a reload after buying is not
                    // blocked by the LOADING check.
                    chapter.status = OnlineChapterInfo.Status.UNLOAD;
                    switch (code) {
                        case -3:
                        case -2:
                            // Errors -2 and -3 are shown only for loads the reader waits for;
                            // prefetches fail without a message.
                            if (action.index < ChapterAction.CACHE_PREV.index) {
                                showToast("response chapter:" + response.getString("msg"), Toast.LENGTH_LONG);
                            }
                            break;
                        case -1:
                            DebugLog.d("本章节尚未购买 :" + chapter.name);
                            if (action.index < ChapterAction.CACHE_PREV.index) {
                                // Only waited-for loads start the buy flow, so a CACHE_NEXT
                                // prefetch of an unbought chapter never opens the purchase window;
                                // mCallBack receives chapterIndex in arg1 and the action index in
                                // arg2.
                                sendMessage(CallBackMsg.RESPONSE_CHAPTER_BUY, chapterIndex, action.index);
                            }
                            break;
                        case 1:
                            String name = response.getString("ch_name");
                            String content = response.getString("ch_content");
                            name = URLDecoder.decode(name);
                            content = URLDecoder.decode(content);
                            DebugLog.d("get chapter from server:" + name);
                            // Unlike the public branch, this branch does not write a cache file,
                            // so it leaves no file for isChapterLoaded to find.
                            refreshNewChapter(content, action, chapterIndex);
                            break;
                        default:
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                chapter.status = OnlineChapterInfo.Status.UNLOAD;
            }
            // Closes the dialog for waited-for loads whichever branch ran, including the JSON
            // error path.
            if (action.index < ChapterAction.CACHE_PREV.index) {
                hideProgress();
            }
        }
    }

    /**
     * Reads a cached chapter file as a task. setMessageArgument must be called before the task
     * runs, since doTask reads action and chapterIndex.
     */
    public class ReadChapterTask extends CallBackTask {
        private ChapterAction action;
        private int chapterIndex;
        private String filePath;

        public ReadChapterTask(String strTaskName, String filePath) {
            super(strTaskName);
            this.filePath = filePath;
        }

        public void setMessageArgument(ChapterAction action, int chapterIndex) {
            this.action = action;
            this.chapterIndex = chapterIndex;
        }

        @Override
        protected void doTask() {
            DebugLog.d("start doTask at chapterIndex:" + chapterIndex);
            OnlineChapterInfo chapter = mContentList.get(chapterIndex);
            try {
                File f = new File(filePath);
                // The file is mapped read-only and copied byte by byte into an array of its full
                // length.
                long len = f.length();
                RandomAccessFile raFile = new RandomAccessFile(filePath, "r");
                MappedByteBuffer mbBuffer = raFile.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, len);
                byte[] byteBuffer = new byte[(int) len];
                for (int i = 0; i < (int)len; i++)
                    byteBuffer[i] = mbBuffer.get(i);
                // new String(byte[]) decodes with the platform default charset.
                String strBuffer = new String(byteBuffer);
                raFile.close();
                DebugLog.d("get chapter from cache file:" + chapter.name);
                refreshNewChapter(strBuffer, action, chapterIndex);
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, such as a file removed after isChapterLoaded checked it, posts
                // CHAPTER_CONTENT_ERROR so mCallBack retries the same chapter and action.
                sendMessage(CallBackMsg.CHAPTER_CONTENT_ERROR, chapterIndex, action.index);
            }
            // Runs after success and failure alike; unlike ResponseChapterTask, it calls
            // hideProgress even for prefetches.
            chapter.status = OnlineChapterInfo.Status.UNLOAD;
            hideProgress();
        }
    }

    /**
     * Places a loaded chapter according to its action. INIT and JUMP discard all slots, fill
     * CURRENT and prefetch the next chapter. DOWN and UP fill NEXT or PREVIOUS and shift the slots
     * one step. These four update mChapterPos and redraw both canvases. CACHE_PREV and CACHE_NEXT
     * only fill a neighbour slot and return without drawing, and LOAD only logs. Example: opening
     * at chapter 5, page 3 parses chapter 5 into CURRENT at page 3 and requests chapter 6 as
     * CACHE_NEXT.
     */
    private void refreshNewChapter(String chapterContent, ChapterAction action, int chapterIndex) {
        switch (action) {
            case INIT:
                // INIT discards all three slots before filling CURRENT, so no neighbour from an
                // earlier chapter remains.
                mCacheManager.clear();
                // 添加当前页
                BookCache bookCache = mCacheManager.getCache(BookCacheManager.PageIndex.CURRENT);
                bookCache.parse(chapterContent);
                // mPagePos comes from the intent, so only the first load restores the saved page;
                // JUMP starts at the first page instead.
                bookCache.setPosition(mPagePos);
                mChapterPos = chapterIndex;
                // 获取下一章内容
                if (mChapterPos + 1 < mContentList.size()) {
                    // Only the following chapter is prefetched here; the previous one is loaded
                    // when the reader first flips back past page one.
                    getRequestChapterCache(mChapterPos + 1, ChapterAction.CACHE_NEXT);
                }
                break;
            case DOWN:
                // The new chapter starts on its first page, then move(true) makes the NEXT slot
                // current.
                BookCache nextCache = mCacheManager.getCache(BookCacheManager.PageIndex.NEXT);
                nextCache.parse(chapterContent);
                nextCache.pageFirst();
                // 更新位置
                mCacheManager.move(true);
                // No further neighbour is requested after a DOWN or UP load.
                mChapterPos = chapterIndex;
                break;
            case UP:
                // Going back lands on the last page of the previous chapter, then move(false)
                // makes the PREVIOUS slot current.
                BookCache prevCache = mCacheManager.getCache(BookCacheManager.PageIndex.PREVIOUS);
                prevCache.parse(chapterContent);
                prevCache.pageEnd();
                // 更新位置
                mCacheManager.move(false);
                mChapterPos = chapterIndex;
                break;
            case JUMP:
                // 清空所有
                mCacheManager.clear();
                // 添加当前页
                BookCache curCache = mCacheManager.getCache(BookCacheManager.PageIndex.CURRENT);
                curCache.parse(chapterContent);
                curCache.pageFirst();
                mChapterPos = chapterIndex;
                // 获取下一章
                if (mChapterPos + 1 < mContentList.size()) {
                    getRequestChapterCache(mChapterPos + 1, ChapterAction.CACHE_NEXT);
                }
                break;
            // Prefetched neighbours are parsed and placed at the page nearest the current chapter,
            // so a later flip can move into them without a load.
            case CACHE_PREV:
                BookCache cacheBookPrev = mCacheManager.getCache(BookCacheManager.PageIndex.PREVIOUS);
                cacheBookPrev.parse(chapterContent);
                cacheBookPrev.pageEnd();
                return;
            case CACHE_NEXT:
                BookCache cacheBookNext = mCacheManager.getCache(BookCacheManager.PageIndex.NEXT);
                cacheBookNext.parse(chapterContent);
                cacheBookNext.pageFirst();
                return;
            case LOAD:
                DebugLog.d(String.format("章节预读到本地完成, pos:%s, chapterID:%s", mChapterPos, mContentList.get(mChapterPos).id));
                return;
        }
        // Both canvases are drawn from the newly placed chapter, and postInvalidate asks the
        // widget to repaint.
        mBookFactory.draw(mCurPageCanvas);
        mBookFactory.draw(mNextPageCanvas);
        mPageWidget.postInvalidate();
    }

    /**
     * Says what a loaded chapter is for. index travels through Message.arg2 and is compared with
     * CACHE_PREV.index: values 0 to 3 are loads the reader waits for and 4 to 6 are background
     * loads, so new constants must keep that order.
     */
    public enum ChapterAction {
        INIT(0), DOWN(1), UP(2), JUMP(3), CACHE_PREV(4), CACHE_NEXT(5), LOAD(6);
        int index;
        ChapterAction(int index) {
            this.index = index;
        }
        /**
         * Inverse of index, used for values read back from a Message; any other value gives null.
         */
        public static ChapterAction getAction(int index) {
            ChapterAction action;
            switch (index) {
                case 0:
                    action = INIT;
                    break;
                case 1:
                    action = DOWN;
                    break;
                case 2:
                    action = UP;
                    break;
                case 3:
                    action = JUMP;
                    break;
                case 4:
                    action = CACHE_PREV;
                    break;
                case 5:
                    action = CACHE_NEXT;
                    break;
                case 6:
                    action = LOAD;
                    break;
                default:
                    action = null;
                    break;
            }
            return action;
        }
    }

    /**
     * Where the current touch went down and whether it has stayed within the tap threshold since;
     * set on ACTION_DOWN and checked on ACTION_UP to tell a tap from a drag.
     */
    private float mCurrentDownMotionX = 0;
    private float mCurrentDownMotionY = 0;
    private boolean mAlwaysInTapRegion = false;

    /**
     * page touch listener
     *
     */
    private class OnPageTouchListener implements View.OnTouchListener {
        /**
         * Drives page flips. On ACTION_DOWN it picks the direction, and when pageUp or pageDown
         * reports that the current chapter has no further page that way, it moves to or loads the
         * neighbouring chapter before the next page is drawn. MOVE and UP go to the widget, except
         * that a tap in the centre square opens the menu.
         */
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean bRet = false;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Every new touch starts out as a possible tap.
                mAlwaysInTapRegion = true;
                mCurrentDownMotionX = event.getX();
                mCurrentDownMotionY = event.getY();

                // Any running flip animation is stopped and the current page redrawn before
                // paging, so the widget animates from the page now on screen.
                mPageWidget.abortAnimation();
                // The widget receives the touch point before DragToRight is asked which way the
                // flip goes.
                mPageWidget.calcCornerXY(event.getX(), event.getY());
                // 获取当前页位图
                mBookFactory.draw(mCurPageCanvas);
                // 当点击的位置为菜单区域时
                if (isTouchInPopupRect(event.getX(), event.getY())) {
                    // A touch starting in the centre square never flips; returning true keeps the
                    // gesture so ACTION_UP can open the menu.
                    return true;
                }
                // pull to right
                if (mPageWidget.DragToRight()) {
                    // page move
                    if (!mBookFactory.pageUp()) {
                        // first chapter
                        if (mChapterPos == 0) {
                            // Flipping back from the first page of chapter 0 is refused: scrolling
                            // is switched off and no next page is drawn.
                            showToast("已经是第一页了", Toast.LENGTH_SHORT);
                            mPageWidget.setScrolling(false);
                            return bRet;
                        }
                        // If the previous chapter was prefetched, it becomes current at its last
                        // page and the one before it is prefetched; e.g. at chapter 4's first page
                        // with chapter 3 cached, chapter 3 becomes current and chapter 2 is
                        // requested as CACHE_PREV.
                        BookCache cache = mCacheManager.getCache(BookCacheManager.PageIndex.PREVIOUS);
                        if (cache.getPageCount() > 0) {
                            DebugLog.d("page move up");
                            cache.pageEnd();
                            mCacheManager.move(false);
                            mChapterPos--;
                            // 获取前一章内容
                            if (mChapterPos - 1 >= 0) {
                                getRequestChapterCache(mChapterPos - 1, ChapterAction.CACHE_PREV);
                            }
                        } else {
                            // page load
                            DebugLog.d("page load up");
                            // The previous chapter is not in memory: an UP load fetches it with
                            // the loading dialog, and refreshNewChapter shifts the slots when it
                            // arrives.
                            getRequestChapterCache(mChapterPos - 1, ChapterAction.UP);
                        }
                    }
                } else {
                    // page move
                    if (!mBookFactory.pageDown()) {
                        // last chapter
                        if (mChapterPos + 1 >= mContentList.size()) {
                            // At the last page of the last chapter, the end popup opens instead of
                            // a flip.
                            mPageWidget.setScrolling(false);
                            popupEndWindow();
                            return bRet;
                        }
                        BookCache cache = mCacheManager.getCache(BookCacheManager.PageIndex.NEXT);
                        // Mirror of the backward case: a prefetched next chapter becomes current
                        // at its first page; e.g. moving from chapter 6 to 7 requests chapter 8 as
                        // CACHE_NEXT if the list has one.
                        if (cache.getPageCount() > 0) {
                            DebugLog.d("page move down");
                            cache.pageFirst();
                            mCacheManager.move(true);
                            mChapterPos++;
                            // 获取下及章内容
                            if (mChapterPos + 1 < mContentList.size()) {
                                getRequestChapterCache(mChapterPos + 1, ChapterAction.CACHE_NEXT);
                            }
                        } else {
                            // page load
                            DebugLog.d("page load down");
                            // The next chapter is not in memory: a DOWN load fetches it, showing
                            // the loading dialog.
                            getRequestChapterCache(mChapterPos + 1, ChapterAction.DOWN);
                        }
                    }
                }
                // 获取下一页位图
                mBookFactory.draw(mNextPageCanvas);
                // The page after any move has been drawn into the next canvas; scrolling is then
                // enabled, and the widget starts its flip from this event.
                mPageWidget.setScrolling(true);
                mPageWidget.doInternalTouchDown(event);
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                if (mAlwaysInTapRegion) {
                    // The squared distance is compared with 20, so a finger that moves more than
                    // about 4.5 pixels no longer counts as a tap; e.g. dx 3 and dy 4 give 25 and
                    // end the tap.
                    int x = (int) (event.getX() - mCurrentDownMotionX);
                    int y = (int) (event.getY() - mCurrentDownMotionY);
                    int scaleSquare = x * x + y * y;
                    if (scaleSquare > 20) {
                        mAlwaysInTapRegion = false;
                    }
                }
                // Every move goes to the widget, whether or not the gesture still counts as a tap.
                mPageWidget.doInternalTouchMove(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // A tap with no drag past the threshold that ends in the centre square stops the
                // flip and opens the menu; any other release lets the widget finish its flip.
                if (mAlwaysInTapRegion) {
                    // a tap in the center area pops up the action window
                    if (isTouchInPopupRect(event.getX(), event.getY())) {
                        mPageWidget.setScrolling(false);

                        popupReadActionWindow();
                        return bRet;
                    }
                }
                mPageWidget.doInternalTouchUp(event);
            }
            // All other events count as handled.
            return true;
        }
    }

    /**
     * Container inside the menu view that shows one sub-panel at a time; set when
     * getReadActionView first builds the menu.
     */
    private FrameLayout mActionPopFrame = null;

    /**
     * The popup is built on first use around the menu view and shown full-size over the page
     * widget each time.
     */
    private void popupReadActionWindow() {
        if (mPopupWindow == null) {
            // Focusable and touchable so the menu takes key and touch input, with outside touches
            // enabled and a background drawable set.
            mPopupWindow = new PopupWindow(getReadActionView(), LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setTouchable(true);
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        mPopupWindow.showAtLocation(mPageWidget, Gravity.FILL, 0, 0);
    }

    /**
     * Also hides the sub-panel container, so the next opening shows only the menu bars;
     * mActionPopFrame is set whenever mPopupWindow exists, because the popup is built from
     * getReadActionView.
     */
    private void hideReadActionWindow() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
            mActionPopFrame.setVisibility(View.INVISIBLE);
        }
    }

    private View mReadActionView = null;
    private ImageButton ibBookmark = null;

    /**
     * Inflates the menu once and wires its buttons. A click on the menu's own background hides it.
     * The bottom buttons each show one sub-panel in mActionPopFrame and mark themselves through
     * ivSelect, whose order is progress, brightness, font, background, more.
     */
    private View getReadActionView() {
        if (mReadActionView == null) {
            mReadActionView = LayoutInflater.from(this).inflate(R.layout.read_action_new, null);
            // Only clicks that no clickable child takes reach this listener, which is why each
            // sub-panel root gets a click listener of its own.
            mReadActionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideReadActionWindow();
                }
            });
            // 返回按钮和标题栏
            ImageButton btnBack = (ImageButton) mReadActionView.findViewById(R.id.read_go_back_ib);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // goBack finishes the activity with the reading position as its result; the
                    // exit animation is set afterwards.
                    goBack();
                    overridePendingTransition(R.anim.move_left_in, R.anim.move_left_out);
                }
            });
            TextView tvTitle = (TextView) mReadActionView.findViewById(R.id.read_title_tv);
            // The title is fixed when the menu is first built.
            tvTitle.setText(mBookName);

            // 左下方按钮
            ImageButton btnContents = (ImageButton) mReadActionView.findViewById(R.id.read_contents_ib);
            btnContents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OnlineReadingActivity.this, OnlineBookContentsActivity.class);
                    intent.putExtra("bookID", mOnlineID);
                    intent.putExtra("bookName", mBookName);
                    intent.putExtra("fromReading", true);
                    intent.putExtra("chapterPos", mChapterPos);
                    // The contents screen has to return RESULT_JUMP_TO_CHAPTER with a ChapterPos
                    // extra, because onActivityResult checks resultCode, not this request code.
                    startActivityForResult(intent, 16);
                }
            });
            ibBookmark = (ImageButton) mReadActionView.findViewById(R.id.read_bookmark_ib);
            ibBookmark.setVisibility(View.GONE);

            // 底部功能键
            ImageButton btnProgress = (ImageButton) mReadActionView.findViewById(R.id.read_progress_ib);
            ImageButton btnBright = (ImageButton) mReadActionView.findViewById(R.id.read_bright_ib);
            ImageButton btnFont = (ImageButton) mReadActionView.findViewById(R.id.read_font_ib);
            ImageButton btnBg = (ImageButton) mReadActionView.findViewById(R.id.read_bg_ib);
            ImageButton btnMore = (ImageButton) mReadActionView.findViewById(R.id.read_more_ib);
            // One marker per bottom button, in the order of selectResID; each click handler shows
            // only its own index, 0 to 4.
            final ImageView[] ivSelect = new ImageView[5];
            int[] selectResID = new int[] {R.id.progress_select_iv, R.id.bright_select_iv, R.id.font_select_iv, R.id.bg_select_iv, R.id.more_select_iv};
            for (int i = 0; i < selectResID.length; i++) {
                ivSelect[i] = (ImageView) mReadActionView.findViewById(selectResID[i]);
            }

            // not implement , not load buttons around process button
            mReadActionView.findViewById(R.id.read_progress_layout).setVisibility(View.GONE);
            // 进度
            btnProgress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showProgressWindow();
                    // Marker 0 belongs to the progress button; the other handlers follow the same
                    // pattern with their own index.
                    for (int i = 0; i < 5; i++) {
                        if (i == 0) {
                            ivSelect[i].setVisibility(View.VISIBLE);
                        } else {
                            ivSelect[i].setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            // 夜间模式
            mReadActionView.findViewById(R.id.read_night_ib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Night mode is flipped in the shared config and the page redrawn with it.
                    hideReadActionWindow();
                    boolean bIsNight = !mReadConfig.isNight();
                    mReadConfig.setNight(bIsNight);
                    redraw();
                }
            });
            // 亮度
            btnBright.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBrightView();
                    for (int i = 0; i < 5; i++) {
                        if (i == 1) {
                            ivSelect[i].setVisibility(View.VISIBLE);
                        } else {
                            ivSelect[i].setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            // 字体
            btnFont.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFontWindow();
                    for (int i = 0; i < 5; i++) {
                        if (i == 2) {
                            ivSelect[i].setVisibility(View.VISIBLE);
                        } else {
                            ivSelect[i].setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            // 横竖屏
            mReadActionView.findViewById(R.id.read_portrait_ib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideReadActionWindow();
                    // Orientation and the stored preference change together, so loadReadSetting
                    // applies the same choice next time.
                    if (mReadConfig.isPortrait()) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        mReadConfig.setPortrait(false);
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        mReadConfig.setPortrait(true);
                    }
                }
            });
            // 背景
            btnBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showBgView();
                    for (int i = 0; i < 5; i++) {
                        if (i == 3) {
                            ivSelect[i].setVisibility(View.VISIBLE);
                        } else {
                            ivSelect[i].setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            // 更多选项
            btnMore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showMoreWindow();
                    for (int i = 0; i < 5; i++) {
                        if (i == 4) {
                            ivSelect[i].setVisibility(View.VISIBLE);
                        } else {
                            ivSelect[i].setVisibility(View.INVISIBLE);
                        }
                    }
                }
            });
            // 添加显示的容器
            mActionPopFrame = (FrameLayout) mReadActionView.findViewById(R.id.pop_frame);
        }
        return mReadActionView;
    }

    private View progressView = null;
    private TextView tvProgress = null;
    private SeekBar seekBar = null;

    /**
     * Builds the progress panel once; its seek bar has a range of 0 to 100, but its listeners are
     * empty, so it changes no state.
     */
    private void showProgressWindow() {
        if (progressView == null) {
            progressView = LayoutInflater.from(this).inflate(R.layout.read_action_progress, null);
            // An empty listener makes the panel clickable, so taps on it stop here instead of
            // reaching the menu background, which would hide the whole menu.
            progressView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            tvProgress = (TextView) progressView.findViewById(R.id.progressText);
            seekBar = (SeekBar) progressView.findViewById(R.id.seekBar);
            View ibDown = progressView.findViewById(R.id.progress_down_btn);
            View ibUp = progressView.findViewById(R.id.progress_up_btn);
            // 设置最大值
            seekBar.setMax(100);
            // 拖动事件
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }
            });
            ibDown.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            ibUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
        // Only one sub-panel is shown at a time: the container is emptied before this one is
        // added.
        mActionPopFrame.removeAllViews();
        mActionPopFrame.addView(progressView);
        mActionPopFrame.setVisibility(View.VISIBLE);
    }

    private View brightView = null;
    /**
     * False while the plus and minus buttons move the bar themselves, so the onProgressChanged
     * they trigger does not apply the brightness again; a new drag sets it back to true.
     */
    private boolean isProgress = true;

    private void showBrightView() {
        if (brightView == null) {
            brightView = LayoutInflater.from(this).inflate(R.layout.read_action_bright, null);
            brightView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // The checkbox mirrors the stored choice of system brightness over the manual value.
            final CheckBox cbSysBrightness = (CheckBox) brightView.findViewById(R.id.read_system_brightness_cb);
            cbSysBrightness.setChecked(mReadConfig.isSysBrightness());
            final SeekBar seekBar = (SeekBar) brightView.findViewById(R.id.seekBar);
            // 最大值
            seekBar.setMax(255);
            // 设置当前值
            int brightness = mReadConfig.getReadBrightness();
            // The bar starts at the stored manual value, even while system brightness is on.
            seekBar.setProgress(brightness);
            // 拖动事件
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onStopTrackingTouch(SeekBar arg0) {
                }
                @Override
                public void onStartTrackingTouch(SeekBar arg0) {
                    // Starting a drag turns system brightness off, which also restores the stored
                    // manual value through the checkbox listener.
                    cbSysBrightness.setChecked(false);
                    isProgress = true;
                }
                @Override
                public void onProgressChanged(SeekBar arg0, int progress, boolean arg2) {
                    if (!isProgress) return;
                    // Drag values of 5 or below are neither applied nor stored; e.g. 128 sets the
                    // window to about 0.502 and stores 128.
                    if (progress > 5) {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.screenBrightness = Float.valueOf(progress) * (1f / 255);
                        getWindow().setAttributes(lp);
                        mReadConfig.setReadBrightness(progress);
                    }
                }
            });
            cbSysBrightness.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton arg0, boolean check) {
                    // -1 hands the screen back to the system brightness setting; unchecking
                    // restores the stored 0 to 255 value scaled to 0 to 1.
                    if (check) {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.screenBrightness = -1.0f;
                        getWindow().setAttributes(lp);
                    } else {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.screenBrightness = Float.valueOf(mReadConfig.getReadBrightness()) * (1f / 255);
                        getWindow().setAttributes(lp);
                    }
                    // The choice is stored whether the user ticked the box or a drag unticked it.
                    mReadConfig.setSysBrightness(check);
                }
            });
            ImageButton ibSub = (ImageButton) brightView.findViewById(R.id.progress_down_btn);
            ImageButton ibAdd = (ImageButton) brightView.findViewById(R.id.progress_up_btn);
            ibSub.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Steps of 5 in either direction, clamped to 0 and 255; e.g. 3 minus 5 gives
                    // 0, and 253 plus 5 gives 255, window value 1.0. The buttons do nothing while
                    // system brightness is on or the bar is at its end.
                    if (seekBar.getProgress() == 0 || cbSysBrightness.isChecked()) {
                        return;
                    }
                    isProgress = false;
                    int progress = mReadConfig.getReadBrightness();
                    progress -= 5;
                    if (progress < 0) progress = 0;
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.screenBrightness = (progress * 1.0f) / 255;
                    getWindow().setAttributes(lp);
                    mReadConfig.setReadBrightness(progress);
                    // This setProgress fires onProgressChanged, which ignores it because
                    // isProgress is false.
                    seekBar.setProgress(progress);
                }
            });
            ibAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (seekBar.getProgress() == seekBar.getMax() || cbSysBrightness.isChecked()) {
                        return;
                    }
                    isProgress = false;
                    int progress = mReadConfig.getReadBrightness();
                    progress += 5;
                    if (progress > 255) progress = 255;
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.screenBrightness = (progress * 1.0f) / 255;
                    getWindow().setAttributes(lp);
                    mReadConfig.setReadBrightness(progress);
                    seekBar.setProgress(progress);
                }
            });
        }
        mActionPopFrame.removeAllViews();
        mActionPopFrame.addView(brightView);
        mActionPopFrame.setVisibility(View.VISIBLE);
    }

    private View fontView = null;

    /**
     * Builds the font panel once. Each button changes the text size by 2 and redraws; a click less
     * than 250 ms after that button's last accepted click, or after its listener was created, only
     * shows a warning toast.
     */
    private void showFontWindow() {
        if (fontView == null) {
            fontView = LayoutInflater.from(this).inflate(R.layout.read_action_font, null);
            fontView.setClickable(true);
            Button btnFontSub = (Button) fontView.findViewById(R.id.read_font_sub_btn);
            Button btnFontAdd = (Button) fontView.findViewById(R.id.read_font_add_btn);
            // 字体减小按钮
            btnFontSub.setOnClickListener(new View.OnClickListener() {
                // Each button keeps its own timestamp, so a click on one is not throttled by a
                // recent click on the other.
                private long lastSetting = System.currentTimeMillis();
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastSetting < 250) {
                        showToast("请不要频繁的修改字体大小", Toast.LENGTH_SHORT);
                    } else {
                        int size = mReadConfig.getTextSize() - 2;
                        // setTextSize reports whether the new size was accepted; when it refuses,
                        // a toast reports the size limit and nothing is redrawn.
                        if (mReadConfig.setTextSize(size)) {
                            redraw();
                            mReadConfig.setTextSize(size);
                        } else {
                            showToast("已经是最小号字体了", Toast.LENGTH_SHORT);
                        }
                        lastSetting = System.currentTimeMillis();
                    }
                }
            });
            // 字体增大按钮
            btnFontAdd.setOnClickListener(new View.OnClickListener() {
                private long lastSetting = System.currentTimeMillis();
                @Override
                public void onClick(View v) {
                    if (System.currentTimeMillis() - lastSetting < 250) {
                        showToast("请不要频繁的修改字体大小", Toast.LENGTH_SHORT);
                    } else {
                        int size = mReadConfig.getTextSize() + 2;
                        if (mReadConfig.setTextSize(size)) {
                            redraw();
                            mReadConfig.setTextSize(size);
                        } else {
                            showToast("已经是最大号字体了", Toast.LENGTH_SHORT);
                        }
                        lastSetting = System.currentTimeMillis();
                    }
                }
            });
        }
        mActionPopFrame.removeAllViews();
        mActionPopFrame.addView(fontView);
        mActionPopFrame.setVisibility(View.VISIBLE);
    }

    private View bgView = null;

    /**
     * Builds the background panel once: a grid of four thumbnails, where the one matching the
     * stored index is shown in its selected form unless night mode is on.
     */
    private void showBgView() {
        if (bgView == null) {
            bgView = LayoutInflater.from(this).inflate(R.layout.read_action_bg, null);
            bgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // Parallel arrays: entry i is thumbnail i in its plain and its selected form.
            final int[] bgRes = new int[] {R.drawable.read_bg1_new1, R.drawable.read_bg2_new1, R.drawable.read_bg3_new1, R.drawable.read_bg4_new1};
            final int[] bgResSelected = new int[] {R.drawable.read_bg1_new2, R.drawable.read_bg2_new2, R.drawable.read_bg3_new2, R.drawable.read_bg4_new2};
            final List<HashMap<String, Integer>> list = new ArrayList<HashMap<String, Integer>>();
            {
                for (int i = 0; i < bgRes.length; i++) {
                    HashMap<String, Integer> map = new HashMap<String, Integer>();
                    if (mReadConfig.getBackColorIndex() == i && !mReadConfig.isNight()) {
                        map.put("read_bg", bgResSelected[i]);
                    } else {
                        map.put("read_bg", bgRes[i]);
                    }
                    list.add(map);
                }
            }
            // Each map fills the image view of one grid item, so changing a map and calling
            // notifyDataSetChanged swaps that item's image.
            final SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.read_bg_item, new String[] { "read_bg" }, new int[] { R.id.read_bg_iv });
            ScrollGridView gridView = (ScrollGridView) bgView.findViewById(R.id.read_bg_girdview);
            gridView.setAdapter(adapter);
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the already selected background in day mode does nothing. Otherwise
                    // night mode is turned off, the old and new thumbnails swap images, and the
                    // new index is stored and drawn; e.g. going from index 1 to 3 gives item 1 its
                    // plain image and item 3 its selected one.
                    if (mReadConfig.getBackColorIndex() == position && !mReadConfig.isNight()) {
                        return;
                    }
                    // 设置背景按钮对应的背景图
                    mReadConfig.setNight(false);
                    HashMap<String, Integer> map = list.get(mReadConfig.getBackColorIndex());
                    map.put("read_bg", bgRes[mReadConfig.getBackColorIndex()]);
                    map = list.get(position);
                    map.put("read_bg", bgResSelected[position]);
                    adapter.notifyDataSetChanged();
                    // 设置阅读背景索引
                    mReadConfig.setBackColorIndex(position);
                    redraw();
                }
            });
        }
        mActionPopFrame.removeAllViews();
        mActionPopFrame.addView(bgView);
        mActionPopFrame.setVisibility(View.VISIBLE);
    }

    private TextView tvMarginWidth;
    private TextView tvLineSpace;

    private SeekBar sbMarginWidth;
    private SeekBar sbLineSpace;

    private View moreView = null;

    /**
     * Builds the more panel once: a choice of page-turn mode plus margin and line-space bars. The
     * bar positions and labels are refreshed from the config each time the panel opens, not only
     * when it is built.
     */
    private void showMoreWindow() {
        if (moreView == null) {
            moreView = LayoutInflater.from(this).inflate(R.layout.read_action_more, null);
            moreView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            // 获取所有的页面效果View
            final TextView[] tvPage = { (TextView) moreView.findViewById(R.id.read_style_curl_tv),
                    (TextView) moreView.findViewById(R.id.read_style_shift_tv),
                    (TextView) moreView.findViewById(R.id.read_style_none_tv) };
            PageWidget.Mode mode = mReadConfig.getScrollMode();
            DebugLog.d(String.format("My pageWidget mode.index=%s", mode.index));
            // A stored mode whose index is past the three choices is clamped to 2, and that value
            // is written back into the mode's index field.
            if (mode.index >= tvPage.length) {
                mode.index = tvPage.length - 1;
                DebugLog.d(String.format("set mode.index=%s，WHEN mode.index >= tvPage.length", mode.index));
            }
            // Green marks the active mode; the handlers turn the previous one white.
            tvPage[mode.index].setBackgroundColor(Color.GREEN);
            // 覆盖翻页
            tvPage[0].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageWidget.Mode mode = mReadConfig.getScrollMode();
                    // Each handler relies on every mode's index pointing at its own entry in
                    // tvPage, both to clear the old highlight and to set the new one.
                    if (mode != PageWidget.Mode.Curl) {
                        tvPage[mode.index].setBackgroundColor(Color.WHITE);
                        tvPage[PageWidget.Mode.Curl.index].setBackgroundColor(Color.GREEN);
                        mReadConfig.setScrollMode(PageWidget.Mode.Curl);
                    }
                }
            });
            // 平移翻页
            tvPage[1].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageWidget.Mode mode = mReadConfig.getScrollMode();
                    if (mode != PageWidget.Mode.Shift) {
                        tvPage[mode.index].setBackgroundColor(Color.WHITE);
                        tvPage[PageWidget.Mode.Shift.index].setBackgroundColor(Color.GREEN);
                        mReadConfig.setScrollMode(PageWidget.Mode.Shift);
                    }
                }
            });
            // 无效果翻页
            tvPage[2].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageWidget.Mode mode = mReadConfig.getScrollMode();
                    if (mode != PageWidget.Mode.None) {
                        tvPage[mode.index].setBackgroundColor(Color.WHITE);
                        tvPage[PageWidget.Mode.None.index].setBackgroundColor(Color.GREEN);
                        mReadConfig.setScrollMode(PageWidget.Mode.None);
                    }
                }
            });
            // 设置间距和行距
            tvMarginWidth = (TextView) moreView.findViewById(R.id.margin_lr_tv);
            tvLineSpace = (TextView) moreView.findViewById(R.id.line_space_tv);
            // Margin runs 0 to 100 and line space 0 to 32; labels follow the bar while dragging,
            // but the config is written and the page redrawn only when the drag ends.
            sbMarginWidth = (SeekBar) moreView.findViewById(R.id.margin_lr_seekBar);
            sbLineSpace = (SeekBar) moreView.findViewById(R.id.line_space_seekBar);
            // 设置间距和行距参数
            sbMarginWidth.setMax(100);
            sbLineSpace.setMax(32);
            // 事件
            sbMarginWidth.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    tvMarginWidth.setText(String.valueOf(progress));
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int selectPercent = seekBar.getProgress();
                    mReadConfig.setMarginWidth(selectPercent);
                    redraw();
                }
            });
            sbLineSpace.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    tvLineSpace.setText(String.valueOf(progress));
                }
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    int selectLineSpace = seekBar.getProgress();
                    mReadConfig.setLineSpacing(selectLineSpace);
                    redraw();
                }
            });
        }
        // 设置显示的值
        tvMarginWidth.setText("" + (int)mReadConfig.getMarginWidth());
        tvLineSpace.setText("" + mReadConfig.getLineSpacing());
        sbMarginWidth.setProgress((int) mReadConfig.getMarginWidth());
        sbLineSpace.setProgress(mReadConfig.getLineSpacing());
        mActionPopFrame.removeAllViews();
        mActionPopFrame.addView(moreView);
        mActionPopFrame.setVisibility(View.VISIBLE);
    }

    private PopupWindow popupWindowBuy = null;
    private View buyView = null;
    private Button btnBuy = null;
    private TextView tvChapter;
    private TextView tvPrice;
    private TextView tvBalance;

    /**
     * Asks the server for an unbought VIP chapter's price and the user's balance. Code 1 stores
     * the balance and opens the purchase popup; other codes show the server's msg. Every outcome,
     * including a JSON error, closes the loading dialog.
     */
    private void getRequestVipInfo(final int chapterPos, final ChapterAction action) {
        OnlineChapterInfo info = mContentList.get(chapterPos);
        String token = AppData.getConfig().getClientUser().getToken();
        String url = UrlHelper.buyChapterGetInfo(token, mOnlineID, info.id);
        getRequestQueue().add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("code");
                    if (code == 1) {
                        int price = response.getInt("Price");
                        int balance = 0;
                        // balance is optional: an absent or null field counts as 0.
                        if (response.has("balance") && !response.isNull("balance"))
                            balance = response.getInt("balance");
                        AppData.getConfig().getClientUser().setBalance(balance);
                        popupBuyWindow(price, balance, chapterPos, action);
                    } else {
                        showToast("response vipInfo:" + response.getString("msg"), Toast.LENGTH_LONG);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                hideProgress();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.d(error.toString());
                hideProgress();
            }
        }));
    }

    /**
     * Buys a chapter. On code 1 it closes the popup, subtracts the price from the locally stored
     * balance and loads the chapter again; e.g. a balance of 500 and a price of 30 leave 470.
     * Codes -1 to -3 show the server's msg, and any other code only closes the dialog.
     */
    private void getRequestBuy(final int chapterPos, final ChapterAction action, final int price) {
        OnlineChapterInfo info = mContentList.get(chapterPos);
        String token = AppData.getConfig().getClientUser().getToken();
        String url = UrlHelper.buyChapter(token, mOnlineID, info.id);
        // The dialog covers the purchase until the response or the error arrives; both listeners
        // close it.
        showProgress("", "正在购买...");
        getRequestQueue().add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideProgress();
                try {
                    int code = response.getInt("code");
                    switch (code) {
                        case -1:
                        case -2:
                        case -3:
                            showToast(response.getString("msg"), Toast.LENGTH_LONG);
                            break;
                        case 1:
                            hideBuyWindow();
                            DebugLog.d("购买成功, 正在下载该章节: chapterPos:" + chapterPos);
                            int balance = AppData.getConfig().getClientUser().getBalance();
                            // The balance is adjusted locally rather than fetched again from the
                            // server.
                            balance -= price;
                            AppData.getConfig().getClientUser().setBalance(balance);
                            // Reloading with the original action lets the INIT, DOWN, UP or JUMP
                            // that reached the unbought chapter finish as if it had never stopped.
                            getRequestChapterCache(chapterPos, action);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("服务器数据错误", Toast.LENGTH_LONG);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.d(error.toString());
                hideProgress();
            }
        }));

    }

    /**
     * The view is rebound to the current price, balance and chapter on every call; the window
     * around it is created once, with a translucent black backdrop.
     */
    private void popupBuyWindow(int price, int balance, int chapterPos, ChapterAction action) {
        View view = getBuyView(price, balance, chapterPos, action);
        if (popupWindowBuy == null) {
            popupWindowBuy = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            popupWindowBuy.setFocusable(true);
            popupWindowBuy.setTouchable(true);
            popupWindowBuy.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        }
        popupWindowBuy.showAtLocation(mPageWidget, Gravity.NO_GRAVITY, 0, 0);
    }

    private void hideBuyWindow() {
        if (popupWindowBuy != null) {
            popupWindowBuy.dismiss();
        }
    }

    /**
     * Inflates the buy view once, but sets the buy listener again on every call so it captures
     * this call's price and chapterPos; the action travels as the button's tag instead.
     */
    private View getBuyView(final int price, int balance, final int chapterPos, ChapterAction action) {
        if (buyView == null) {
            buyView = LayoutInflater.from(this).inflate(R.layout.read_pop_buy, null);
            tvChapter = (TextView) buyView.findViewById(R.id.pop_chapter_tv);
            tvPrice = (TextView) buyView.findViewById(R.id.pop_price_tv);
            tvBalance = (TextView) buyView.findViewById(R.id.pop_balance_tv);
            btnBuy = (Button) buyView.findViewById(R.id.pop_buy_btn);
            Button btnBack = (Button) buyView.findViewById(R.id.pop_back_btn);
            btnBack.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideBuyWindow();
                }
            });
        }

        // The listener reads the action from the tag set below, which always holds the action of
        // the latest call.
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChapterAction buyAction = (ChapterAction) v.getTag();
                DebugLog.d("buy at chapterPos:" + chapterPos + ", action:" + buyAction.toString());
                getRequestBuy(chapterPos, buyAction, price);
            }
        });
        tvChapter.setText(mContentList.get(chapterPos).name);
        tvPrice.setText("本章价格：" + price + "长江币");
        tvBalance.setText("账户余额：" + balance + "长江币");
        btnBuy.setTag(action);
        return buyView;
    }

    private View endView = null;
    private PopupWindow popupWindowEnd = null;

    /**
     * Shown when the reader pages past the last page of the last chapter; the window is created
     * once, with its own animation style.
     */
    private void popupEndWindow() {
        View view = getEndView();
        if (popupWindowEnd == null) {
            popupWindowEnd = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            popupWindowEnd.setFocusable(true);
            popupWindowEnd.setTouchable(true);
            popupWindowEnd.setAnimationStyle(R.style.pop_read_end_anim);
        }
        popupWindowEnd.showAtLocation(mPageWidget, Gravity.NO_GRAVITY, 0, 0);
    }

    private void hideEndWindow() {
        if (popupWindowEnd != null) {
            popupWindowEnd.dismiss();
        }
    }

    private View getEndView() {
        if (endView == null) {
            endView = LayoutInflater.from(this).inflate(R.layout.read_end, null);
            // Hides the end popup on a swipe to the right of more than 150 pixels: DOWN records x,
            // MOVE marks a drag, and UP checks the distance. Returning false leaves each event to
            // the view's normal handling.
            endView.setOnTouchListener(new View.OnTouchListener() {

                private float moveDownMotionX = 0;
                private boolean isAlwaysInTab = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_MOVE:
                            isAlwaysInTab = true;
                            break;
                        case MotionEvent.ACTION_DOWN:
                            moveDownMotionX = event.getX();
                            isAlwaysInTab = false;
                            break;
                        case MotionEvent.ACTION_UP:
                            // A release without any move in between, or with a move of 150 pixels
                            // or less, keeps the popup open; e.g. DOWN at x 100 and UP at x 300
                            // after a move closes it.
                            if (isAlwaysInTab && event.getX() - moveDownMotionX > 150) {
                                hideEndWindow();
                            }
                            break;
                    }
                    return false;
                }
            });
            endView.findViewById(R.id.go_bookshelf_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // goBack first finishes this screen with its result, then MainActivity is
                    // started with page 1 here and page 0 from the other button.
                    goBack();
                    Intent intent = new Intent(OnlineReadingActivity.this, MainActivity.class);
                    intent.putExtra("page", 1);
                    startActivityForResult(intent, PageID.BOOKSHELF_MAIN);
                }
            });
            endView.findViewById(R.id.go_bookstore_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    goBack();
                    Intent intent = new Intent(OnlineReadingActivity.this, MainActivity.class);
                    intent.putExtra("page", 0);
                    startActivityForResult(intent, PageID.BOOKSHELF_MAIN);
                }
            });
        }
        return endView;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.trace();
        // Only resultCode is checked; a missing extra gives -1, and choosing the chapter already
        // shown does nothing. E.g. picking chapter 12 while reading chapter 7 loads 12 with JUMP,
        // which clears all slots and starts at its first page.
        if (OnlineBookContentsActivity.RESULT_JUMP_TO_CHAPTER == resultCode) {
            int position = data.getIntExtra("ChapterPos", -1);
            DebugLog.i("jump to:" + position);
            if (position != -1 && position != mChapterPos) {
                getRequestChapterCache(position, ChapterAction.JUMP);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back hides the menu and Menu opens it; in both cases the key still goes on to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                hideReadActionWindow();
                break;
            case KeyEvent.KEYCODE_MENU:
                popupReadActionWindow();
                break;
        }
        // The default Back handling in super ends in onBackPressed, which leaves through goBack.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        DebugLog.trace();
        // The menu is closed whenever the screen comes back to the front, and the callback is set
        // again so the client's handler points at this activity.
        hideReadActionWindow();

        // restart, set callback
        AppData.getClient().setCallBackHander(mCallBack);
    }

    @Override
    protected void onStop() {
        super.onStop();
        DebugLog.trace();
        hideReadActionWindow();
        hideEndWindow();
        // update last read info
        BookCache curCache = mCacheManager.getCache(BookCacheManager.PageIndex.CURRENT);
        // Stores the chapter and the CURRENT slot's page position as this book's last reading
        // point each time the screen leaves the foreground.
        AppData.getDB().updateLastReadOnline(mOnlineID, mChapterPos, curCache.getCurPagePosition());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        DebugLog.trace();
        // The chapter list is written once more on destruction, then the resources set up by
        // onCreate and onSizeChanged are released.
        saveContents();
        if (mCurPageBitmap != null) {
            // Recycled bitmaps are set to null so nothing draws into them afterwards.
            mCurPageBitmap.recycle();
            mCurPageBitmap = null;
        }
        if (mNextPageBitmap != null) {
            mNextPageBitmap.recycle();
            mNextPageBitmap = null;
        }

        // release callback
        AppData.getClient().setNullCallBackHander(mCallBack);

        // unregister battery changed receiver
        unregisterReceiver(mBatteryChangedReceiver);

        // Ends the trace started in onCreate.
        Debug.stopMethodTracing();
    }

    /**
     * PageWidget size changed listener
     */
    private class OnPageSizeChangedListener implements PageWidget.OnSizeChangedListener {
        /**
         * Runs when the widget is laid out or resized, including the first layout; the page
         * canvases have no bitmaps until it has run.
         */
        @Override
        public void onSizeChanged(int w, int h, int oldW, int oldH) {
            DebugLog.trace();
            // mWidth and mHeight become valid here for isTouchInPopupRect.
            mWidth = w;
            mHeight = h;
            // 创建当前页和下一页位图
            if (mCurPageBitmap != null) {
                // Old bitmaps are recycled before new ones are made, so their memory is freed
                // first; each ARGB_8888 bitmap takes 4 bytes per pixel, e.g. 720 by 1280 is
                // 3,686,400 bytes.
                mCurPageBitmap.recycle();
                mCurPageBitmap = null;
            }
            if (mNextPageBitmap != null) {
                mNextPageBitmap.recycle();
                mNextPageBitmap = null;
            }

            try {
                mCurPageBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError, garbage collection is requested and creation is retried
                // once; a second failure propagates.
                System.gc();
                System.gc();
                mCurPageBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
            }
            try {
                mNextPageBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
            } catch (OutOfMemoryError e) {
                System.gc();
                System.gc();
                mNextPageBitmap = Bitmap.createBitmap(mWidth, mHeight, Config.ARGB_8888);
            }
            // The canvases are bound to the new bitmaps, and the config learns the new size before
            // the cache is reset and the current page drawn.
            mCurPageCanvas.setBitmap(mCurPageBitmap);
            mNextPageCanvas.setBitmap(mNextPageBitmap);

            // 设置Width和Height到ReadConfig
            mReadConfig.setSize(mWidth, mHeight);

            // 重置缓存并重绘当前页
            mCacheManager.reset();
            mBookFactory.draw(mCurPageCanvas);
            // Scrolling is switched off, and then the widget is given both bitmaps to display.
            mPageWidget.setScrolling(false);

            // 设置Bitmap到PageWidget
            mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
        }
    }

    @Override
    public void onBackPressed() {
        // Back always leaves through goBack, so the caller receives the reading position.
        goBack();
    }

    /**
     * Returns to the caller with result PageID.BOOKSHELF_MAIN and a Message carrying the current
     * chapter in arg1 and the page position in arg2.
     */
    private void goBack() {
        // Message is Parcelable, so it can ride in the result intent as an extra.
        Intent intent = new Intent(this, MainActivity.class);
        Message msg = Message.obtain();
        msg.what = Contract.UPDATE_LASTREAD;
        msg.arg1 = mChapterPos;
        msg.arg2 = mCacheManager.getCache(BookCacheManager.PageIndex.CURRENT).getCurPagePosition();
        intent.putExtra("message", msg);
        setResult(PageID.BOOKSHELF_MAIN, intent);
        finish();
    }
}
