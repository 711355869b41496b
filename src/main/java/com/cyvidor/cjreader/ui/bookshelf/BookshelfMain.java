/*
 * Shows the user's bookshelf as a grid backed by the local database, with one extra empty item
 * always appended as the last cell, which acts as a shortcut back to the main screen. On the first
 * view it either asks the server whether any online book has new content or, if the shelf holds no
 * real books, downloads a default shelf and stores it. Tapping a book opens the online or local
 * reader for a result, and the returned message updates the saved reading position. A long press
 * deletes a book's files, row and cell. The nested adapter draws each cover onto a default frame
 * and caches the composed bitmaps.
 */
package com.cyvidor.cjreader.ui.bookshelf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.util.LruCache;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.IntentActivity;
import com.cyvidor.cjreader.model.config.UrlHelper;
import com.cyvidor.cjreader.model.entity.BookItem;
import com.cyvidor.cjreader.model.entity.PageID;
import com.cyvidor.cjreader.model.protocol.BookBase;
import com.cyvidor.cjreader.reader.contants.Contract;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseFragment;
import com.cyvidor.cjreader.ui.MainActivity;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BookshelfMain extends BaseFragment {

    /** 是否需要重新加载书架  */
    public static boolean IS_UPDATE_BOOK = false;

    /**
     * Index into mBookList of the book last opened from the grid; onActivityResult writes the
     * returned chapter and position into this entry, so it stays -1 until a book has been tapped.
     */
    private int mReadPosition = -1;

    private View mRootView;
    private ShelfGridView mGridView;
    private BookShelfAdapter mBookAdapter;

    /**
     * Shelf rows from the database plus the trailing shortcut item, so the last index is never a
     * real book; replaced on every loadBookList call.
     */
    private List<BookItem> mBookList;

    /**
     * Kept only so the running update check can be cancelled.
     */
    private AsyncUpdateOnlineBook updateTask;

    /** 缓存用户的时间戳  */
    private long mUserPeriod;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A reader that finishes without setting a result delivers null data, which carries no
        // message to act on.
        if(data == null){
            String strLog = String.format("onActivityResult data is null, requestCode:%s, resultCode:%s", Integer.toHexString(requestCode), Integer.toHexString(resultCode));
            DebugLog.d(strLog);
            return;
        }

        // The reader reports its outcome as a Message in the extras: what selects the action, and
        // for UPDATE_LASTREAD arg1 is the chapter and arg2 the position in it.
        Message msg = data.getParcelableExtra("message");
        if(msg == null) return;

        switch (msg.what) {
            case Contract.ADD_TO_BOOKSHELF:
                loadBookList();
                break;
            case Contract.OPEN_BOOK_FAILED:
                Toast.makeText(getActivity(), "找不到该书籍", Toast.LENGTH_LONG).show();
                break;
            case Contract.UPDATE_LASTREAD:
                DebugLog.d("onActivityResult update book timestamp, chapter:%s" + msg.arg1 + ", position:" + msg.arg2);

                // Opening the book cleared its update state as far as the shelf is concerned, so
                // the update badge is hidden for this cell from now on.
                mBookList.get(mReadPosition).lastChapter 	= msg.arg1;
                mBookList.get(mReadPosition).lastPositon 	= msg.arg2;
                mBookList.get(mReadPosition).needUpdate 	= 0;
                mBookAdapter.notifyDataSetChanged();
                break;
            default:
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The root view is inflated once and reused, so the first-load server work below runs only
        // the first time the view is created.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.bookshelf_main, container, false);

            initView(mRootView);
            // The list always ends with the shortcut item, so a size above 1 means at least one
            // real book; for example 3 stored books give a size of 4 and start the update check,
            // while an empty shelf gives 1 and fetches the default shelf.
            if(mBookList.size() > 1) {
                execAsyncUpdateOnlineBook();
            } else {
                asyncDefaultBookshelf();
            }
        }

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        DebugLog.d("====== onStart() in BookshelfMain ======");
        // Reloads when the public flag has been raised or the user's stored period has moved past
        // the one cached at the last load; the flag is cleared afterwards so the reload happens
        // once.
        if(IS_UPDATE_BOOK || mUserPeriod < getPeriod()) {
            loadBookList();
            IS_UPDATE_BOOK = false;
        }
    }

    private void initView(View v) {
        mGridView = (ShelfGridView) v.findViewById(R.id.bookshelf_gridview);

        // Fills mBookList before the click listeners are set and before onCreateView reads its
        // size.
        loadBookList();

        mGridView.setOnItemClickListener(new OnGridViewItemClick());
        mGridView.setOnItemLongClickListener(new OnGridViewItemLongClick());
    }

    private void loadBookList() {
        DebugLog.trace();

        mBookList = AppData.getDB().getBookShelfList();
        // An empty BookItem as the last element is the shortcut cell; click, long-click and
        // getView all treat the last position this way.
        mBookList.add(new BookItem());  // 添加本地书籍的快捷方式
        mBookAdapter = new BookShelfAdapter(getActivity(), mBookList);
        mGridView.setAdapter(mBookAdapter);
        // Caching the period here is what lets onStart tell whether the user's period changed
        // since this load.
        mUserPeriod = getPeriod();
        DebugLog.d("mUserPeriod = " + mUserPeriod);
    }

    /** 从服务器获取默认书架并加入本地书架 */
    private void asyncDefaultBookshelf() {
        String url = UrlHelper.bookshelfDefault(5);
        DebugLog.d(url);
        // Method 0 is a GET in Volley; the request asks the default-shelf URL built with argument
        // 5.
        Request<String> request = new StringRequest(0, url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    Type type = new TypeToken<List<BookBase>>(){}.getType();
                    List<BookBase> list = AppData.getGson().fromJson(response, type);
                    // The books are stored in the reverse of the server's order.
                    Collections.reverse(list);

                    boolean isNonEmpty = (list != null) & (!list.isEmpty());
                    if(isNonEmpty) {
                        for(BookBase book : list) {
                            // Each default book is written to the local shelf before the list is
                            // reloaded from the database below.
                            IntentActivity.putBookshelf(book.bookID, book.bookName, book.image, book.lastDate);
                        }

                        // loadBookList builds a fresh adapter from the database, so the new books
                        // appear in the grid.
                        loadBookList();
                        mBookAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e){
                    // Any parse or storage failure is only logged; the shelf keeps its current
                    // contents.
                    e.printStackTrace();
                    if(response != null) {
                        DebugLog.d("response error:" + response);
                    } else {
                        DebugLog.d("response is null");
                    }
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.d(error.toString());
            }
        });
        RequestQueue queue = getRequestQueue();
        queue.add(request);
    }

    /**
     * 获取用户的时间戳，通过对比之前保存的时间戳，在Bookshelf onStart中
     * 判断是否需要更新书架
     */
    private long getPeriod() {
        return AppData.getConfig().getClientUser().getPeriod();
    }

    private void execAsyncUpdateOnlineBook() {
        updateTask = new AsyncUpdateOnlineBook();
        updateTask.execute();
    }

    private void cancelAsyncUpdateOnlineBook() {
        // Passing true lets a running doInBackground be interrupted; the requests it already
        // queued are not withdrawn by this call.
        if(updateTask != null)
            updateTask.cancel(true);
    }

    /** 异步更新小说 */
    private class AsyncUpdateOnlineBook extends AsyncTask<Void, Void, Void> {
        /**
         * Only builds and queues one timestamp request per online book; the network work and the
         * listeners run through Volley, not on this background thread.
         */
        @Override
        protected Void doInBackground(Void... params) {
            RequestQueue queue = getRequestQueue();
            // size minus one leaves out the trailing shortcut item.
            int count = mBookList.size()-1;

            for(int i=0; i<count; i++) {
                final BookItem book = mBookList.get(i);
                // Local books have no server copy, and a book already flagged for update needs no
                // further check.
                if(!book.isOnlineBook() || book.needUpdate == 1) continue;

                String url = UrlHelper.bookUpdateTimestamp(book.onlineID);
                DebugLog.d(url);
                JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The server's last update time for the book is compared with the one
                            // stored locally; a newer value means new content exists.
                            long lastDate = response.getLong("bookUpdate");
                            // 服务器有更新
                            if (lastDate > book.lastDate) {
                                String info = String.format("Discovery Update: bookID:%s, bookName:%s, lastDate:%s", book.onlineID, book.name, lastDate);
                                DebugLog.d(info);
                                // The flag is kept in memory for the badge and saved to the
                                // database under the book's online ID.
                                book.lastDate = lastDate;
                                book.needUpdate = 1;
                                AppData.getDB().updateNeedUpdate(book.onlineID, 1);
                                mBookAdapter.notifyDataSetChanged();
                            } else {
                                // Not newer, so no badge is shown for this book.
                                book.needUpdate = 0;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.d(error.toString());
                    }
                });

                queue.add(request);
            }

            return null;
        }

        /**
         * Runs once every request is queued, which can be before their replies arrive; each reply
         * that finds an update refreshes the grid on its own.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            DebugLog.d("小说更新完成");
            mBookAdapter.notifyDataSetChanged();
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }
    }

    private class OnGridViewItemClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The last cell is the shortcut item, which opens the main screen instead of a reader.
            if(position == mBookList.size()-1) {
                MainActivity.toMain();
                return;
            }

            // Remembered so the reading position sent back by the reader lands on this entry.
            mReadPosition = position;
            BookItem book = mBookAdapter.getItem(position);
            // Online books are opened by ID and saved chapter and page; local books are handed
            // over whole as an extra.
            if(book.isOnlineBook()) {
                Intent intent = new Intent(getActivity(), OnlineReadingActivity.class);
                intent.putExtra("BookName", book.name);
                intent.putExtra("OnlineID", book.onlineID);
                intent.putExtra("ChapterPos", book.lastChapter);
                intent.putExtra("PagePos", book.lastPositon);
                // Both readers share request code PageID.BOOKSHELF_MAIN; onActivityResult tells
                // results apart by the returned Message.
                intent.putExtra("NeedUpdate", book.needUpdate);
                startActivityForResult(intent, PageID.BOOKSHELF_MAIN);
            } else {
                Intent intent = new Intent(getActivity(), LocalReadingActivity.class);
                intent.putExtra("BookItem", book);
                startActivityForResult(intent, PageID.BOOKSHELF_MAIN);
            }
        }
    }

    /**
     * 长按删除书架上的书籍
     */
    private class OnGridViewItemLongClick implements AdapterView.OnItemLongClickListener {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Long-pressing the shortcut cell is consumed without offering deletion.
            if(position == parent.getAdapter().getCount()-1) return true;

            final int pos = position;
            final BookItem book = mBookList.get(position);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(book.name);
            builder.setMessage("确定删除书籍？");
            builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // An online book is stored as a directory under its online ID, a local one as
                    // a contents file under its row ID.
                    String s = book.isOnlineBook() ?
                            AppData.getConfig().getOnlineBookDir(book.onlineID) :  AppData.getConfig().getLocalContentsFilePath(book.id);
                    File file = new File(s);
                    if(file.exists()) {
                        // An online book's directory holds its chapter files, which go first.
                        File[] files = file.listFiles();
                        if (files != null) for (File f : files) f.delete();
                        file.delete();
                    }

                    // The row is removed by its database ID, then the same position is dropped
                    // from the list the adapter shares, so the grid matches without a reload.
                    AppData.getDB().deleteBook(book.id);
                    mBookList.remove(pos);
                    mBookAdapter.notifyDataSetChanged();
                }
            });
            builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    return ;
                }
            });

            builder.show();
            return true;
        }
    }

    /**
     * Shares the fragment's list, so removals and flag changes on mBookList show after
     * notifyDataSetChanged.
     */
    public class BookShelfAdapter extends BaseAdapter {

        private LayoutInflater mLayoutInflater;
        private List<BookItem> mBookList;
        /**
         * Composed covers keyed by cover URL or by file path for local books; with the default
         * sizeOf each bitmap counts as one, so at most 18 are kept.
         */
        private LruCache<String, Bitmap> mLruCache = new LruCache<String, Bitmap>(18);

        /** 封面的默认背景样式  */
        private Bitmap mDefault = BitmapFactory.decodeResource(getResources(), R.drawable.book_cover_df_shelf);

        public BookShelfAdapter(Context context, List<BookItem> bookList) {
            mLayoutInflater = LayoutInflater.from(context);
            mBookList = bookList;
        }

        @Override
        public int getCount() {
            return mBookList.size();
        }

        @Override
        public BookItem getItem(int position) {
            return mBookList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled cells carry their two TextViews in the tag, so lookups happen only when a
            // cell is first inflated.
            ViewHolder holder = null;

            if(convertView == null) {
                convertView = mLayoutInflater.inflate(R.layout.book_shelf_item, parent, false);
                holder = new ViewHolder();
                holder.cover =(TextView) convertView.findViewById(R.id.shelf_item_tv);
                holder.update =(TextView) convertView.findViewById(R.id.shelf_update_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DebugLog.d("position:" + position);
            final BookItem book = getItem(position);
            // A recycled cell is marked with the cover of the book it shows now, so a late reply
            // for the book it showed before is dropped.
            holder.cover.setTag(book.coverUrl);

            // The shortcut item has no cover or name, so it shows the add-book image and never an
            // update badge.
            if(position == getCount()-1) {
                DebugLog.d("添加本地书籍图标");
                holder.cover.setBackgroundResource(R.drawable.book_cover_add_selector);
                holder.update.setVisibility(View.INVISIBLE);
            } else if(book.isOnlineBook()){
                // The holder is copied into a final local so the listener can reach it after
                // getView returns.
                final ViewHolder coverHolder = holder;
                ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {

                    @Override
                    public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                        // Compares references with the URL string stored on the cell just before
                        // the request, so a reply for another book is ignored.
                        if (coverHolder.cover.getTag() != book.coverUrl) return;
                        Bitmap bitmap = response.getBitmap();
                        // Volley's ImageLoader calls onResponse at once with a null bitmap when
                        // the image is not cached yet, so the book name shows as text until the
                        // image arrives.
                        if(bitmap != null) {
                            coverHolder.cover.setText("");
                            coverHolder.cover.setBackgroundDrawable(new BitmapDrawable(getResources(), getCover(book.coverUrl, bitmap)));
                        } else {
                            coverHolder.cover.setBackgroundDrawable(null);
                            coverHolder.cover.setText(book.name);
                        }
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        DebugLog.d("onErrorResponse:"+error.toString());
                        if (coverHolder.cover.getTag() != book.coverUrl) return;
                        coverHolder.cover.setText(book.name);
                    }
                };

                DebugLog.d("coverUrl:" + book.coverUrl);
                getImageLoader().get(book.coverUrl, listener);
                // The badge shows only for books the update check flagged.
                holder.update.setVisibility(book.needUpdate == 1 ? View.VISIBLE : View.INVISIBLE);
            } else {
                // Local books use a fixed text-file picture, framed once and then served from the
                // cache under the book's path.
                Bitmap localBg = BitmapFactory.decodeResource(getResources(), R.drawable.book_cover_txt);
                Bitmap coverBm = getCover(book.path, localBg);
                Drawable coverBackground =  new BitmapDrawable(getResources(), coverBm);
                holder.cover.setBackgroundDrawable(coverBackground);
                holder.cover.setText(book.name);
                holder.update.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        /** 合并背景图片和封面图片，并缓存在内存中  */
        private Bitmap getCover(String url, Bitmap image) {
            // A cache hit returns the composed bitmap without redrawing.
            Bitmap newBitmap = mLruCache.get(url);
            if(newBitmap == null) {
                try {
                    // The default frame is copied into a mutable ARGB_8888 bitmap so the cover can
                    // be drawn onto it without changing mDefault.
                    newBitmap = Bitmap.createBitmap(mDefault.copy(Bitmap.Config.ARGB_8888, true));
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                    System.gc();
                    // After an OutOfMemoryError the copy is tried once more after requesting
                    // garbage collection; a second failure is not caught here.
                    newBitmap = Bitmap.createBitmap(mDefault.copy(Bitmap.Config.ARGB_8888, true));
                }

                Canvas canvas = new Canvas(newBitmap);
                Rect src = new Rect(0, 0, image.getWidth(), image.getHeight());
                // The cover is scaled into the frame inset by 11 pixels on the left and right, 13
                // at the top and 18 at the bottom; a 120 by 160 frame gives a target from (11,13)
                // to (109,142), a 98 by 129 area.
                Rect dst = new Rect(11, 13, mDefault.getWidth() - 11, mDefault.getHeight() - 18);
                canvas.drawBitmap(image, src, dst, null);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();

                // The cache key is the caller's string, so each URL or path is composed once while
                // it stays in the cache.
                mLruCache.put(url, newBitmap);
            }

            return newBitmap;
        }

        /**
         * Per-cell view references stored as the cell's tag: the cover with the book name, and the
         * update badge.
         */
        private class ViewHolder {
            TextView cover;
            TextView update;
        }
    }

}
