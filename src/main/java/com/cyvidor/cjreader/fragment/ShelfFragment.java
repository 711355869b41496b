/*
 * Shows the signed-in user's bookshelf in a grid, opens a book at its saved position, and lets the
 * user select books to delete. On view creation and on pull-to-refresh, the token in shared
 * preferences decides between showing the login panel and calling loadData. When online, loadData
 * fetches the list from the server; when offline, it reads a JSON file in the shelf cache dir.
 * Each fetch that returns a list starts CacheTask, which downloads covers and rewrites that file.
 * A long press swaps the grid's tap listener for the selection one and opens the host activity's
 * popup, and closeDelete swaps it back.
 */
package com.cyvidor.cjreader.fragment;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.adapter.BookShelfAdapter;
import com.cyvidor.cjreader.bean.BookBean;
import com.cyvidor.cjreader.bean.BookListBean;
import com.cyvidor.cjreader.bean.SignLoginBean;
import com.cyvidor.cjreader.bean.UserInfo;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.reader.utils.FileUtil;
import com.cyvidor.cjreader.ui.MainActivity;
import com.cyvidor.cjreader.ui.book.OnlineReadActivity;
import com.cyvidor.cjreader.ui.personal.LoginActivity;
import com.cyvidor.cjreader.utils.NetUtil;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.utils.ToastUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

public class ShelfFragment extends Fragment {


    @Bind(R.id.gv_bookshelf)
    GridView gvBookshelf;
    @Bind(R.id.shelf_login_ll)
    LinearLayout shelfLoginLl;
    @Bind(R.id.shelf_empty_ll)
    LinearLayout shelfeEmptyLl;
    @Bind(R.id.shelf_swipe_refresh)
    SwipeRefreshLayout shelfSwipeRefresh;

