/*
 * Runs the online reading screen: it loads a book's details, then its chapter list, then chapter
 * text, and also handles paid chapters, bookmarks and tips. Results arrive as messages with
 * BookModel codes at mHandler, which is registered as the app client's callback handler. The
 * handler chains the loads: BOOK_LOADED asks for the chapters, CHAPTERS_LOADED opens the starting
 * chapter, and CONTENT_LOADED hands the text to the reader. When a chapter has not been bought, a
 * price and balance request opens a buy popup, and a successful purchase loads the same chapter
 * again with the same action. The reading position is saved in onStop and goBack, and most methods
 * expect mBookBean to be loaded first.
 */
package com.cyvidor.cjreader.ui.book;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.bean.EventBean;
import com.cyvidor.cjreader.bean.SignLoginBean;
import com.cyvidor.cjreader.bean.UserInfo;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.reader.ChaptersActivity;
import com.cyvidor.cjreader.reader.beans.BookBean;
import com.cyvidor.cjreader.reader.beans.ChapterBean;
import com.cyvidor.cjreader.reader.contants.Contract;
import com.cyvidor.cjreader.reader.contants.PageID;
import com.cyvidor.cjreader.reader.enums.ChapterAction;
import com.cyvidor.cjreader.reader.model.BookModel;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.reader.utils.UrlHelper;
import com.cyvidor.cjreader.ui.MainActivity;
import com.cyvidor.cjreader.ui.bookshelf.OnlineBookContentsActivity;
import com.cyvidor.cjreader.ui.personal.ChargeActivity;
import com.cyvidor.cjreader.ui.personal.LoginActivity;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.cyvidor.cjreader.utils.NetUtil;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gives the base reader its online book data, chapter loading, purchase flow and navigation
 * screens; the reader itself calls getContent, getChapterBeans and the other overridden hooks.
 */
public class OnlineReadActivity extends ReadActivity {
    /**
     * Null until BOOK_LOADED arrives; its chapter list is filled only when CHAPTERS_LOADED
     * arrives.
     */
    private BookBean mBookBean;
    private BookModel mBookModel;
    /**
     * Taken from the "OnlineID" extra, or -1 when that extra is absent; it is used for the
     * database record, the shelf key and request parameters.
     */
    private int mBookId;
    /**
     * Current chapter, kept current through setChapterIndex; onStop and goBack save this value.
     */
    private int mChapterIndex;
    /**
     * Starting page from the intent, returned by getPagePos; nothing in this class changes it
     * after initData.
     */
    private int mPagePos;
    private String mBookAuthor;
    private String mBookIcon;
    /**
     * Ends up 1 when a network is reachable and 0 otherwise, and loadBook uses it to decide
     * whether to refresh the book.
     */
    private int needUpdate;
    private View endView;

    // Messages sent by BookModel
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case BookModel.BOOK_LOADED:
                mBookBean = (BookBean) msg.obj;
                // Chapters can only be requested after the book arrives, because the request needs
                // the book id and the chapter count.
                mBookModel.loadChapters(mBookBean.getBookId(),
                        mBookBean.getChapterCount(), getApplicationContext());
                break;

            case BookModel.BOOK_FAILED:
            case BookModel.CHAPTERS_FAILED:
            case BookModel.CONTENT_FAILED:
                hideProgress();
                ToastUtils.showText(OnlineReadActivity.this, (String)msg.obj);
                // A failure closes the screen only when no chapter list exists yet; with chapters
                // already loaded the reader stays open on what it has.
                if (mBookBean == null || mBookBean.getChapterBeans() == null || mBookBean.getChapterBeans().size() == 0)
                {
                    ToastUtils.showText(OnlineReadActivity.this, "对不起您还没有缓存过本书哦");
                    goBack();
                }
                break;

            case BookModel.CHAPTERS_LOADED:
                hideProgress();
                // Relies on BOOK_LOADED having set mBookBean first, since the chapter load is only
                // started from that case.
                mBookBean.setChapterBeans((List<ChapterBean>) msg.obj);
                // Opens the chapter index that came in with the intent, or chapter 0 by default.
                getContent(mChapterIndex, ChapterAction.INIT);
                break;

