/*
 * Fetches a book's details, its chapter list and each chapter's text through the given Volley
 * queue. Each fresh result is stored in the book's cache folder, and that cache is used instead
 * when the server fails or returns nothing. Every outcome goes out as a message through AppData's
 * client callback rather than as a return value. The calls build on each other: loadBook yields
 * the count that loadChapters is given, and each chapter's index and id name the text file that
 * loadContent reads and writes.
 */
package com.cyvidor.cjreader.reader.model;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.cyvidor.cjreader.bean.ChaptersInfo;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.reader.beans.BookBean;
import com.cyvidor.cjreader.reader.beans.ChapterBean;
import com.cyvidor.cjreader.reader.enums.ChapterAction;
import com.cyvidor.cjreader.reader.utils.FileUtil;
import com.cyvidor.cjreader.reader.utils.UrlHelper;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.utils.SharedPreUtil;

import org.json.JSONObject;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads a book for the newer reader, from the server or, offline, from the download cache
 * (ReadCacheRoot/bookId: "bean", "chapters" and "ch{index}_{chapterId}", as the download screen
 * writes them). Results go to the client's callback handler:
 * 0x00020001 book (obj BookBean), 0x00020003 chapters (obj list), 0x00020005 chapter text (arg1
 * index, arg2 action, obj text); 0x00020002, 0x00020004 and 0x00020006 failures (obj message);
 * 0x00020101 a paid chapter without login (obj action), 0x00020102 a paid chapter not bought yet
 * (arg1 index, arg2 action).
 */
public class BookModel {
    public static final int BOOK_LOADED = 0x00020001;
    public static final int BOOK_FAILED = 0x00020002;
    public static final int CHAPTERS_LOADED = 0x00020003;
    public static final int CHAPTERS_FAILED = 0x00020004;
    public static final int CONTENT_LOADED = 0x00020005;
    public static final int CONTENT_FAILED = 0x00020006;
    public static final int VIP_NOT_LOGIN = 0x00020101;
    public static final int VIP_NOT_BOUGHT = 0x00020102;

    private final RequestQueue mQueue;

    public BookModel(RequestQueue queue) {
        mQueue = queue;
    }

    /**
     * There is one folder per book under the read cache root; for example, root /r and book 7 give
     * /r/7.
     */
    private static String dir(int bookId) {
        return AppData.getConfig().getReadCacheRoot() + "/" + bookId;
    }

    /**
     * Results are only ever sent as callback messages, so callers match on what and read arg1,
     * arg2 and obj.
     */
    private static void send(int what, int arg1, int arg2, Object obj) {
        AppData.getClient().sendCallBackMsg(what, arg1, arg2, obj);
    }

