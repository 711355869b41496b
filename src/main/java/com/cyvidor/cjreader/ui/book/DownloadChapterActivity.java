/*
 * Lets the user pick chapters of one book, price the selection, and save the chapter text under
 * the read cache folder for that book. The start loads the chapter count, then the full chapter
 * list into the adapter, then marks bought chapters. Each tap or select-all calls `refresh`, which
 * sets `price` and the download button. Pressing download asks for storage permission. It then
 * picks the free path (one AsyncTask per chapter) or the token path (one paid request whose files
 * are written on a thread and reported through `mHandler`). Both paths first make sure the `bean`
 * and `chapters` files exist in the cache folder.
 */
package com.cyvidor.cjreader.ui.book;

import android.Manifest;
import android.app.ActionBar;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.adapter.DownloadChapterAdapter;
import com.cyvidor.cjreader.bean.ChaptersInfo;
import com.cyvidor.cjreader.bean.EventBean;
import com.cyvidor.cjreader.bean.UserBuyChaptersBean;
import com.cyvidor.cjreader.callback.ChapterInfoResultCallBack;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.reader.beans.BookBean;
import com.cyvidor.cjreader.reader.beans.ChapterBean;
import com.cyvidor.cjreader.reader.beans.DownloadBookBean;
import com.cyvidor.cjreader.reader.beans.DownloadChapterBean;
import com.cyvidor.cjreader.reader.beans.DownloadContentBean;
import com.cyvidor.cjreader.reader.model.BookModel;
import com.cyvidor.cjreader.reader.model.Model;
import com.cyvidor.cjreader.reader.utils.FileUtil;
import com.cyvidor.cjreader.reader.utils.UrlHelper;
import com.cyvidor.cjreader.ui.BaseImmersionActivity;
import com.cyvidor.cjreader.ui.personal.ChargeActivity;
import com.cyvidor.cjreader.utils.DisplayUtil;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.google.gson.Gson;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.List;

import me.weyye.hipermission.HiPermission;
import me.weyye.hipermission.PermissionCallback;

import okhttp3.Call;
import okhttp3.Response;

public class DownloadChapterActivity extends BaseImmersionActivity {

    /**
     * Sum of ch_sale over selected chapters not yet bought. It is recomputed from zero by
     * `refresh` and read by the permission callback and the handler.
     */
    private int price;
    @Bind(R.id.mine_money_tv)
    TextView mineMoneyTv;
    @Bind(R.id.download_lv)
    ListView downloadLv;
    @Bind(R.id.loading_rl)
    RelativeLayout loadingRl;
    @Bind(R.id.tv_select_all)
    TextView tvSelectAll;
    @Bind(R.id.top_title_tv)
    TextView topTitleTv;
    @Bind(R.id.all_price_tv)
    TextView allPriceTv;
    @Bind(R.id.download_bt)
    Button downloadBt;

    private String bk_id;
    private String bk_name;
    DownloadChapterAdapter downloadChapterAdapter;
    /**
     * The adapter is built on this same list, so the item click handler can index it by list
     * position.
     */
    private List<ChaptersInfo.ChaptersBean> chapters;

