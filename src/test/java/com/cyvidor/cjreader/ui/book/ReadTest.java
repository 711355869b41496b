/*
 * Drives OnlineReadActivity through page turns, chapter jumps, paid chapters, bookmarks, tips and
 * offline reading under Robolectric, with Net.server() called before each test. Between setUp and
 * tearDown the test instance is registered on the default EventBus and collects every EventBean in
 * events, so a test can check what the reader posted. open() and openAndWait() build the reader
 * into the controller and reader fields. current(), chapter() and menu() read its private state
 * and drive its popup menu. A test calls open again to rebuild the reader, which replaces those
 * fields.
 */
package com.cyvidor.cjreader.ui.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.bean.EventBean;
import com.cyvidor.cjreader.reader.BookCache;
import com.cyvidor.cjreader.reader.BookCacheManager;
import com.cyvidor.cjreader.reader.ChaptersActivity;
import com.cyvidor.cjreader.ui.MainActivity;
import com.cyvidor.cjreader.ui.personal.ChargeActivity;
import com.cyvidor.cjreader.utils.SharedPreUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import de.greenrobot.event.EventBus;

/** The newer reader (OnlineReadActivity on ReadActivity). */
@RunWith(RobolectricTestRunner.class)
public class ReadTest {
    /**
     * Replaced by every open call, so the helpers always act on the reader built last.
     */
    private ActivityController<OnlineReadActivity> controller;
    private OnlineReadActivity reader;
    /**
     * Filled by onEvent while registered; JUnit makes a new test instance per test method, so
     * events never carry over between tests.
     */
    private final List<EventBean> events = new ArrayList<>();

    @Before
    public void setUp() {
        Net.server();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        Net.unavailable(false);
    }

    /**
     * Public and named onEvent so that EventBus finds it as a subscriber method by its naming
     * convention.
     */
    public void onEvent(EventBean e) {
        events.add(e);
    }