    /** The book's name and chapter count: fresh from the server when update is set, else cached. */
    public void loadBook(final int bookId, boolean update) {
        final String path = dir(bookId) + "/bean";
        if (!update) {
            loadCachedBook(bookId, path);
            return;
        }
        mQueue.add(new JsonObjectRequest(UrlHelper.chapter(bookId), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int count = response.optInt("count", 0);
                // A count of zero or less, including a missing field (which optInt turns into 0),
                // counts as no answer and falls back to the cache.
                if (count <= 0) {
                    loadCachedBook(bookId, path);
                    return;
                }
                BookBean book = new BookBean(bookId, response.optString("bkname"), count);
                // The book is written to the cache before it is sent, so a later offline open
                // finds the same book.
                Model.writeObject(path, book);
                send(BOOK_LOADED, 0, 0, book);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadCachedBook(bookId, path);
            }
        }));
    }

    private static void loadCachedBook(int bookId, String path) {
        Object book = Model.readObject(path);
        // A missing or unreadable file gives null, and anything that is not a BookBean is treated
        // as a failure.
        if (book instanceof BookBean) {
            send(BOOK_LOADED, 0, 0, book);
        } else {
            send(BOOK_FAILED, 0, 0, "获取书籍信息失败");
        }
    }

    /** All the book's chapters, from the server, else from the cache. */
    public void loadChapters(final int bookId, int count, Context context) {
        final String path = dir(bookId) + "/chapters";
        mQueue.add(new JsonObjectRequest(UrlHelper.chapters(bookId, 0, count), null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                ChaptersInfo info = AppData.getGson().fromJson(response.toString(), ChaptersInfo.class);
                // A null or empty list is handled like a network error, so the cached list is used
                // instead.
                if (info == null || info.getChapters() == null || info.getChapters().isEmpty()) {
                    loadCachedChapters(path);
                    return;
                }
                List<ChapterBean> chapters = fetchChapterBeans(info.getChapters(), bookId);
                Model.writeObject(path, chapters);
                send(CHAPTERS_LOADED, 0, 0, chapters);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                loadCachedChapters(path);
            }
        }));
    }

    private static void loadCachedChapters(String path) {
        Object chapters = Model.readObject(path);
        // An empty cached list also fails, so clients never receive CHAPTERS_LOADED with no
        // chapters, online or offline.
        if (chapters instanceof List && !((List<?>) chapters).isEmpty()) {
            send(CHAPTERS_LOADED, 0, 0, chapters);
        } else {
            send(CHAPTERS_FAILED, 0, 0, "获取章节列表失败");
        }
    }

    /** A chapter's text: the downloaded copy if there is one, else from the server. */
    public void loadContent(final ChapterBean chapter, final ChapterAction action) {
        final int index = chapter.getIndex();
        // For example, chapter index 3 with id 1024 reads and writes <book dir>/ch3_1024.
        final String path = dir(chapter.getBookId()) + "/ch" + index + "_" + chapter.getChapterId();
        // A local copy wins for free and paid chapters alike; if reading it gives null, the server
        // is asked instead.
        if (new File(path).isFile()) {
            String text = FileUtil.readFile(path);
            if (text != null) {
                send(CONTENT_LOADED, index, action.code, text);
                return;
            }
        }
        String url;
        if (chapter.isVip()) {
            // Paid text needs a login token. Without one, VIP_NOT_LOGIN carries the action as obj,
            // and unlike the other content failures it is sent even for silent loads.
            String token = SharedPreUtil.readData(AppData.getInstance(), "token");
            if (token.equals("")) {
                send(VIP_NOT_LOGIN, index, action.code, action);
                return;
            }
            url = UrlHelper.chapterVip(token, chapter.getBookId(), chapter.getChapterId());
        } else {
            url = UrlHelper.chapterPublic(chapter.getBookId(), chapter.getChapterId());
        }
        mQueue.add(new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                int code = response.optInt("code");
                if (code == 1) {
                    // The text arrives URL-encoded; the one-argument decode uses the platform's
                    // default charset.
                    String text = URLDecoder.decode(response.optString("ch_content"));
                    // paid chapters are not kept: they are the signed-in reader's
                    if (!chapter.isVip()) {
                        FileUtil.writeFile(path, text);
                    }
                    send(CONTENT_LOADED, index, action.code, text);
                } else if (chapter.isVip() && code == -1) {
                    if (!action.isSilent()) {
                        send(VIP_NOT_BOUGHT, index, action.code, null);
                    }
                } else if (chapter.isVip() && code == -2) {
                    // A code of -2 is answered like a missing token, with VIP_NOT_LOGIN, even for
                    // silent loads.
                    send(VIP_NOT_LOGIN, index, action.code, action);
                } else if (!action.isSilent()) {
                    // Any other code, including anything but 1 for a free chapter, becomes
                    // CONTENT_FAILED with the server's msg or a default; silent loads send
                    // nothing.
                    send(CONTENT_FAILED, index, action.code, response.optString("msg", "获取章节失败"));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DebugLog.d(error.toString());
                // Silent loads fail quietly, so readying a neighbour never shows an error.
                if (!action.isSilent()) {
                    send(CONTENT_FAILED, index, action.code, "网络异常，获取章节失败");
                }
            }
        }));
    }

    /** The chapters of a book, numbered by their position. */
    public static List<ChapterBean> fetchChapterBeans(List<ChaptersInfo.ChaptersBean> chapters, int bookId) {
        List<ChapterBean> list = new ArrayList<ChapterBean>();
        for (int i = 0; i < chapters.size(); i++) {
            ChaptersInfo.ChaptersBean c = chapters.get(i);
            // Ids and the vip flag arrive as strings; a non-numeric one throws
            // NumberFormatException and no list is returned.
            ChapterBean bean = new ChapterBean(bookId, Integer.parseInt(c.getCh_id()), c.getCh_name(),
                    Integer.parseInt(c.getCh_vip()), c.getCh_update(), c.getCh_sale());
            // index is the position in the server's list, not the chapter id; loadContent uses it
            // in file names and in arg1.
            bean.setIndex(i);
            list.add(bean);
        }
        return list;
    }
}