    /**
     * Replaced on each load that returns books. It is null until then.
     */
    private BookShelfAdapter bookShelfAdapter;
    /**
     * Token last read from preferences. deleteBooks sends it with the request.
     */
    private String mToken;
    /**
     * Books currently shown. The selection listener and the delete dialog read each book's select
     * flag from this list.
     */
    private List<BookBean> books;
    private AdapterView.OnItemClickListener nomalListener;
    private AdapterView.OnItemClickListener deleteListener;
    private AdapterView.OnItemLongClickListener longClickListener;
    /**
     * Count of selected books, recounted from the whole list on each selection tap.
     */
    private int mSelectCount;
    /**
     * popTitle and bottomDelete belong to the host activity's popup. They are assigned only when
     * initDelete runs.
     */
    private TextView popTitle;
    private Button bottomDelete;
    /**
     * Set when delete mode starts. The exitLogin event reads it to close the popup.
     */
    private boolean deleting;
    /**
     * Toggled by the select-all text. closeDelete resets it to false.
     */
    private boolean selectAll;
    private UserInfo userInfo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shelf, container, false);
        ButterKnife.bind(this, view);
        // The isRegistered check keeps the same instance from being registered twice, which
        // EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        String token = SharedPreUtil.readData(getContext(), "token");
        // A null or empty token means no login. Only the login panel is shown, nothing is loaded,
        // and userInfo stays null.
        if (token == null || token.equals("")) {
            shelfLoginLl.setVisibility(View.VISIBLE);
        } else {
            mToken = token;
            loadData(token);
            String s = SharedPreUtil.readData(getContext(), "userInfo");
            Gson gson = new Gson();
            // userInfo is read only when a token exists. The item click and deleteBooks use its
            // userID when reading or clearing per-book preferences.
            userInfo = gson.fromJson(s, UserInfo.class);
        }
        // Listeners are set in both branches, so pull-to-refresh can pick up a token that is saved
        // later.
        initListener();
        return view;
    }

    private void initListener() {
        shelfSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The token is read again after a 1000 ms delay instead of reusing mToken, so a
                // login or logout since creation is seen. Without a token the spinner is stopped
                // here; otherwise every outcome of loadData stops it.
                shelfSwipeRefresh.setRefreshing(true);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        String token = SharedPreUtil.readData(getContext(), "token");
                        if (token == null || token.equals("")) {
                            shelfLoginLl.setVisibility(View.VISIBLE);
                            shelfSwipeRefresh.setRefreshing(false);
                        } else {
                            mToken = token;
                            shelfLoginLl.setVisibility(View.GONE);
                            loadData(token);
                        }
                    }
                }, 1000);
            }
        });
        shelfSwipeRefresh.setColorSchemeResources(R.color.light_red);

        nomalListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gvBookshelf.setClickable(false);
                // The book comes from the adapter, which holds the list from the last load.
                BookBean book = bookShelfAdapter.getItem(position);
                Intent intent = new Intent(getContext(), OnlineReadActivity.class);
                intent.putExtra("BookName", book.bookName);
                // bookID is parsed through Long and narrowed to int for the OnlineID extra.
                intent.putExtra("OnlineID", Long.valueOf(book.bookID).intValue());
                intent.putExtra("bookIcon", book.bookCover);
                int chapterID = 0;
                int chapterPos = 0;
                String shelf = null;
                // Without userInfo, no saved position is looked up and the book opens at chapter
                // 0, page 0.
                if (userInfo != null) {
                    shelf = SharedPreUtil.readData(getContext(), "shelf" + book.bookID, userInfo.userID + "");
                }
                // saved reading position is stored as "chapter,page"
                if (shelf != null && !shelf.equals("")) {
                    // For a stored value "5,3", ChapterPos gets 5 and PagePos gets 3.
                    chapterID = Integer.parseInt(shelf.split(",")[0]);
                    chapterPos = Integer.parseInt(shelf.split(",")[1]);
                }
                intent.putExtra("ChapterPos", chapterID);
                intent.putExtra("PagePos", chapterPos);
                intent.putExtra("fromShelf", true);
                startActivity(intent);
                gvBookshelf.setClickable(true);
            }
        };
        gvBookshelf.setOnItemClickListener(nomalListener);
        deleteListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Index books.size() is one past the last book. A tap there returns at once, so
                // books.get is never called with it.
                if (position == books.size()) {
                    return;
                }
                // The tap flips that bean's select flag, then every book is counted again. For
                // example, two flagged books give a count of 2 and a title naming 2. A count of 0
                // restores the plain title and disables delete.
                boolean select = books.get(position).select;
                books.get(position).select = !select;
                bookShelfAdapter.notifyDataSetChanged();
                int count = 0;
                for (BookBean book : books) {
                    if (book.select) {
                        count++;
                    }
                }
                mSelectCount = count;
                if (mSelectCount == 0) {
                    popTitle.setText("编辑");
                    bottomDelete.setEnabled(false);
                } else {
                    popTitle.setText("已选择" + mSelectCount + "部作品");
                    bottomDelete.setEnabled(true);
                }

            }
        };
        longClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // As in the selection listener, the index one past the last book is consumed with
                // true and does not start delete mode.
                if (position == books.size()) {
                    return true;
                }
                // A 100 ms vibration marks the switch into delete mode.
                Vibrator vibrator = (Vibrator) getContext().getSystemService(Service.VIBRATOR_SERVICE);
                vibrator.vibrate(100);
                initDelete();
                // From here, taps toggle selection, and long presses stay off until closeDelete
                // restores both listeners. The delete button starts disabled because the count is
                // not yet known.
                gvBookshelf.setOnItemClickListener(deleteListener);
                bottomDelete.setEnabled(false);
                gvBookshelf.setOnItemLongClickListener(null);
                deleting = true;
                return false;
            }
        };
        gvBookshelf.setOnItemLongClickListener(longClickListener);
    }

    private void initDelete() {
        // Pull-to-refresh stays off during selection; closeDelete turns it back on.
        shelfSwipeRefresh.setEnabled(false);
        bookShelfAdapter.setShelfDeleteState(true);
        bookShelfAdapter.notifyDataSetChanged();
        // The host must be MainActivity. showPopwindow returns the top bar at index 0 and the
        // bottom bar at index 1.
        View[] views = ((MainActivity) getActivity()).showPopwindow();
        View viewTop = views[0];
        View viewBottom = views[1];
        popTitle = (TextView) viewTop.findViewById(R.id.pop_top_title);
        bottomDelete = (Button) viewBottom.findViewById(R.id.pop_bottom_delete);
        final TextView selectAllTv = (TextView) viewTop.findViewById(R.id.pop_all_tv);
        selectAllTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all flips one flag and passes it to the adapter. The title counts every
                // book, so a shelf of 8 gives a title naming 8.
                selectAll = !selectAll;
                bookShelfAdapter.setSelectAll(selectAll);
                if (selectAll) {
                    selectAllTv.setText("清除");
                    bottomDelete.setEnabled(true);
                    popTitle.setText("已选择全部" + books.size() + "部作品");
                } else {
                    selectAllTv.setText("全选");
                    bottomDelete.setEnabled(false);
                    popTitle.setText("编辑");
                }
            }
        });
        bottomDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(getContext())
                        .setTitle("删除书籍")
                        .setMessage("确定删除吗？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Selected IDs are joined with a trailing comma, which substring
                                // removes. For example, IDs 12 and 34 give "12,34," and then
                                // "12,34".
                                StringBuffer buffer = new StringBuffer();
                                for (BookBean book : books) {
                                    if (book.select) {
                                        buffer.append(book.bookID + ",");
                                    }
                                }
                                deleteBooks(buffer.substring(0, buffer.length() - 1), mToken);
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
            }
        });
    }

    /**
     * EventBus delivers posted strings here through the onEvent method name. "loginSuccess" reads
     * the token and user again, deletes the shelf cache so the offline list and covers are rebuilt
     * for this login, then loads. "exitLogin" closes an open selection popup and shows the login
     * panel, leaving the grid unchanged.
     */
    public void onEvent(String event) {
        if ("loginSuccess".equals(event)) {
            String token = SharedPreUtil.readData(getContext(), "token");
            String s = SharedPreUtil.readData(getContext(), "userInfo");
            Gson gson = new Gson();
            userInfo = gson.fromJson(s, UserInfo.class);
            if (token != null && !token.equals("")) {
                mToken = token;
                File cacheDir = new File(AppData.getConfig().getShelfCacheDir());
                deleteShelfCache(cacheDir);
                loadData(token);
                shelfLoginLl.setVisibility(View.GONE);
            }
        } else if ("exitLogin".equals(event)) {
            if (deleting)
                ((MainActivity) getActivity()).cancelPop();
            shelfLoginLl.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        // onCreateView registers again with the next view.
        EventBus.getDefault().unregister(this);
    }

    @OnClick(R.id.shelf_login_bt)
    public void onClick() {
        startActivity(new Intent(getContext(), LoginActivity.class));
    }

    /**
     * Reverses initDelete: restores the normal tap and long-press listeners, takes the adapter out
     * of delete state, enables refresh and clears select-all.
     */
    public void closeDelete() {
        gvBookshelf.setOnItemClickListener(nomalListener);
        gvBookshelf.setOnItemLongClickListener(longClickListener);
        bookShelfAdapter.setShelfDeleteState(false);
        shelfSwipeRefresh.setEnabled(true);
        selectAll = false;
        bookShelfAdapter.setSelectAll(selectAll);
    }

    private void loadData(String token) {
        int netWorkState = NetUtil.getNetWorkState(getContext());
        if (netWorkState == -1) {
            // offline: show the cached shelf list
            String shelfState = readFile(AppData.getConfig().getShelfCacheDir() + "/shelf");
            // readFile returns null when the file is missing, and only its first line otherwise.
            // Gson writes the list on one line, so that line holds the whole JSON.
            if (TextUtils.isEmpty(shelfState)) {
                shelfSwipeRefresh.setRefreshing(false);
            } else {
                Gson gson = new Gson();
                books = gson.fromJson(shelfState, new TypeToken<List<BookBean>>() {
                }.getType());
                shelfeEmptyLl.setVisibility(View.GONE);
                // The adapter is built with false offline and with true online. The cached list
                // carries the localPath values that CacheTask saved.
                bookShelfAdapter = new BookShelfAdapter(getContext(), books, false);
                gvBookshelf.setAdapter(bookShelfAdapter);
                shelfSwipeRefresh.setRefreshing(false);
            }
        } else {
            String url = "https://api.novel-reader.example/interface/MobInterface/AppContent.php?act=bookCase&mode=list";
            Map<String, String> paramsMap = new HashMap<>();
            paramsMap.put("token", token);
            // parseNetworkResponse turns the body into a BookListBean, which then reaches
            // onResponse. A request failure goes to onError instead. Every path ends with the
            // spinner stopped.
            OkHttpUtils.post().url(url).params(paramsMap).build().execute(new Callback<BookListBean>() {
                @Override
                public BookListBean parseNetworkResponse(Response response) throws Exception {
                    String bookListString = response.body().string();
                    Gson gson = new Gson();
                    BookListBean bookListBean = gson.fromJson(bookListString, BookListBean.class);
                    return bookListBean;
                }

                @Override
                public void onError(Call call, Exception e) {
                    ToastUtils.showText(getContext(), "网异常请检查网络");
                    shelfSwipeRefresh.setRefreshing(false);
                }

                @Override
                public void onResponse(BookListBean bookListBean) {
                    if (bookListBean != null) {
                        // Code -1 shows the login panel but does not return, so any books in the
                        // same reply are still shown.
                        if (bookListBean.code == -1) {
                            ToastUtils.showText(getContext(), "未登录或用户信息已过期 请重新登录");
                            shelfLoginLl.setVisibility(View.VISIBLE);
                        }
                        if (bookListBean.books != null) {
                            // An empty list shows the empty view and drops the previous books,
                            // here and offline. A null list changes nothing.
                            if (bookListBean.books.size() != 0) {
                                books = bookListBean.books;
                                // The list is cached in the background. CacheTask sets localPath
                                // on these same BookBean objects.
                                new CacheTask().execute(books);
                                shelfeEmptyLl.setVisibility(View.GONE);
                                bookShelfAdapter = new BookShelfAdapter(getContext(), bookListBean.books, true);
                                gvBookshelf.setAdapter(bookShelfAdapter);
                            } else {
                                // The offline copy is emptied as well.
                                books = bookListBean.books;
                                new CacheTask().execute(books);
                                gvBookshelf.setAdapter(null);
                                shelfeEmptyLl.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    shelfSwipeRefresh.setRefreshing(false);
                }
            });
        }
    }

    // Downloads missing covers and stores the shelf list as JSON for offline use
    class CacheTask extends AsyncTask<List<BookBean>, Object, Void> {

        @Override
        protected Void doInBackground(List<BookBean>... params) {
            // params[0] is the list passed to execute.
            List<BookBean> tBooks = params[0];
            List<BookBean> newBooks = new ArrayList<>();
            String shelfCacheDir = AppData.getConfig().getShelfCacheDir();
            FileUtil.createFolderIfNotExist(shelfCacheDir);
            for (BookBean book : tBooks) {
                // Covers are named by book ID, so book 42 uses 42cover.jpg in the cache dir. An
                // existing file is reused without a download.
                String filePath = shelfCacheDir + "/" + book.bookID + "cover.jpg";
                File file = new File(filePath);
                if (file.exists()) {
                    book.localPath = filePath;
                    newBooks.add(book);
                    continue;
                }
                InputStream is = null;
                ByteArrayOutputStream baos = null;
                FileOutputStream fos = null;
                try {
                    // Only the connect timeout is set, at 5 seconds. The whole image is gathered
                    // in memory, then written to the file in one call.
                    URL url = new URL(book.bookCover);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setConnectTimeout(5 * 1000);
                    is = conn.getInputStream();
                    //建立一个ByteArrayOutputStream用于写入数据
                    baos = new ByteArrayOutputStream();
                    //每次接收1KB数据
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    while ((len = is.read(buffer)) != -1) {
                        baos.write(buffer, 0, len);
                    }
                    byte[] result = baos.toByteArray();
                    fos = new FileOutputStream(file);
                    fos.write(result);
                    book.localPath = filePath;
                    newBooks.add(book);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        baos.close();
                        is.close();
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Gson's default output has no line breaks, which readFile depends on. The file is
            // overwritten on each run, so an empty list writes "[]".
            Gson gson = new Gson();
            String books = gson.toJson(newBooks);
            try {
                File file = new File(shelfCacheDir + "/shelf");
                FileOutputStream outPutStream = new FileOutputStream(file);
                BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outPutStream, "utf-8"));
                bw.write(books);
                bw.flush();
                bw.close();
                outPutStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * buffer is the comma-joined ID list. On code 1, each ID's saved-position and cover keys are
     * cleared for the current user, the popup is closed, and the shelf is reloaded. For example,
     * "12,34" clears shelf12, bookCover12, shelf34 and bookCover34. A null reply shows a failure
     * toast, and any other code shows nothing.
     */
    private void deleteBooks(final String buffer, final String token) {
        String url = "https://api.novel-reader.example/interface/MobInterface/AppContent.php?act=bookCase&mode=deleteMore";
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("token", token);
        paramsMap.put("bookIDS", buffer);
        OkHttpUtils.post().url(url).params(paramsMap).build().execute(new Callback<SignLoginBean>() {
            @Override
            public SignLoginBean parseNetworkResponse(Response response) throws Exception {
                String json = response.body().string();
                Gson gson = new Gson();
                SignLoginBean request = gson.fromJson(json, SignLoginBean.class);
                return request;
            }

            @Override
            public void onError(Call call, Exception e) {
                ToastUtils.showText(getContext(), "删除失败请检查网络");
            }

            @Override
            public void onResponse(SignLoginBean request) {
                if (request != null) {
                    if (request.code == 1) {
                        ToastUtils.showText(getContext(), "删除成功");
                        String[] ids = buffer.split(",");
                        for (String id : ids) {
                            SharedPreUtil.clearData(getContext(), "shelf" + id, userInfo.userID + "");
                            SharedPreUtil.clearData(getContext(), "bookCover" + id, userInfo.userID + "");
                        }
                        ((MainActivity) getActivity()).cancelPop();
                        loadData(token);
                    }
                } else {
                    ToastUtils.showText(getContext(), "删除失败");
                }
            }
        });
    }

    /**
     * Returns null when the file is missing or cannot be read.
     */
    private String readFile(String filePath) {
        String jsonString = null;
        try {
            FileInputStream fis = new FileInputStream(filePath);
            BufferedReader bs = new BufferedReader(new InputStreamReader(fis, "utf-8"));
            jsonString = bs.readLine();
            bs.close();
            fis.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonString;
    }

    /**
     * Deletes depth-first: a directory's contents go before the directory itself, because
     * File.delete leaves a non-empty directory in place. The root directory is removed too, and
     * CacheTask recreates it with createFolderIfNotExist. A path that does not exist is left
     * alone.
     */
    private void deleteShelfCache(File file) {
        if (file.isFile()) {
            file.delete();
        } else {
            if (file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    file.delete();
                } else {
                    for (int i = 0; i < files.length; i++) {
                        deleteShelfCache(files[i]);
                    }
                    file.delete();
                }
            }
        }
    }
}