    private RelativeLayout mian_top_rl;//高度设置的top view
    /**
     * Created on the main thread, so the worker thread in `toBuyAndDownload` sends messages here
     * and the UI is changed on the main thread. It gets one loadSuccess per written chapter and
     * then a single allLoadSuccess.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == loadSuccess) {
                Log.i("downloadchapteractivity", "下载完一章了");
                downloadChapterAdapter.notifyDataSetChanged();
            }

            if (msg.what == allLoadSuccess) {
                ToastUtils.showText(DownloadChapterActivity.this, "下载完毕");
                // `refresh` below resets `price` to 0 once selectAll(false) has cleared the
                // choices, so the amount charged is kept first. Example: balance 100, price 30;
                // after refresh price is 0, but temp is still 30, and the stored balance becomes
                // 70.
                int temp = price;  // ==> 临时存储price，用于以下修改'余额'显示;
                downloadChapterAdapter.selectAll(false);
                refresh();  // 刷新;
                String userBalance = SharedPreUtil.readData(DownloadChapterActivity.this, "userBalance");
                if (!TextUtils.isEmpty(userBalance)) {
                    userBalance = String.valueOf(Integer.parseInt(userBalance) - temp);
                    SharedPreUtil.writeData(DownloadChapterActivity.this, "userBalance", userBalance);
                    mineMoneyTv.setText("余额：" + userBalance + "长江币");
                }
            }
        }

    };
    /**
     * Message codes for `mHandler`. They are read only when a message arrives, after the
     * constructor has run, so declaring them after the handler does no harm.
     */
    private int loadSuccess = 1;
    private int allLoadSuccess = 2;

    @Override
    protected int getContentView() {
        return R.layout.activity_download_chapter;
    }