    private void open(Intent extras) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), OnlineReadActivity.class).putExtras(extras);
        controller = Robolectric.buildActivity(OnlineReadActivity.class, i).setup();
        reader = controller.get();
    }

    /**
     * Waits until the current chapter cache has pages, which is when the text is laid out and taps
     * can turn pages.
     */
    private void openAndWait(int book, int chapter, int pagePos) {
        open(new Intent().putExtra("OnlineID", book).putExtra("ChapterPos", chapter).putExtra("PagePos", pagePos));
        Net.waitFor(() -> current().getPageCount() > 0);
    }

    /**
     * Returns the cache for the current chapter from the reader's mCacheManager; a page count of 0
     * means nothing was laid out.
     */
    private BookCache current() {
        BookCacheManager m = T.field(reader, "mCacheManager");
        return m.getCache(BookCacheManager.PageIndex.CURRENT);
    }

    private int chapter() {
        return (Integer) T.field(reader, "mChapterIndex");
    }

    /**
     * A tap in the middle of the page opens mActionWindow, which must be showing before the given
     * button in it is clicked.
     */
    private View menu(int button) {
        View page = reader.getPageWidget();
        T.tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        PopupWindow w = T.field(reader, "mActionWindow");
        assertTrue(w.isShowing());
        T.click(w.getContentView().findViewById(button));
        return w.getContentView();
    }

    @Test
    public void pagesTurnIntoTheNextChapterAndBackAndTheLastOneEnds() {
        openAndWait(1002, 2, 0);
        View page = reader.getPageWidget();
        // guard caps the taps at 60, so a reader that never leaves chapter 2 fails the assertion
        // instead of looping forever. Taps near the bottom-right corner turn forward and taps near
        // the top-left corner turn back.
        int guard = 0;
        while (chapter() == 2 && guard++ < 60) {
            T.tap(page, page.getWidth() - 10, page.getHeight() - 10);
        }
        assertEquals(3, chapter());
        T.tap(page, 10, 10);
        assertEquals(2, chapter());

        // past the last page of the last chapter: the end view, whose button goes to the shelf tab
        guard = 0;
        // The end window starts null and is looked up after each tap, and 120 taps bound the walk
        // through the rest of the book.
        PopupWindow end = null;
        while ((end = T.field(reader, "mEndWindow")) == null && guard++ < 120) {
            T.tap(page, page.getWidth() - 10, page.getHeight() - 10);
        }
        assertTrue(end.isShowing());
        T.click(end.getContentView().findViewById(R.id.go_bookshelf_btn));
        assertTrue(reader.isFinishing());
        assertEquals(MainActivity.class.getName(), T.next(reader).getComponent().getClassName());
        // Going to the shelf finishes the reader, starts MainActivity and posts an EventBean whose
        // page is 1, the tab index BookshelfTest opens as the shelf.
        assertEquals(1, events.get(events.size() - 1).page);
    }

    @Test
    public void theFirstPageOfTheBookGoesNoFurtherBack() {
        // At chapter 0, page 0, a backward tap stays in chapter 0 and only toasts.
        openAndWait(1002, 0, 0);
        T.tap(reader.getPageWidget(), 10, 10);
        assertEquals("已经是第一页了", T.toast());
        assertEquals(0, chapter());
    }

    @Test
    public void theContentsJumpToAChapter() {
        openAndWait(1004, 0, 0);
        // The contents button starts ChaptersActivity with the current index. The test returns
        // request code 16 with "ChapterPos" 4, as if a chapter were picked, and the reader must
        // load chapter 4.
        menu(R.id.read_contents_ib);
        Intent toc = T.next(reader);
        assertEquals(ChaptersActivity.class.getName(), toc.getComponent().getClassName());
        assertEquals(0, toc.getIntExtra("chapterIndex", -1));
        shadowOf(reader).receiveResult(toc, 16, new Intent().putExtra("ChapterPos", 4));
        Net.waitFor(() -> chapter() == 4);
    }

    @Test
    public void aVipChapterNeedsLoginThenCoinsAndOffersRecharge() {
        // Chapter 3 of book 1001 is paid. Logged out, the reader toasts the not-logged-in string
        // and lays out no pages, and the activity is paused and stopped before the next one is
        // built.
        open(new Intent().putExtra("OnlineID", 1001).putExtra("ChapterPos", 3));
        String notLoggedIn = reader.getString(R.string.NotReadVipChapter_Because_NotLogin);
        Net.waitFor(() -> notLoggedIn.equals(T.toast()));
        assertEquals(0, current().getPageCount());
        controller.pause().stop();

        T.loginNew();
        // Logged in with no coins, the buy popup shows a balance of 0 and a 5-coin price. Buying
        // fails with a toast and still lays out no pages, and the popup's back button leads to
        // ChargeActivity.
        open(new Intent().putExtra("OnlineID", 1001).putExtra("ChapterPos", 3));
        Net.waitFor(() -> T.field(reader, "popupWindowBuy") != null);
        View buy = T.field(reader, "buyView");
        assertEquals("账户余额：0长江币", T.text(buy, R.id.pop_balance_tv));
        assertEquals("5长江币订阅本章", T.text(buy, R.id.pop_buy_btn));
        T.click(buy.findViewById(R.id.pop_buy_btn));
        Net.waitFor(() -> "余额不足，请先充值".equals(T.toast()));
        assertEquals(0, current().getPageCount());
        T.click(buy.findViewById(R.id.pop_back_btn));
        assertEquals(ChargeActivity.class.getName(), T.next(reader).getComponent().getClassName());
    }

    @Test
    public void aBookmarkIsKeptAndATipWithoutCoinsOffersRecharge() throws Exception {
        T.loginNew();
        // The token is read first so the server bookmark list can be queried for this user. Its
        // first entry must carry chapter index "2", the chapter open when the bookmark was added.
        String token = SharedPreUtil.readData(RuntimeEnvironment.getApplication(), "token");
        openAndWait(1004, 2, 0);
        menu(R.id.read_bookmark_ib);
        Net.waitFor(() -> "添加书签成功".equals(T.toast()));
        assertEquals("2", T.get(T.API + "act=bookMark&token=" + token).getJSONArray("books").getJSONObject(0).getString("chapterIndex"));

        // The tip button shows a choice dialog. Confirming it brings a second dialog, waited for
        // by identity, whose positive button leads to recharge because the new user has no coins.
        menu(R.id.read_largess_ib);
        AlertDialog choose = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        T.click(choose.getButton(DialogInterface.BUTTON_POSITIVE));
        Net.waitFor(() -> ShadowAlertDialog.getLatestDialog() != choose);
        AlertDialog offer = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        T.click(offer.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(ChargeActivity.class.getName(), T.next(reader).getComponent().getClassName());
    }

    @Test
    public void leavingSavesThePositionAndOfflineReadingUsesTheCache() {
        T.loginNew();
        openAndWait(1003, 1, 0);
        View page = reader.getPageWidget();
        T.tap(page, page.getWidth() - 10, page.getHeight() - 10);
        // One forward tap from page 0 must move the latest page position above 0.
        int pos = reader.getLatestPagePosition();
        assertTrue(pos > 0);
        controller.pause().stop();
        String userId = SharedPreUtil.readData(reader, "userID");
        // Opened without "fromShelf", leaving does not save the position under this user's shelf
        // key.
        assertEquals("", SharedPreUtil.readData(reader, "shelf1003", userId)); // not opened from the shelf

        // Reopened from the shelf at the saved position, the reader restores that position, and
        // back saves "chapter,position", here "1," followed by pos.
        open(new Intent().putExtra("OnlineID", 1003).putExtra("ChapterPos", 1).putExtra("PagePos", pos).putExtra("fromShelf", true));
        Net.waitFor(() -> current().getPageCount() > 0);
        assertEquals(pos, reader.getLatestPagePosition());
        reader.onBackPressed();
        assertTrue(reader.isFinishing());
        assertEquals("1," + pos, SharedPreUtil.readData(reader, "shelf1003", userId));

        // offline: the book read before opens from its cache; another has none
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the reader opens book 1003 from what the earlier opens cached.
        shadowOf(cm).setActiveNetworkInfo(null);
        openAndWait(1003, 1, 0);
        // its contents come from the chapter list it keeps, and a chapter picked there opens
        Net.unavailable(true);
        menu(R.id.read_contents_ib);
        Intent toc = T.next(reader);
        ChaptersActivity chapters = Robolectric.buildActivity(ChaptersActivity.class, toc).setup().get();
        ListView list = chapters.findViewById(R.id.online_book_contents_listview);
        Net.waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 4);
        // Picking row 0 sets the result of ChaptersActivity, which the test hands to the reader as
        // its activity result; the reader must then load chapter 0.
        list.performItemClick(null, 0, 0);
        shadowOf(reader).receiveResult(toc, shadowOf(chapters).getResultCode(), shadowOf(chapters).getResultIntent());
        Net.waitFor(() -> chapter() == 0 && current().getPageCount() > 0);
        Net.unavailable(false);
        // The device still reports no active network, and book 1005 was never opened in this test,
        // so without a cache the reader finishes and toasts.
        open(new Intent().putExtra("OnlineID", 1005).putExtra("ChapterPos", 0));
        Net.waitFor(() -> reader.isFinishing());
        assertEquals("对不起您还没有缓存过本书哦", T.toast());
    }
}
