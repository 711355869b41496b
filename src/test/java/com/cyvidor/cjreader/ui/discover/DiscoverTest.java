/*
 * Drives the discover tab of MainActivity under Robolectric against the server from Net. Each test
 * starts the activity, switches the tab host to index 2 and lets the tab's loads run. It then
 * clicks into the ranking, search, circle or scanner entry and checks row counts, paging flags,
 * toasts and the intents started. Paging is driven by calling onBottom on a DropDownListView and
 * polling until the expected count shows. Net's unavailable and answer settings are set through
 * static calls, so tearDown resets both for the next test.
 */
package com.cyvidor.cjreader.ui.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.sdk.view.DropDownListView;
import com.cyvidor.cjreader.ui.MainActivity;
import com.cyvidor.cjreader.ui.bookstore.BookDetailActivity;
import com.cyvidor.cjreader.ui.discover.qrcode.QRCodeCaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The discover tab (MainActivity tab 2): ranking, search and circle pages, and the scanner's start. */
@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {
    /**
     * Built fresh in setUp for each test. The controller beside it is kept so a test can pause and
     * resume this same activity.
     */
    private MainActivity main;
    private org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // The server is set up before the activity is built, so the loads started by setup() have
        // something to answer them.
        Net.server();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        ((FragmentTabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(2);
        // Placed after the tab switch so the loads the discover tab starts are dealt with before
        // any test step runs.
        Net.settle();
    }

    @After
    public void tearDown() {
        // Both settings are put back here so that a test that turned the network off or forced an
        // answer, even one that failed midway, does not pass that setting on to the next test.
        Net.unavailable(false);
        Net.answer(null);
    }

    /**
     * Counts data rows only. The adapter a ListView reports includes footer views, so a count of
     * 16 with one footer gives 15. Header views, if any, are not subtracted.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    /**
     * Uses the visible child index as adapter position and as id. This matches only while the list
     * sits at its top with no headers, which holds for the row 0 clicks below.
     */
    private Intent opened(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
        return T.next(main);
    }

    @Test
    public void rankingPagesEachTabAndOpensABook() {
        T.click(main, R.id.discover_ranking);
        final DropDownListView list = main.findViewById(R.id.ranking_listivew);
        // The first ranking tab's first page holds 15 books.
        Net.waitFor(() -> rows(list) == 15);
        assertEquals("点击榜", T.text(main, R.id.menu_rank0));
        assertEquals("收费榜", T.text(main, R.id.menu_rank4));

        // the bottom brings the next pages until an empty one ends the tab
        list.onBottom();
        // Pages of 15, 15 and 7 books give totals of 15, 30 and 37. The test still asks for a
        // fourth page after the short third one, and that request ends paging.
        Net.waitFor(() -> rows(list) == 30);
        list.onBottom();
        Net.waitFor(() -> rows(list) == 37);
        list.onBottom();
        Net.waitFor(() -> !list.isHasMore());
        assertEquals("已经没有更多书籍了", T.toast());

        // another tab has its own list; the first keeps its pages
        T.click(main, R.id.menu_rank3);
        // The rank3 tab starts from its own first page of 15 and can page further.
        Net.waitFor(() -> rows(list) == 15);
        assertTrue(list.isHasMore());
        T.click(main, R.id.menu_rank0);
        // This is checked right after the click with no wait, so rank0's 37 rows and its finished
        // state come back without a reload.
        assertEquals(37, rows(list));
        assertFalse(list.isHasMore());

        // The 0 default of getIntExtra would fail the bookID check below if the extra were
        // missing.
        Intent detail = opened(list, 0);
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getIntExtra("bookID", 0) > 1000);

        // back returns to the discover list
        T.click(main, R.id.top_back_btn);
        assertTrue(main.findViewById(R.id.discover_ranking).isShown());
    }

    /**
     * Covers a late empty page. The rank3 tab has 18 books (15 plus 3), and its empty third page
     * is answered only after the switch to rank1. That answer must not mark rank1 as finished.
     */
    @Test
    public void anEmptyPageOfAHiddenTabLeavesTheShownTabPaging() {
        T.click(main, R.id.discover_ranking);
        final DropDownListView list = main.findViewById(R.id.ranking_listivew);
        T.click(main, R.id.menu_rank3);
        Net.waitFor(() -> rows(list) == 15);
        list.onBottom();
        Net.waitFor(() -> rows(list) == 18);
        list.onBottom(); // the finished list's next page is empty, and arrives after the switch
        main.findViewById(R.id.menu_rank1).performClick();
        Net.waitFor(() -> rows(list) == 15);
        // Lets the late empty rank3 page arrive before checking that rank1 can still page.
        Net.settle();
        assertTrue(list.isHasMore());
    }

    /**
     * With the network off, the ranking page shows the common retry layout. After the network is
     * turned back on, the retry button loads the first 15 books and shows response_view.
     */
    @Test
    public void aFailedRankingLoadShowsTheRetryWhichLoadsAgain() {
        Net.unavailable(true);
        T.click(main, R.id.discover_ranking);
        View retry = main.findViewById(R.id.common_retry_layout);
        Net.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        Net.unavailable(false);
        T.click(retry.findViewById(R.id.common_retry_btn));
        final DropDownListView list = main.findViewById(R.id.ranking_listivew);
        Net.waitFor(() -> rows(list) == 15);
        assertEquals(View.VISIBLE, main.findViewById(R.id.response_view).getVisibility());
    }

    @Test
    public void searchByHotKeywordOrTypedTextPagesTheResults() {
        T.click(main, R.id.discover_search);
        // Hot keywords come from the server, so the test polls until the first keyword button
        // carries the expected text before clicking it.
        Net.waitFor(() -> "旧梦".equals(T.text(main, R.id.keyword1_btn)));
        T.click(main, R.id.keyword1_btn);
        final DropDownListView list = main.findViewById(R.id.search_listview);
        // Clicking a hot keyword fills the input and searches. It yields 6 results whose first
        // title contains the keyword, and one more page request ends the results.
        Net.waitFor(() -> rows(list) == 6);
        assertEquals("旧梦", ((EditText) main.findViewById(R.id.search_input_et)).getText().toString());
        assertTrue(((android.widget.TextView) list.getChildAt(0).findViewById(R.id.booklist_name_tv)).getText().toString().contains("旧梦"));
        list.onBottom();
        Net.waitFor(() -> !list.isHasMore());
        assertEquals("已经没有小说了", T.toast());

        // a new keyword replaces the results and pages again
        ((EditText) main.findViewById(R.id.search_input_et)).setText("长河");
        T.click(main, R.id.search_btn);
        // This keyword matches a single book, id 1037, whose id and name go into the detail
        // intent.
        Net.waitFor(() -> rows(list) == 1);
        Intent detail = opened(list, 0);
        assertEquals(1037, detail.getIntExtra("bookID", 0));
        assertEquals("长河万里", detail.getStringExtra("bookName"));

        // coming back from the book keeps the search and its list
        controller.pause().resume();
        assertEquals("长河", ((EditText) main.findViewById(R.id.search_input_et)).getText().toString());
        Net.settle();
        assertEquals(1, rows(list));

        // a new search drops the page still on its way for the previous keyword
        ((EditText) main.findViewById(R.id.search_input_et)).setText("旧梦");
        // Both searches are clicked back to back with no wait between them. Had the first
        // keyword's page been applied, the list would end at 6 rows instead of 1.
        main.findViewById(R.id.search_btn).performClick();
        ((EditText) main.findViewById(R.id.search_input_et)).setText("长河");
        main.findViewById(R.id.search_btn).performClick();
        Net.waitFor(() -> rows(list) == 1);
        Net.settle();
        assertEquals(1, rows(list));
    }

    @Test
    public void anEmptyKeywordSearchesNothingATypedOneDoesAndACoverOpensItsBook() {
        // an empty answer shows the retry, which loads again
        Net.answer("");
        T.click(main, R.id.discover_search);
        View retry = main.findViewById(R.id.common_retry_layout);
        Net.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        Net.answer(null);
        T.click(retry.findViewById(R.id.common_retry_btn));
        Net.waitFor(() -> main.findViewById(R.id.search_recommend_layout).getVisibility() == View.VISIBLE);
        // an empty keyword searches nothing
        T.click(main, R.id.search_btn);
        // Checked right after the click: with an empty input the recommendation layout is still
        // what the page shows.
        assertTrue(main.findViewById(R.id.search_recommend_layout).isShown());
        // A recommended cover opens the book detail directly from the recommendation layout.
        T.click(main.findViewById(R.id.cover0_niv));
        Intent detail = T.next(main);
        assertEquals(BookDetailActivity.class.getName(), detail.getComponent().getClassName());

        // a typed keyword opens the results
        ((EditText) main.findViewById(R.id.search_input_et)).setText("秦");
        T.click(main, R.id.search_btn);
        final DropDownListView list = main.findViewById(R.id.search_listview);
        // This keyword gives 4 results on its first page.
        Net.waitFor(() -> rows(list) == 4);
    }

    @Test
    public void theCircleListsTopicsReadsOneAndListsFriendsOnceLoggedIn() {
        // Logs in before the circle opens, so the friends tab checked at the end has a user.
        T.loginOld();
        T.click(main, R.id.discover_circle);
        final DropDownListView topics = main.findViewById(R.id.circle_topic_listview);
        Net.waitFor(() -> rows(topics) == 6);
        topics.performItemClick(topics.getChildAt(0), 0, 0);
        // the topic's own dialog, not the progress shown while it loads
        Net.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.topic_title_tv) != null);
        // The dialog's title must equal the title read from the first topic row itself.
        String title = T.text(topics.getChildAt(0), R.id.topic_title_tv);
        assertEquals(title, ((android.widget.TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView().findViewById(R.id.topic_title_tv)).getText().toString());

        T.click(main, R.id.menu_friends);
        final DropDownListView friends = main.findViewById(R.id.circle_friends_listview);
        // The friends tab loads 5 friends, and paging is already over after that first load.
        Net.waitFor(() -> rows(friends) == 5);
        assertFalse(friends.isHasMore());
    }

    @Test
    public void theQrCodeEntryStartsTheScanner() {
        T.click(main, R.id.discover_qrcode);
        // The scanner entry starts QRCodeCaptureActivity.
        assertEquals(QRCodeCaptureActivity.class.getName(), T.next(main).getComponent().getClassName());
    }
}