            case BookModel.CONTENT_LOADED:
                hideProgress();
                // arg1 carries the chapter index and arg2 the encoded ChapterAction, which is
                // decoded back into the enum here.
                refreshNewChapter(msg.arg1, (String)msg.obj, ChapterAction.getAction(msg.arg2));
                break;

            case BookModel.VIP_NOT_BOUGHT: // fetch price and balance
                // The progress spinner stays visible; reqVipInfo hides it once the price request
                // finishes or fails.
                reqVipInfo(msg.arg1, ChapterAction.getAction(msg.arg2));
                break;

            case BookModel.VIP_NOT_LOGIN:
                hideProgress();
                // Unlike the other cases, this message carries the action object in obj rather
                // than as an arg2 code.
                ChapterAction action = (ChapterAction) msg.obj;
                if (!action.isSilent())
                    showToast(getResources().getString(R.string.NotReadVipChapter_Because_NotLogin), Toast.LENGTH_LONG);
                break;

            default:
                DebugLog.d("unknown msg:" + Integer.toHexString(msg.what));
                break;}
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {		// call flow:1
        super.onCreate(savedInstanceState);
        // Registered before initData starts the first load, so the load results have a receiver.
        AppData.getClient().setCallBackHandler(mHandler);

        initData();
        // Enables onEvent to receive EventBean posts; onDestroy undoes this.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {                                // call flow:5
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        DebugLog.trace();
        hideProgress();
        // Undoes the handler registration made in onCreate, onResume and onActivityResult.
        AppData.getClient().setNullCallBackHandler(mHandler);
        Debug.stopMethodTracing();
    }

    @Override
    protected void onResume() {                                 // call flow:2
        super.onResume();
        DebugLog.trace();
        hideReadActionWindow();
        // Registered again on each resume, so results go to this screen after it returns from
        // another activity.
        AppData.getClient().setCallBackHandler(mHandler);
    }

    @Override
    protected void onStop() {                                   // call flow:4
        super.onStop();
        DebugLog.trace();
        hideReadActionWindow();
        hideEndWindow();
        // The chapter index and the page position are saved on every stop, whatever screen opened
        // the reader.
        AppData.getDB().updateLastReadOnline(mBookId, mChapterIndex, getLatestPagePosition());
        // Opened from the shelf, the position is also kept as "chapter,page" under the key "shelf"
        // plus the book id, for the current user id; for example book 42, chapter 3, page 120
        // gives key "shelf42" and value "3,120".
        if(getIntent().getBooleanExtra("fromShelf", false)){//从书架传过来的，阅读退出后记录本地。
            String loginResult = SharedPreUtil.readData(this,"userInfo");
            UserInfo userInfo = new Gson().fromJson(loginResult, UserInfo.class);
            // The write is skipped when no user info could be parsed from preferences.
            if (userInfo != null)
                SharedPreUtil.writeData(this,"shelf"+mBookId,mChapterIndex+","+getLatestPagePosition(),userInfo.userID+"");
        }

    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        DebugLog.trace();

        // Only the result code is checked, so any screen returning this code with a "ChapterPos"
        // extra causes a jump.
        if (OnlineBookContentsActivity.RESULT_JUMP_TO_CHAPTER == resultCode) {
            int pos = data.getIntExtra("ChapterPos", -1);
            AppData.getClient().setCallBackHandler(mHandler);
            DebugLog.i("jump to:"+pos);
            // -1 means the extra was missing; the current chapter is not loaded again.
            if (pos != -1 && pos != mChapterIndex)
                getContent(pos, ChapterAction.JUMP);

        }
    }

    private void initData() {
        Intent intent = getIntent();
        // With no "OnlineID" the id stays -1 and is still passed to loadBook.
        mBookId = intent.getIntExtra("OnlineID", -1);
        mChapterIndex = intent.getIntExtra("ChapterPos", 0);
        mPagePos = intent.getIntExtra("PagePos", 0);
        mBookAuthor = intent.getStringExtra("bookAuthor");
        mBookIcon = intent.getStringExtra("bookIcon");
        needUpdate = intent.getIntExtra("NeedUpdate", 0);
        DebugLog.d(String.format("mBookId=%s, mChapterIndex=%s, mPagePos=%s, needUpdate=%s", mBookId, mChapterIndex, mPagePos, needUpdate));

        showProgress("", getResources().getString(R.string.loading));
        mBookModel = new BookModel(getRequestQueue());
        // 判断当前是否有网络，若有则刷新书籍
        int netState = NetUtil.getNetWorkState(this);
        // The network state decides needUpdate, so the "NeedUpdate" extra read above is always
        // replaced: -1 (no network) gives 0, and any other state gives 1.
        if (netState != -1)
            needUpdate = 1;
        else
            needUpdate = 0;

        // Starts the BOOK_LOADED, CHAPTERS_LOADED, CONTENT_LOADED chain handled in mHandler.
        mBookModel.loadBook(mBookId, needUpdate == 1);
    }

    @Override
    protected void getContent(int chapterIndex, ChapterAction action) {
        // Silent actions load without a spinner; the others show one, which the handler hides when
        // the result or failure arrives.
        if (!action.isSilent())
            showProgress("", getResources().getString(R.string.loading));
        // Needs mBookBean and its chapter list; the outcome comes back later as CONTENT_LOADED, a
        // failure, or a VIP message.
        mBookModel.loadContent(mBookBean.getChapterBean(chapterIndex), action);
    }

    /**
     * Asks the server for a chapter's price and the user's balance with a Volley GET (the request
     * body is null). Code 1 caches the balance and opens the buy popup, -2 shows the expired-login
     * dialog, and any other code shows the server message.
     */
    private void reqVipInfo(final int chapterIndex, final ChapterAction action) {
        ChapterBean chapterBean = mBookBean.getChapterBean(chapterIndex);
        String token = SharedPreUtil.readData(this,"token");

        //获取Vip信息
        String url = UrlHelper.buyChapterGetInfo(token, chapterBean.getBookId(), chapterBean.getChapterId());
        getRequestQueue().add(new JsonObjectRequest(url, null,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObj) {
                        try {
                            int resultCode = jsonObj.getInt("code");
                            if (resultCode == 1) {
                                int price = jsonObj.getInt("Price");
                                // Price is required, and a missing one throws and ends in the
                                // catch; a missing balance quietly becomes 0.
                                int balance = jsonObj.optInt("balance");
                                // Update User Info
                                AppData.getConfig().getClientUser().setBalance(balance);
                                // Stored as a string so that onEvent can read it back when a
                                // charge succeeds.
                                SharedPreUtil.writeData(OnlineReadActivity.this,"userBalance",balance+"");
                                popupBuyWindow(price, balance, chapterIndex, action);
                            } else if (resultCode == -2) {
                                showLoginDialog();
                                showToast("response vipInfo:" + jsonObj.getString("msg"), Toast.LENGTH_LONG);
                            } else
                                showToast("response vipInfo:" + jsonObj.getString("msg"), Toast.LENGTH_LONG);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Placed after the try/catch so the spinner is hidden even when the JSON
                        // cannot be read.
                        hideProgress();
                    }

                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.d(error.toString());
                hideProgress();
            }
        }));
    }

    /**
     * Buys one chapter. On code 1 it closes the popup, takes the price from the cached balance,
     * and loads the chapter again with the action the popup was opened for. Codes -1 and -3 show
     * the server message, -2 also opens the login dialog, and other codes do nothing beyond hiding
     * the spinner.
     */
    private void getRequestBuy(final int chapterIndex, final ChapterAction action, final int price) {
        ChapterBean chapterBean = mBookBean.getChapterBean(chapterIndex);
        String token = SharedPreUtil.readData(this,"token");

        //购买vip章节
        String url = UrlHelper.buyChapter(token, chapterBean.getBookId(), chapterBean.getChapterId());
        DebugLog.d(url);
        showProgress("", "正在购买...");
        getRequestQueue().add(new JsonObjectRequest(url, null,
                new com.android.volley.Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hideProgress();
                        try {
                            switch (response.getInt("code")) {
                                case 1 :
                                    hideBuyWindow();
                                    DebugLog.d("购买成功, 正在下载该章节: chapterIndex:"+chapterIndex);
                                    int balance = AppData.getConfig().getClientUser().getBalance();
                                    // The balance is updated locally rather than fetched again: a
                                    // cached 500 with a price of 30 becomes 470.
                                    balance -= price;
                                    AppData.getConfig().getClientUser().setBalance(balance);
                                    // Shows the spinner again unless the action is silent, and the
                                    // content arrives through mHandler.
                                    getContent(chapterIndex, action);
                                    break;
                                case -1:
                                    showToast(response.getString("msg"), Toast.LENGTH_LONG);
                                    break;
                                case -2:
                                    showToast(response.getString("msg"), Toast.LENGTH_LONG);
                                    showLoginDialog();
                                    break;
                                case -3:
                                    showToast(response.getString("msg"), Toast.LENGTH_LONG);
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            showToast("服务器数据错误", Toast.LENGTH_LONG);

                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.d(error.toString());
                hideProgress();
            }
        }));
    }

    /**
     * Both are created on first use and reused for every later purchase prompt.
     */
    private PopupWindow popupWindowBuy = null;
    private View buyView = null;

    private void popupBuyWindow(int price, int balance, int chapterPos, ChapterAction action) {
        View contentView = getBuyView(price, balance, chapterPos, action);

        // The window is built once around buyView; because getBuyView always returns that same
        // view, later calls only refresh its texts and listener.
        if (popupWindowBuy == null) {
            popupWindowBuy = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindowBuy.setFocusable(true);
            popupWindowBuy.setTouchable(true);
            // Semi-transparent black dims the page behind the full-screen popup.
            popupWindowBuy.setBackgroundDrawable(new ColorDrawable(0xB0000000));
        }
        // Shown full screen over the page widget at its top-left corner.
        popupWindowBuy.showAtLocation(getPageWidget(), Gravity.NO_GRAVITY, 0, 0);
    }

    private void hideBuyWindow(){
        if(popupWindowBuy != null){
            popupWindowBuy.dismiss();
        }
    }

    /**
     * Set when the buy view is first inflated; until then all are null, which is why onEvent
     * checks tvBalance.
     */
    private TextView tvChapter, tvPrice, tvBalance;
    private Button btnBuy;
    /**
     * EventBus calls this onEvent method for posted EventBean objects. On "chargeSuccess" it adds
     * the charged amount to the stored balance for display: a stored "200" and an event balance of
     * 100 show 300. With nothing stored it shows 0, and a non-numeric stored value makes parseInt
     * throw. The stored value itself is not updated here.
     */
    public void onEvent(EventBean event){
        if(event.event.equals("chargeSuccess")){
                String muBalance = SharedPreUtil.readData(this,"userBalance");
                int Balance = 0;
                if(muBalance!=null&&!muBalance.equals("")){
                    Balance = Integer.parseInt(muBalance);
                   Balance = Balance+event.balance;
                }
                // the buy view may not have been created yet
                if(tvBalance != null)
                    tvBalance.setText(Balance+"长江币订阅本章");

        }

    }

    /**
     * The layout is inflated and looked up only once, but the buy listener is replaced on every
     * call so it uses the current chapter index and price.
     */
    private View getBuyView(final int price, final int balance, final int chapterIndex, final ChapterAction action) {
        if (buyView == null) {
            buyView = LayoutInflater.from(this).inflate(R.layout.read_pop_buy, null);
            tvChapter = (TextView) buyView.findViewById(R.id.pop_chapter_tv);
            tvPrice = (TextView) buyView.findViewById(R.id.pop_price_tv);
            tvBalance = (TextView) buyView.findViewById(R.id.pop_balance_tv);
            btnBuy = (Button) buyView.findViewById(R.id.pop_buy_btn);
            // Although its id says back, this button opens the charge screen.
            Button btnBack = (Button) buyView.findViewById(R.id.pop_back_btn);
            btnBack.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    startActivity(new Intent(OnlineReadActivity.this,
                            ChargeActivity.class));
                }
            });
        }
        //购买本章
        btnBuy.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The action is read from the button's tag, set below to the value passed to this
                // call.
                ChapterAction buyAction = (ChapterAction) v.getTag();
                DebugLog.d("buy at chapterIndex:" + chapterIndex + ", action:" + buyAction.toString());
                getRequestBuy(chapterIndex, buyAction, price);
            }
        });

        // Needs the chapter list to contain chapterIndex.
        tvChapter.setText(mBookBean.getChapterBean(chapterIndex).getChapterName());
        tvPrice.setText("本章完整内容需要付费才可阅读\n付费阅读是支持作者创作的最佳途径");
        tvBalance.setText("账户余额：" + balance + "长江币");
        btnBuy.setText(price + "长江币订阅本章");
        // Read back by the click listener above, which passes it on to getRequestBuy.
        btnBuy.setTag(action);
        return buyView;
    }

    @Override
    protected String getBookName() {
        // Needs BOOK_LOADED to have arrived, because mBookBean is null before that.
        return mBookBean.getBookName();
    }

    @Override
    protected int getPagePos() {
        // Always returns the page from the intent, even after the user has moved on.
        return mPagePos;
    }

    @Override
    protected int getChapterIndex() {
        return mChapterIndex;
    }

    @Override
    protected void setChapterIndex(int chapterIndex) {
        // The reader reports chapter changes through this hook, and the saved position depends on
        // it.
        mChapterIndex = chapterIndex;
    }

    @Override
    protected List<ChapterBean> getChapterBeans() {
        // Returns null until the book has loaded, so callers must handle that.
        if (mBookBean == null){
            DebugLog.w("mBookBean == null !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            DebugLog.d("mBookModel:" + mBookBean);
            return null;
        }
        else {
            // Also looks up the current chapter for the log line, so this branch needs the chapter
            // list to be loaded.
            DebugLog.w("mBookBean =" + mBookBean.toString() + ", ChapterId=" + mBookBean.getChapterBean(mChapterIndex).getChapterId());
            return mBookBean.getChapterBeans();
        }
    }

    @Override
    protected void goChaptersActivity() {
        // Passes the book id, name, author, icon and current index so the chapter list can mark
        // the current chapter; a jump comes back through onActivityResult.
        Intent intent = new Intent(this, ChaptersActivity.class);
        intent.putExtra("bookID", mBookBean.getBookId());
        intent.putExtra("bookName", mBookBean.getBookName());
        intent.putExtra("fromReading", true);
        intent.putExtra("chapterIndex", getChapterIndex());
        intent.putExtra("bookAuthor",mBookAuthor);
        intent.putExtra("bookIcon",mBookIcon);
        startActivityForResult(intent, 16);
    }

    @Override
    protected void goBack() {
        // Writes the same shelf record as onStop before leaving.
        if(getIntent().getBooleanExtra("fromShelf", false)){//从书架传过来的，阅读退出后记录本地。
            String loginResult = SharedPreUtil.readData(this,"userInfo");
            UserInfo userInfo = new Gson().fromJson(loginResult, UserInfo.class);
            if (userInfo != null)
                SharedPreUtil.writeData(this,"shelf"+mBookId,mChapterIndex+","+getLatestPagePosition(),userInfo.userID+"");
        }

        // The intent only carries result data back to the caller; it is not used to start
        // MainActivity here.
        Intent intent = new Intent(this, MainActivity.class);
        // A Message is Parcelable, so it can travel as an extra: what is UPDATE_LASTREAD, arg1 is
        // the chapter and arg2 is the page position.
        Message toStore = Message.obtain();
        toStore.what = Contract.UPDATE_LASTREAD;
        toStore.arg1 = mChapterIndex;
        toStore.arg2 = getLatestPagePosition();
        intent.putExtra("message", toStore);
        setResult(PageID.BOOKSHELF_MAIN, intent);
        finish();
    }

    @Override
    protected View getEndView() {
        // Inflated once and reused; its swipe listener and both buttons are attached only on that
        // first creation.
        if (endView == null) {
            endView = LayoutInflater.from(this).inflate(R.layout.read_end,
                    null);
            endView.setOnTouchListener(new View.OnTouchListener() {
                private float moveDownMotionX = 0F;
                private boolean isAlwaysInTab = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            moveDownMotionX = event.getX();
                            // Each new touch resets the flag, so only a gesture that moved since
                            // its own down event can close the window.
                            isAlwaysInTab = false;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            isAlwaysInTab = true;
                            break;
                        case MotionEvent.ACTION_UP:
                            // Closes only on a rightward drag of more than 150 px: down at x=100
                            // and up at x=300 gives 200, so the window closes, while a leftward
                            // drag gives a negative value.
                            if (isAlwaysInTab
                                    && (event.getX() - moveDownMotionX > 150))
                                hideEndWindow();
                            break;

                        default:
                            break;
                    }

                    // The touch is not consumed, so the view's normal touch handling still runs.
                    return false;
                }
            });
            endView.findViewById(R.id.go_bookshelf_btn).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {
                            // goBack sets the result and finishes first; the bookshelf button then
                            // posts readFinish with page 1 and opens MainActivity.
                            goBack();
                            Intent intent = new Intent(OnlineReadActivity.this,MainActivity.class);
                            EventBean eventBean = new EventBean();
                            eventBean.event = "readFinish";
                            eventBean.page = 1;
                            EventBus.getDefault().post(eventBean);
                            startActivity(intent);

                        }
                    });
            endView.findViewById(R.id.go_bookstore_btn).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            goBack();
                            Intent intent = new Intent(OnlineReadActivity.this,MainActivity.class);
                            EventBean eventBean = new EventBean();
                            eventBean.event = "readFinish";
                            // The bookstore button posts the same event with page 0.
                            eventBean.page = 0;
                            EventBus.getDefault().post(eventBean);
                            startActivity(intent);
                        }
                    });
        }
        return endView;
    }

    /**
     * Adds a bookmark for the current chapter with a form POST of token, book id and chapter id.
     * Code 1 confirms it, -1 opens the login dialog and shows the message, other codes show
     * nothing, and a null result shows a failure toast.
     */
    @Override
    protected void addBookMark() {
        String token = SharedPreUtil.readData(this,"token");
        String url = "https://api.novel-site.example/interface/MobInterface/AppContent.php?act=bookMark&mode=add";
        // Needs the chapter list, since the chapter id comes from the current chapter bean.
        int chID = mBookBean.getChapterBean(mChapterIndex).getChapterId();

        Map<String,String> paramsMap = new HashMap<>();
        paramsMap.put("token",token);
        paramsMap.put("bk_id",mBookId+"");
        paramsMap.put("ch_id",chID+"");

        OkHttpUtils.post().url(url).params(paramsMap).build().execute(new Callback<SignLoginBean>() {
            @Override
            public SignLoginBean parseNetworkResponse(Response response) throws Exception {
                // The response body is read once and mapped to SignLoginBean, whose code and msg
                // fields decide the outcome.
                String s = response.body().string();
                SignLoginBean signLoginBean = new Gson().fromJson(s,SignLoginBean.class);
                return signLoginBean;
            }

            @Override
            public void onError(Call call, Exception e) {
                // Any request failure shows the network-failure toast.
                ToastUtils.showText(OnlineReadActivity.this,"网络问题，添加书签失败");
            }

            @Override
            public void onResponse(SignLoginBean response) {
                if(response!=null){
                    if(response.code == 1){
                        ToastUtils.showText(OnlineReadActivity.this,"添加书签成功");
                    }else if(response.code == -1){
                        showLoginDialog();
                        ToastUtils.showText(OnlineReadActivity.this,response.msg);
                    }
                }else
                    ToastUtils.showText(OnlineReadActivity.this,"添加书签异常");
            }
        });

    }

    /**
     * Sends a tip of ds for this book, with the review only when it is not empty. Without a stored
     * token it goes straight to the login screen. Code 1 thanks the user, -1 offers the charge
     * screen in a dialog, -2 opens the login dialog, and any other code shows the server message.
     */
    @Override
    protected void doDs(int ds,String review){
        String token = SharedPreUtil.readData(this,"token");
        // A null or empty token counts as logged out.
        if(token!=null&&!token.equals("")){
            String url = "https://api.novel-site.example/interface/MobInterface/AppContent.php?act=Largess&Mod=DoLaress";

            Map<String,String> paramsMap = new HashMap<>();
            paramsMap.put("token",token);
            paramsMap.put("bk_id",mBookId+"");
            paramsMap.put("amount",ds+"");
            // An empty or null review is left out of the request entirely.
            if(review!=null&&!"".equals(review))
                paramsMap.put("review",review);

            OkHttpUtils.post().url(url).params(paramsMap).build().execute(new Callback<SignLoginBean>() {
                @Override
                public SignLoginBean parseNetworkResponse(Response response) throws Exception {
                    String s = response.body().string();
                    SignLoginBean signLoginBean = new Gson().fromJson(s,SignLoginBean.class);
                    return signLoginBean;
                }

                @Override
                public void onError(Call call, Exception e) {
                    // Every request failure shows the expired-login message, whatever the actual
                    // cause.
                    ToastUtils.showText(OnlineReadActivity.this,"登录信息已过期请重新登录");
                }

                @Override
                public void onResponse(SignLoginBean response) {
                    if(response!=null){
                        if(response.code == 1){
                            ToastUtils.showText(OnlineReadActivity.this,"谢谢打赏，感谢您对作者的支持~");
                        }else if(response.code == -1){
                            new AlertDialog.Builder(OnlineReadActivity.this)
                                    .setTitle("提示")
                                    .setMessage("账户余额不足，是否充值？")
                                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            startActivity(new Intent(OnlineReadActivity.this,ChargeActivity.class));
                                        }
                                    })
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                        }
                                    })
                                    .show();
                        }else if(response.code == -2){
                            showLoginDialog();
                            ToastUtils.showText(OnlineReadActivity.this,response.msg);
                        }else{
                            ToastUtils.showText(OnlineReadActivity.this,response.msg);
                        }
                    }else
                        ToastUtils.showText(OnlineReadActivity.this,"打赏失败");

                }
            });

        }else{
            ToastUtils.showText(this,"请先登录");
            startActivity(new Intent(this,LoginActivity.class));
        }
    }

    /**
     * The confirm button opens the login screen and cancel only closes the dialog; both reqVipInfo
     * and the purchase, bookmark and tip responses use it.
     */
    private void showLoginDialog() {
        new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("您的登录信息已过期，请重新登录")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(OnlineReadActivity.this,LoginActivity.class));
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();
    }

    /**
     * Builds a new chapter-jump panel on every call, with a seek bar over chapter indexes and
     * previous/next buttons. For 50 chapters the range is 0 to 49; without a loaded book the
     * maximum falls back to 1000 and no chapter name is shown.
     */
    @Override
    protected View progressJump(){
        View view = LayoutInflater.from(this).inflate(R.layout.read_action_progress,null);
        // The empty listener makes the panel clickable, so taps on it are consumed and don't reach
        // the page beneath.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        final TextView tvProgress = (TextView)view.findViewById(R.id.progressText);
        final SeekBar seekBar = (SeekBar)view.findViewById(R.id.seekBar);
        TextView ibDown = (TextView)view.findViewById(R.id.progress_down_btn);
        TextView ibUp = (TextView)view.findViewById(R.id.progress_up_btn);
        ibDown.setText("上一章");
        ibUp.setText("下一章");
        ibDown.setTextSize(DisplayUtil.sp2px(this,4));
        ibUp.setTextSize(DisplayUtil.sp2px(this,4));
        Log.i("readactivity","mChapterIndex"+mChapterIndex);
        if(mBookBean!=null){
            seekBar.setMax(mBookBean.getChapterCount()-1);
            tvProgress.setText(""+mBookBean.getChapterBean(mChapterIndex).getChapterName());
        }else{
            seekBar.setMax(1000);
        }
        // Starts at the current chapter, so the label and bar show where the reader is now.
        seekBar.setProgress(mChapterIndex);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label updates while dragging, and a load starts on release; this lookup
                // needs the chapter list to contain the index.
                tvProgress.setText(""+mBookBean.getChapterBean(progress).getChapterName());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                int position = seekBar.getProgress();
                // Jumps only when the released position differs from the current chapter.
                if(position!=-1 && position!=mChapterIndex)
                    getContent(position, ChapterAction.JUMP);
            }

        });
        ibDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.i("onlinereadactivity", "上一章" + seekBar.getProgress());
                // Does nothing at index 0. setProgress updates the label through onProgressChanged
                // but does not fire onStopTrackingTouch, so the chapter is loaded here directly.
                if(seekBar.getProgress() != 0){
                    int seekID = seekBar.getProgress();
                    seekBar.setProgress(seekID-1);
                    getContent(seekID-1,ChapterAction.JUMP);
                }
                }

        });
        ibUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    Log.i("onlinereadactivity","下一章"+seekBar.getProgress());
                // Does nothing at the seek bar's maximum, which is the last chapter index when the
                // book is loaded.
                if(seekBar.getProgress() != seekBar.getMax()){
                    int seekID = seekBar.getProgress();
                    seekBar.setProgress(seekID+1);
                    getContent(seekID+1,ChapterAction.JUMP);
                }
            }
        });
        return view;
    }
}