    @Override
    protected void initListener() {
        // A tap toggles the chapter's select flag and then calls `refresh`, which recomputes the
        // price and the button state.
        downloadLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ChaptersInfo.ChaptersBean chaptersBean = chapters.get(position);
                if (chaptersBean.isSelect()) {  //==> 点击的本就是选中状态;
                    chaptersBean.setSelect(false);
                } else {
                    // A chapter already saved locally cannot be turned on. Tapping it changes
                    // nothing, though `refresh` still runs.
                    if (chaptersBean.isLocalHave()) {
                    } else {
                        chaptersBean.setSelect(true);
                    }
                }
                refresh();
            }
        });
    }

    @Override
    protected void initData() {
        getChapters();
    }


    /**
     * The first request asks for the range 0 to 0 only to learn `all_count`. `loadData` then asks
     * for 0 to all_count, so the list holds every chapter.
     */
    private void getChapters() {
        OkHttpUtils
                .post()
                .url("https://www.bookapp.example/interface/MobInterface/AppContent.php?act=chapters")
                .addParams("bk_id", bk_id)
                .addParams("start", "0")
                .addParams("end", "0")
                .build()
                .execute(new ChapterInfoResultCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showText(DownloadChapterActivity.this, "网络异常");
                        if (loadingRl != null) loadingRl.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(ChaptersInfo chaptersInfo) {
                        loadData(chaptersInfo.all_count);
                    }
                });
    }

    private void loadData(int all_count) {
        OkHttpUtils
                .post()
                .url("https://www.bookapp.example/interface/MobInterface/AppContent.php?act=chapters")
                .addParams("bk_id", bk_id)
                .addParams("start", "0")
                .addParams("end", all_count + "")
                .build()
                .execute(new ChapterInfoResultCallBack() {
                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showText(DownloadChapterActivity.this, "网络异常");
                        if (loadingRl != null) loadingRl.setVisibility(View.GONE);
                    }

                    @Override
                    public void onResponse(ChaptersInfo chaptersInfo) {
                        // The adapter must exist before `checkUserIsBuy`, because its response
                        // writes the bought flags into this adapter.
                        chapters = chaptersInfo.getChapters();
                        downloadChapterAdapter = new DownloadChapterAdapter(DownloadChapterActivity.this, chapters, bk_id);
                        downloadLv.setAdapter(downloadChapterAdapter);
                        checkUserIsBuy();
                        // The loading overlay shown in `initView` is hidden only after the list is
                        // set or on an error from either request.
                        if (loadingRl != null) loadingRl.setVisibility(View.GONE);
                    }
                });
    }

    @Override
    protected void initView() {
        mian_top_rl = (RelativeLayout) findViewById(R.id.mian_top_rl);
        // Below KitKat the top bar is set to a fixed 50dp height with zero padding. From KitKat
        // on, the layout's own values stay.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mian_top_rl.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtil.dip2px(getApplicationContext(), 50)));
            mian_top_rl.setPadding(0, 0, 0, 0);// px
        }
        Intent intent = getIntent();
        bk_id = intent.getStringExtra("bk_id");
        bk_name = intent.getStringExtra("bk_name");
        topTitleTv.setText("" + bk_name);
        // Stays disabled until `refresh` finds at least one selected chapter.
        downloadBt.setEnabled(false);
        String userBalance = SharedPreUtil.readData(this, "userBalance");
        if (!TextUtils.isEmpty(userBalance)) {
            mineMoneyTv.setText("余额：" + userBalance + "长江币");
        }
        loadingRl.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.iv_back, R.id.tv_select_all, R.id.download_bt})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_select_all:
                if (downloadChapterAdapter != null) {
                    // Which way the toggle goes is read from the label text itself. Select all
                    // switches it to 取消, and the next press clears and switches back.
                    if (tvSelectAll.getText().toString().equals("全选")) {
                        downloadChapterAdapter.selectAll(true);
                        tvSelectAll.setText("取消");
                    } else {
                        downloadChapterAdapter.selectAll(false);
                        tvSelectAll.setText("全选");
                    }
                    refresh();
                }
                break;
            case R.id.download_bt:
                checkPermission();
                break;
        }
    }

    private PopupWindow shareWindow;

    /**
     * The download runs only from onGuarantee, the permission-granted callback. On deny the
     * selection is cleared and `refresh` disables the button again.
     */
    private void checkPermission() {
        HiPermission.create(this)
                .checkSinglePermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                    @Override
                    public void onClose() {
                        Log.i("DownloadChapterActivity", "checkPermission ==> onclose");
                    }

                    @Override
                    public void onFinish() {
                        Log.i("DownloadChapterActivity", "checkPermission ==> onFinish");
                    }

                    @Override
                    public void onDeny(String permission, int position) {
                        Log.i("DownloadChapterActivity", "checkPermission ==> onDeny");
                        ToastUtils.showText(DownloadChapterActivity.this, "未授权，请在设置--应用权限中开启SD卡读写权限后使用");
                        downloadChapterAdapter.selectAll(false);
                        refresh();

                    }

                    @Override
                    public void onGuarantee(String permission, int position) {
                        Log.i("DownloadChapterActivity", "checkPermission ==> onGuarantee");
                        // The button is disabled for the whole run. Each branch that stops without
                        // downloading (login needed, popup cancelled) turns it back on, while
                        // goCharge does not.
                        downloadBt.setEnabled(false);
                        topTitleTv.setText(bk_name);
                        // 获取token判断用户是否登录;
                        String token = SharedPreUtil.readData(DownloadChapterActivity.this, "token");
                        if (TextUtils.isEmpty(token)) {
                            // Without a token only a selection with `price` 0 can go ahead, and it
                            // takes the free path, which needs no token.
                            if (price == 0) {   // 免费章节则直接下载
                                download(false);  // 下载流程; 没有token
                            } else {
                                ToastUtils.showText(DownloadChapterActivity.this, "请先登录才能下载付费章节哦");
                                downloadBt.setEnabled(true);
                            }
                            return;
                        }

                        String userBalance = SharedPreUtil.readData(DownloadChapterActivity.this, "userBalance");
                        // 判断余额是否足够;
                        if (Integer.parseInt(userBalance) < price) {
                            // 1.引导充值;
                            goCharge();
                        } else {
                            if (price > 0) {
                                // 2.确认下载弹框;
                                showPop();
                            } else {
                                download(true);  // 下载流程; 有token
                            }
                        }
                    }
                });
    }


    /**
     * Bottom-anchored confirmation for a paid download. The ok button starts the token path, and
     * cancel only closes the popup.
     */
    private void showPop() {
        //设置contentView
        View shareView = View.inflate(this, R.layout.buy_download, null);
        shareWindow = new PopupWindow(shareView, ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.WRAP_CONTENT);
        shareWindow.setFocusable(true);
        // A transparent background lets outside touches close the popup, given
        // setOutsideTouchable.
        shareWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        shareWindow.setOutsideTouchable(true);
        shareWindow.setAnimationStyle(R.style.bottompopwindow_anim_style);
        //设置popupwindow显示的位置，参数，parent，gravity，下的x偏移，y偏移；
        shareWindow.showAtLocation((View) findViewById(R.id.mid_bot_ll), Gravity.BOTTOM, 0, 0);
        shareView.findViewById(R.id.cancel_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareWindow != null) {
                    shareWindow.dismiss();
                    // Undoes the disable done in onGuarantee, so the user can press download
                    // again.
                    downloadBt.setEnabled(true);
                }
            }
        });
        shareView.findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (shareWindow != null) {
                    shareWindow.dismiss();
                    download(true);  // 下载流程; 有token
                }
            }
        });
    }

    private void goCharge() {
        String token = SharedPreUtil.readData(this, "token");
        if (TextUtils.isEmpty(token)) {
            ToastUtils.showText(this, "您还没登录，请先登录吧");
        } else {
            ToastUtils.showText(this, "余额不足请先充值");
            startActivity(new Intent(this, ChargeActivity.class));
        }
    }


    /**
     * Makes sure the cache folder for this book holds `bean` (book info) and `chapters` (chapter
     * list) before any chapter text is fetched, then branches by `haveToken`. Paid content goes
     * through `toBuyAndDownload`, free content through `exeDownloadTask`.
     */
    private void download(final boolean haveToken) {
        String dir = AppData.getConfig().getReadCacheRoot() + "/" + bk_id;
        // 创建文件夹，也有可能已存在但无妨
        FileUtil.createFolderIfNotExist(dir);

        String path = dir + "/bean";  //  用来存我们的book bean (后台返回)
        File fileBean = new File(path);
        String path1 = dir + "/chapters";
        File fileChapters = new File(path1);
        // Both files are needed. If only one exists, both requests are made again and both files
        // are rewritten.
        if (fileBean.exists() && fileChapters.exists()) { // 用来判断是否下载过;
            if (haveToken) {
                // 有token走这里
                toBuyAndDownload();
            } else {
                exeDownloadTask();
            }
        } else {
            OkHttpUtils.post()
                    .url("https://www.bookapp.example/interface/MobInterface/AppContent.php?act=Chapter_list")
                    .addParams("bk_id", bk_id)
                    .build()
                    .execute(new Callback<DownloadBookBean>() {
                        @Override
                        public DownloadBookBean parseNetworkResponse(Response response) throws Exception {
                            String json = response.body().string();
                            Log.i("downloadchapteractivity", "json => " + json);
                            DownloadBookBean downloadBookBean = new Gson().fromJson(json, DownloadBookBean.class);
                            return downloadBookBean;
                        }

                        @Override
                        public void onError(Call call, Exception e) {
                            ToastUtils.showText(DownloadChapterActivity.this, "网络异常");
                        }

                        @Override
                        public void onResponse(DownloadBookBean response) {
                            // 写入文件到本地;
                            if (response != null) {
                                // The book ID comes as a string and is parsed to int. The chapter
                                // count from this reply becomes the end of the range
                                // `downloadChapter` asks for.
                                BookBean bookBean = new BookBean(Integer.parseInt(response.getBookID()), response.getBkname(), response.getCount());
                                boolean result = Model.writeObject(path, bookBean);
                                // If the write fails, the chain stops here with no message and
                                // nothing is downloaded.
                                if (result) {
                                    // 下载章节列表;  得到所有的chapterbeans
                                    downloadChapter(dir, response.getCount(),haveToken);
                                }
                            } else {
                                ToastUtils.showText(DownloadChapterActivity.this, "数据异常");
                            }
                        }
                    });
        }
    }

    /**
     * Fetches the chapter range 0..count, turns it into ChapterBean objects, and saves the list as
     * `chapters`. It then continues on the same branch as `download` would.
     */
    private void downloadChapter(String dir, int count, final boolean haveToken) {
        OkHttpUtils.post()
                .url("https://www.bookapp.example/interface/MobInterface/AppContent.php?act=chapters")
                .addParams("bk_id", bk_id)
                .addParams("start", "0")
                .addParams("end", count + "")
                .build()
                .execute(new Callback<ChaptersInfo>() {
                    @Override
                    public ChaptersInfo parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();
                        ChaptersInfo chaptersInfo = new Gson().fromJson(json, ChaptersInfo.class);
                        return chaptersInfo;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showText(DownloadChapterActivity.this, "网络异常");
                    }

                    @Override
                    public void onResponse(ChaptersInfo response) {
                        // Here a code of 200 counts as success. Any other code, or a null reply,
                        // shows the data error toast and stops the chain.
                        if (response != null && response.getCode() == 200) {
                            List<ChapterBean> list = BookModel.fetchChapterBeans(response.getChapters(), Integer.parseInt(bk_id));
                            // 章节信息写入到文件中
                            String path = dir + "/chapters";
                            boolean result = Model.writeObject(path, list);
                            if (result) {
                                if (haveToken) {
                                    toBuyAndDownload();
                                } else {
                                    exeDownloadTask();
                                }
                            }
                        } else {
                            ToastUtils.showText(DownloadChapterActivity.this, "数据异常");
                        }
                    }
                });
    }

    /**
     * Asks the server for the text of every selected chapter in one request, sending the token.
     * The reply is written to files on a plain thread. Progress reaches the UI only through
     * `mHandler`.
     */
    private void toBuyAndDownload() {
        String token = SharedPreUtil.readData(this, "token");
        // 1.本地选中的是哪些
        final List<ChapterBean> selectChapters = downloadChapterAdapter.getSelectChapters();
        Log.i("downloadchapteractivity", "下载selectChapters => " + selectChapters);
        StringBuffer sb = new StringBuffer();
        // Without any selection it returns before building the list. This also keeps `substring`
        // from running on an empty buffer with an end of -1.
        if (selectChapters == null || selectChapters.size() == 0) return;
        for (ChapterBean selectChapter : selectChapters) {
            sb.append(selectChapter.getChapterId() + ",");
        }
        // Drops the trailing comma. Chapters with IDs 12 and 15 give "12,15," and then "12,15".
        String chapters = sb.substring(0, sb.length() - 1);
        // 2.请求选中章节的内容
        OkHttpUtils.post().url("https://www.bookapp.example/interface/MobInterface/index.php")
                .addParams("c", "book")
                .addParams("a", "getChapters")
                .addParams("chapters", chapters)
                .addParams("token", token)
                .addParams("bk_id", bk_id)
                .build()
                .execute(new Callback<DownloadContentBean>() {
                    @Override
                    public DownloadContentBean parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();
                        Log.i("downloadchapteractivity", "json => " + json);
                        DownloadContentBean downloadContentBean = new Gson().fromJson(json, DownloadContentBean.class);
                        return downloadContentBean;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showText(DownloadChapterActivity.this, "网络异常");
                    }

                    @Override
                    public void onResponse(final DownloadContentBean response) {
                        if (response != null && response.chapterList != null && response.chapterList.size() != 0) {

                            // Decoding and file writes happen off the main thread. The thread
                            // touches the UI only through handler messages.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    List<DownloadChapterBean> chapterList = response.chapterList;
                                    for (int i = 0; i < chapterList.size(); i++) {
                                        DownloadChapterBean chapterContentBean = chapterList.get(i);
                                        // The i-th returned chapter is paired with the i-th
                                        // selected chapter by position. The file names therefore
                                        // rely on the reply keeping the order and count of the
                                        // request.
                                        ChapterBean chapterBean = selectChapters.get(i);

                                        String ch_name = chapterContentBean.getCh_name();
                                        String ch_content = chapterContentBean.getCh_content();
                                        String name = URLDecoder.decode(ch_name);
                                        Log.i("downloadchapteractivity", "ch_name => " + name);
                                        String content = URLDecoder.decode(ch_content);
                                        // Each chapter file is named `ch<index>_<chapterId>`
                                        // inside the book folder. Index 3 and ID 120 give `<cache
                                        // root>/<bk_id>/ch3_120`.
                                        String path = AppData.getConfig().getReadCacheRoot()
                                                + "/" + bk_id + "/" + "ch" + chapterBean.getIndex() + "_" + chapterBean.getChapterId();
                                        boolean result = FileUtil.writeFile(path, content);
                                        if (result) {
                                            mHandler.sendEmptyMessage(loadSuccess);
                                        }
                                    }
                                    // Sent even when some writes failed, so the selection is
                                    // cleared and the balance reduced after every loop.
                                    mHandler.sendEmptyMessage(allLoadSuccess);
                                }
                            }).start();
                        } else {
                            ToastUtils.showText(DownloadChapterActivity.this, "数据异常");
                        }
                    }
                });
    }


    /**
     * The free path starts one DownloadChaptersTask per selected chapter. No allLoadSuccess is
     * sent here, so the selection, price and balance stay as they are afterwards.
     */
    private void exeDownloadTask() {
        // 1.本地选中的是哪些
        List<ChapterBean> selectChapters = downloadChapterAdapter.getSelectChapters();
        Log.i("downloadchapteractivity", "下载selectChapters => " + selectChapters);

        if (selectChapters == null || selectChapters.size() == 0) return;

        for (ChapterBean selectChapter : selectChapters) {
            new DownloadChaptersTask().execute(selectChapter);
        }
    }


    /**
     * Fetches one chapter by hand over HttpURLConnection, from the public chapter URL built by
     * `UrlHelper`. The decoded text is written to the same `ch<index>_<chapterId>` file the paid
     * path uses.
     */
    class DownloadChaptersTask extends AsyncTask<ChapterBean, Object, Boolean> {
        @Override
        protected Boolean doInBackground(ChapterBean... params) {
            HttpURLConnection connection = null;
            InputStream in = null;
            try {
                ChapterBean chapterBean = params[0];
                URL url = new URL(UrlHelper.chapterPublic(bk_id, chapterBean.getChapterId() + ""));
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");
                // Connect and read each give up after 8 seconds. The exception is caught below and
                // the task returns false.
                connection.setConnectTimeout(8000);
                connection.setReadTimeout(8000);
                // 打印一下返回值的总长度;
                int contentLength = connection.getContentLength();
                Log.i("downloadchapteractivity", "contentLength => " + contentLength);
                in = connection.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];//一次输入缓存多大的内容
                int len, count = 0;
                // Reads in 1024-byte blocks until end of stream and collects them all before
                // parsing. `count` is only logged as a running total.
                while ((len = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                    count += len;
                    Log.i("downloadchapteractivity", "count => " + count);
                }
                // The bytes become a string with the platform's default charset.
                String response = new String(baos.toByteArray());
                Log.i("downloadchapteractivity", "response => " + response);

                baos.close();  //response就是json格式的字符串；
                DownloadContentBean chapterContentBean = new Gson().fromJson(response, DownloadContentBean.class);
                // Only code 1 writes a file. Any other code still returns true, so the list is
                // refreshed without a new file. False comes only from an exception.
                if (chapterContentBean.getCode() == 1) { // 拿到了数据;
                    String ch_name = chapterContentBean.getCh_name();
                    String ch_content = chapterContentBean.getCh_content();
                    String name = URLDecoder.decode(ch_name);
                    Log.i("downloadchapteractivity", "ch_name => " + name);
                    String content = URLDecoder.decode(ch_content);
                    String path = AppData.getConfig().getReadCacheRoot()
                            + "/" + bk_id + "/" + "ch" + chapterBean.getIndex() + "_" + chapterBean.getChapterId();
                    FileUtil.writeFile(path, content);
                    return true;
                }
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread, so the list can be told to redraw here.
            if (result)
                downloadChapterAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Walks the adapter's data and recomputes `price` and the selected count, then sets the price
     * label, title and button. Example: two selected chapters, one bought and one with ch_sale 10.
     * This gives price 10, title 已选择2章 and a button reading 购买并下载.
     */
    public void refresh() {
        price = 0;
        int count = 0;
        List<ChaptersInfo.ChaptersBean> data = downloadChapterAdapter.getData();
        for (ChaptersInfo.ChaptersBean mData : data) {
            if (mData.isSelect()) {
                count++;
                // 是否购买
                if (mData.isHaveBuy()) {

                } else {
                    price = price + mData.getCh_sale();
                }
            }
        }
        allPriceTv.setText("价格：" + price + "长江币");
        // With nothing selected, the title returns to the book name and the download button is
        // disabled.
        if (count > 0) {
            topTitleTv.setText("已选择" + count + "章");
            if (price != 0) {
                downloadBt.setText("购买并下载");
            } else {
                downloadBt.setText("下载");
            }

            downloadBt.setEnabled(true);
        } else {
            topTitleTv.setText(bk_name);
            downloadBt.setText("请选择章节");
            downloadBt.setEnabled(false);
        }

        downloadChapterAdapter.notifyDataSetChanged();
    }

    /**
     * Marks the chapters this user has bought, so `refresh` leaves them out of `price`. Without a
     * token it returns at once, and every selected chapter is priced.
     */
    public void checkUserIsBuy() {
        String token = SharedPreUtil.readData(this, "token");
        if (TextUtils.isEmpty(token)) {
            // 说明未登录;
            return;
        }
        // 获取用户购买记录
        OkHttpUtils.post().url("https://www.bookapp.example/interface/MobInterface/index.php")
                .addParams("c", "book")
                .addParams("a", "buyList")
                .addParams("token", token)
                .addParams("bk_id", bk_id)
                .build()
                .execute(new Callback<UserBuyChaptersBean>() {
                    @Override
                    public UserBuyChaptersBean parseNetworkResponse(Response response) throws Exception {
                        String json = response.body().string();
                        UserBuyChaptersBean res = new Gson().fromJson(json, UserBuyChaptersBean.class);
                        return res;
                    }

                    @Override
                    public void onError(Call call, Exception e) {
                        ToastUtils.showText(DownloadChapterActivity.this, "网络异常");
                    }

                    @Override
                    public void onResponse(UserBuyChaptersBean response) {

                        Log.i("downloadchapteractivity", "response => " + response);
                        // Unlike the chapter list, this reply uses code 0 for success. Other codes
                        // are ignored with no message.
                        if (response != null && response.code == 0) { // 请求成功了
                            Log.i("downloadchapteractivity", "buylist => " + response.list);
                            // 更新列表已购内容;
                            downloadChapterAdapter.fetchHaveBuy(response.list);
                        }
                    }
                });
    }


    /**
     * For a chargeSuccess event with a login token, the label shows the stored balance plus the
     * charged amount. The stored balance itself is not written back here.
     */
    public void onEvent(EventBean event) {
        if (event.event.equals("chargeSuccess")) {
            //充值成功
            String token = SharedPreUtil.readData(this, "token");
            if (token != null && !token.equals("")) {
                //修改余额
                String s = SharedPreUtil.readData(this, "userBalance");
                int balance = 0;
                // If no balance is stored, `balance` stays 0 and the charged amount is not added.
                // The label then shows 0.
                if (s != null && !"".equals(s))
                    balance = Integer.parseInt(s) + event.balance;
                mineMoneyTv.setText("余额：" + balance + "长江币");
            }
        }
    }
}
