/*
 * Drives MainActivity's pages and the category and search screens against the server from
 * Net.server(), checking what each shows, what each tap launches and how each recovers when
 * requests fail or answers are replaced. Most steps change a page and then wait on a view
 * condition with Net.waitFor, since loading finishes after the call that starts it.
 * Net.unavailable and Net.answer change how the requests after them are answered, so a test that
 * sets them also sets them back, and tearDown clears both so nothing carries into the next test.
 */
package com.cyvidor.cjreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.fragment.HomeFragment;
import com.cyvidor.cjreader.fragment.RankFragment;
import com.cyvidor.cjreader.fragment.ShelfFragment;
import com.cyvidor.cjreader.fragment.StoreFragment;
import com.cyvidor.cjreader.ui.book.BookDetailActivity;
import com.cyvidor.cjreader.ui.book.OnlineReadActivity;
import com.cyvidor.cjreader.ui.personal.LoginActivity;
import com.cyvidor.cjreader.ui.web.NewsDetailActivity;
import com.cyvidor.cjreader.utils.DateUtils;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.cyvidor.cjreader.view.PullUpRefreshListView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The newer generation's pages in MainActivity (home, store, shelf, rankings), category lists and search. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    /**
     * Built fresh in setUp for each test; every page below is shown inside it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Net.server();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        Net.unavailable(false);
        Net.answer(null);
    }

    /**
     * Lets pending work run through Net.settle after the page change, and returns the same
     * fragment so a test can call it afterwards, as the store test does with choseChannel.
     */
    private <F extends Fragment> F show(F page) {
        main.replacePage(page);
        Net.settle();
        return page;
    }

    /**
     * Counts data rows only, because footer views such as the load-more row are included in the
     * adapter's count: with ten books and one footer the adapter reports 11 and this returns 10. A
     * list with no adapter yet counts as empty.
     */
    private static int rows(ListView l) {
        return l.getAdapter() == null ? 0 : l.getAdapter().getCount() - l.getFooterViewsCount();
    }

    /**
     * Calls the load-more callback held in the list's onPullUpRefreshCallBack field directly, in
     * place of the pull-up gesture.
     */
    private static void pullUp(PullUpRefreshListView l) {
        T.<PullUpRefreshListView.OnPullUpRefreshCallBack>field(l, "onPullUpRefreshCallBack").onLoadMore();
    }

    /**
     * Calls the listener kept in the SwipeRefreshLayout's mListener field, as a swipe-down would.
     */
    private static void refresh(View swipe) {
        T.<SwipeRefreshLayout.OnRefreshListener>field(swipe, "mListener").onRefresh();
    }

    @Test
    public void theHomeShowsItsSectionsWhoseLinksLeadOn() {
        show(new HomeFragment());
        ViewGroup head = main.findViewById(R.id.home_head_fl);
        Net.waitFor(() -> head.getChildCount() == 1);
        ViewPager banner = main.findViewById(R.id.home_head_vp);
        assertTrue(banner.getCurrentItem() > 0); // room to swipe back as well
        T.tap(banner, 20, 20);
        Intent opened = T.next(main);
        // The current banner item may link to a book or to a web page, so either a
        // BookDetailActivity launch or a webURL extra passes.
        assertTrue(opened.getComponent().getClassName().equals(BookDetailActivity.class.getName())
                || opened.getStringExtra("webURL") != null);

        T.click(main, R.id.category_news_rl);
        // The news entry opens category 5, the same value the store test later uses to start the
        // news list.
        assertEquals(5, T.next(main).getIntExtra("category", -1));

        // each section has its heading; each change gives books that neither section showed
        View hot = main.findViewById(R.id.home_hot_fl), guess = main.findViewById(R.id.home_guess_fl);
        assertEquals("热门推荐", T.text(hot, R.id.hot_title_tv));
        assertEquals("男生精选", T.text(main.findViewById(R.id.home_man_fl), R.id.title_tv));
        java.util.Set<String> shown = new java.util.HashSet<>();
        // Collects the three names shown in each of the two sections, six in all, before asking
        // both for a change.
        for (View v : new View[] {hot, guess}) for (int id : new int[] {R.id.hot_one_name, R.id.hot_two_name, R.id.hot_three_name}) shown.add(T.text(v, id));
        String hotFirst = T.text(hot, R.id.hot_one_name), guessFirst = T.text(guess, R.id.hot_one_name);
        T.click(hot.findViewById(R.id.bookstore_hot_change));
        T.click(guess.findViewById(R.id.bookstore_hot_change));
        Net.waitFor(() -> !hotFirst.equals(T.text(hot, R.id.hot_one_name)) && !guessFirst.equals(T.text(guess, R.id.hot_one_name)));
        // Set.add returns false for a name already present, so each new name must differ from all
        // six earlier names and from the other new ones.
        for (View v : new View[] {hot, guess}) for (int id : new int[] {R.id.hot_one_name, R.id.hot_two_name, R.id.hot_three_name}) assertTrue(shown.add(T.text(v, id)));
        T.click(hot.findViewById(R.id.hot_one_rl));
        assertEquals(BookDetailActivity.class.getName(), T.next(main).getComponent().getClassName());

        // a refresh keeps one of each section, and the replaced banner stops turning
        refresh(main.findViewById(R.id.home_refreshLayout));
        Net.settle();
        assertEquals(1, head.getChildCount());
        int at = banner.getCurrentItem();
        // Advancing the main looper by seven seconds runs every delayed task due in that time, so
        // a banner that still turned would have changed its current item.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(7));
        assertEquals(at, banner.getCurrentItem());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.home_man_fl)).getChildCount());

        // the "completed" tag opens the store at that channel
        T.click(main, R.id.bookstore_tags_finish);
        Net.settle();
        // The store is expected to open with its finish channel selected and that channel's holder
        // shown.
        assertTrue(main.findViewById(R.id.store_finish_ll).isSelected());
        assertEquals(View.VISIBLE, main.findViewById(R.id.holder_finish_ll).getVisibility());
    }

    @Test
    public void theHomeUsesItsCacheForFiveMinutesOnly() throws Exception {
        // left before its answer comes
        main.replacePage(new HomeFragment());
        // executePendingTransactions attaches the home at once so its loading starts, and the
        // store then replaces it with no settle in between.
        main.getSupportFragmentManager().executePendingTransactions();
        show(new StoreFragment());
        show(new HomeFragment());
        Net.waitFor(() -> ((ViewGroup) main.findViewById(R.id.home_head_fl)).getChildCount() == 1);
        // From here requests are expected to fail, so the head seen next can only come from the
        // saved HomeCache.
        Net.unavailable(true);
        show(new HomeFragment());
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.home_head_fl)).getChildCount());
        assertEquals(View.GONE, main.findViewById(R.id.load_fail_rl).getVisibility());

        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "HomeCache");
        List<String> lines = Files.readAllLines(cache.toPath(), StandardCharsets.UTF_8);
        // The first line of HomeCache holds the save time in DateUtils' format. Moving it back 6 *
        // 60 * 1000 = 360000 ms puts it a minute past the five-minute limit, so offline the page
        // must show the load failure instead.
        lines.set(0, DateUtils.longToString(System.currentTimeMillis() - 6 * 60 * 1000));
        Files.write(cache.toPath(), lines, StandardCharsets.UTF_8);
        show(new HomeFragment());
        Net.waitFor(() -> main.findViewById(R.id.load_fail_rl).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.loading_rl).getVisibility());
        Net.unavailable(false);
        // Tapping the failure view retries, and once requests are answered again the view hides.
        T.click(main, R.id.load_fail_rl);
        Net.waitFor(() -> main.findViewById(R.id.load_fail_rl).getVisibility() == View.GONE);
    }

    @Test
    public void theStoreGridsOpenACategoryListThatPagesAndOpensBooks() {
        // a category with a single top book shows it
        Net.answer("{\"code\":0,\"books\":[],\"list\":[{\"classCode\":1,\"className\":\"玄幻\",\"total\":1,\"classTop\":[{\"bookId\":\"1001\",\"bookName\":\"x\",\"bookCover\":\"http://www.novelsite.example/cover/1001.png\"}]}]}");
        show(new StoreFragment());
        // Cleared at once so later requests get the server's usual answers.
        Net.answer(null);
        GridView one = main.findViewById(R.id.store_woman_gv);
        Net.waitFor(() -> one.getChildCount() == 1);

        StoreFragment store = show(new StoreFragment());
        GridView women = main.findViewById(R.id.store_woman_gv);
        Net.waitFor(() -> women.getAdapter() != null && women.getChildCount() > 0);
        // Channel 1 is expected to select the men's tab, yet a click in the women's grid still
        // opens category 0.
        store.choseChannel(1);
        assertTrue(main.findViewById(R.id.store_man_ll).isSelected());
        women.performItemClick(women.getChildAt(0), 0, 0);
        Intent list = T.next(main);
        assertEquals(0, list.getIntExtra("category", -1));

        CategoryListActivity a = Robolectric.buildActivity(CategoryListActivity.class, list).setup().get();
        PullUpRefreshListView books = a.findViewById(R.id.category_lv);
        // The category list's first page is six rows, and a single pull-up reaches the footer's
        // end-of-list text.
        Net.waitFor(() -> rows(books) == 6);
        assertTrue(T.text(a, R.id.category_title_tv).contains(list.getStringExtra("className")));
        books.performItemClick(books.getChildAt(0), 0, 0);
        assertTrue(T.next(a).getLongExtra("bookID", 0) > 1000);
        pullUp(books);
        Net.waitFor(() -> "已经全部加载完毕".equals(T.text(books, R.id.textView)));

        // the news list
        Intent news = new Intent(RuntimeEnvironment.getApplication(), CategoryListActivity.class).putExtra("category", 5);
        CategoryListActivity n = Robolectric.buildActivity(CategoryListActivity.class, news).setup().get();
        PullUpRefreshListView items = n.findViewById(R.id.category_lv);
        // Category 5 gives the news list, whose rows open NewsDetailActivity rather than a book.
        Net.waitFor(() -> rows(items) == 6);
        items.performItemClick(items.getChildAt(0), 0, 0);
        assertEquals(NewsDetailActivity.class.getName(), T.next(n).getComponent().getClassName());
    }

    @Test
    public void rankingsPageTheirListsAndKeepTheFirstPage() {
        // an error page in place of the first page is not kept
        Net.answer("<html><body>Server Error</body></html>");
        show(new RankFragment());
        Net.answer(null);
        Net.unavailable(true);
        show(new RankFragment());
        Net.waitFor(() -> main.findViewById(R.id.load_fail_rl).getVisibility() == View.VISIBLE);
        Net.unavailable(false);

        show(new RankFragment());
        PullUpRefreshListView list = main.findViewById(R.id.rank_lv);
        Net.waitFor(() -> rows(list) == 10);
        // a failed second page is what the retry asks for
        Net.unavailable(true);
        pullUp(list);
        Net.waitFor(() -> main.findViewById(R.id.load_fail_rl).getVisibility() == View.VISIBLE);
        Net.unavailable(false);
        // The retry must fetch the failed second page, so the rows grow past ten instead of
        // starting over from the first page.
        T.click(main, R.id.load_fail_rl);
        Net.waitFor(() -> rows(list) > 10);
        int all = rows(list);
        pullUp(list);
        Net.waitFor(() -> "已经全部加载完毕".equals(T.text(list, R.id.textView)));
        // After the end text appears, the row count must stay where it was before the last
        // pull-up.
        assertEquals(all, rows(list));
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(BookDetailActivity.class.getName(), T.next(main).getComponent().getClassName());

        // the first page is kept and shown again without the server
        Net.unavailable(true);
        show(new RankFragment());
        PullUpRefreshListView again = main.findViewById(R.id.rank_lv);
        // Offline again, the ten rows can only come from the kept first page.
        Net.waitFor(() -> rows(again) == 10);
        // the top bar holds the shown rankings' tabs only
        ViewGroup top = main.findViewById(R.id.main_top_rl);
        int tabBars = 0;
        // The rankings' TabLayout sits in MainActivity's top bar; after several RankFragments have
        // been shown, exactly one must remain.
        for (int i = 0; i < top.getChildCount(); i++) {
            if (top.getChildAt(i) instanceof android.support.design.widget.TabLayout) tabBars++;
        }
        assertEquals(1, tabBars);
    }

    @Test
    public void aRestoredRankingKeepsItsOwnList() {
        org.robolectric.android.controller.ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().replacePage(new RankFragment());
        Net.settle();
        // recreate destroys and rebuilds the activity, so the rank pages read below are the ones
        // restored from saved state.
        c.recreate();
        Net.settle();
        // A TreeSet sorts and drops duplicates, so two restored pages of the same type would print
        // as a single value and fail the check.
        java.util.Set<Integer> types = new java.util.TreeSet<>();
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof RankFragment) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) types.add(T.<Integer>field(page, "mRankType"));
            }
        }
        assertEquals("[0, 1]", types.toString()); // the first two pages: men's, then women's
    }

    @Test
    public void theShelfAsksForLoginThenOpensAndDeletesBooks() throws Exception {
        ShelfFragment loggedOut = show(new ShelfFragment());
        assertEquals(View.VISIBLE, main.findViewById(R.id.shelf_login_ll).getVisibility());
        T.click(main, R.id.shelf_login_bt);
        assertEquals(LoginActivity.class.getName(), T.next(main).getComponent().getClassName());

        T.loginNew();
        String token = SharedPreUtil.readData(main, "token");
        T.get(T.API + "act=bookCase&mode=add&token=" + token + "&bookID=1005");
        T.get(T.API + "act=bookCase&mode=add&token=" + token + "&bookID=1006");
        String userId = SharedPreUtil.readData(main, "userID");
        // Saves a reading place for book 1005 under this user. Read back as ChapterPos 2 and
        // PagePos 40, it gives 2 * 1000 + 40 = 2040 below.
        SharedPreUtil.writeData(main, "shelf1005", "2,40", userId);
        show(new ShelfFragment());
        GridView grid = main.findViewById(R.id.gv_bookshelf);
        Net.waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 2);
        assertFalse(de.greenrobot.event.EventBus.getDefault().isRegistered(loggedOut)); // its view is gone
        int at = -1;
        // The grid's order is not assumed: both cells are opened, and only the one for book 1005
        // sets at, which stays -1 if neither is.
        for (int i = 0; i < 2; i++) {
            grid.performItemClick(grid.getChildAt(i), i, i);
            Intent read = T.next(main);
            assertEquals(OnlineReadActivity.class.getName(), read.getComponent().getClassName());
            if (read.getIntExtra("OnlineID", 0) == 1005) {
                at = read.getIntExtra("ChapterPos", -1) * 1000 + read.getIntExtra("PagePos", -1);
            }
        }
        assertEquals(2040, at);

        // delete mode: select all, confirm, and the shelf is empty
        AdapterView.OnItemLongClickListener lc = grid.getOnItemLongClickListener();
        // A long press is expected to start delete mode, whose top and bottom popups MainActivity
        // holds in mPopTop and mPopBottom.
        lc.onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        View top = T.<android.widget.PopupWindow>field(main, "mPopTop").getContentView();
        View bottom = T.<android.widget.PopupWindow>field(main, "mPopBottom").getContentView();
        T.click(top.findViewById(R.id.pop_all_tv));
        assertEquals("已选择全部2部作品", T.text(top, R.id.pop_top_title));
        T.click(bottom.findViewById(R.id.pop_bottom_delete));
        T.click(((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        Net.waitFor(() -> main.findViewById(R.id.shelf_empty_ll).getVisibility() == View.VISIBLE);
        // After every book is deleted, the grid loses its adapter, the server's list is empty and
        // the saved place for 1005 reads back as an empty string.
        assertEquals(null, grid.getAdapter());
        assertEquals(0, T.get(T.API + "act=bookCase&mode=list&token=" + token).getJSONArray("books").length());
        assertEquals("", SharedPreUtil.readData(main, "shelf1005", userId));

        // offline, the emptied shelf stays empty
        Net.settle();
        // With no active network info, ConnectivityManager reports the device offline; the shelf
        // must then have no adapter or an empty one.
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        show(new ShelfFragment());
        GridView offline = main.findViewById(R.id.gv_bookshelf);
        assertTrue(offline.getAdapter() == null || offline.getAdapter().getCount() == 0);
    }

    @Test
    public void searchShowsHotWordsFindsBooksAndRecoversFromAFailure() {
        SearchActivity a = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ViewGroup hot = a.findViewById(R.id.search_hot_word);
        // The hot-word box is expected to fill with twelve words from the server.
        Net.waitFor(() -> hot.getChildCount() == 12);
        T.click(hot.getChildAt(1)); // 旧梦
        PullUpRefreshListView list = a.findViewById(R.id.search_lv);
        Net.waitFor(() -> rows(list) == 6);
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(T.next(a).getLongExtra("bookID", 0) > 1000);

        EditText key = a.findViewById(R.id.search_et);
        key.setText("");
        T.click(a, R.id.search_iv);
        // An empty key is refused with a toast, and no search runs.
        assertEquals("请输入搜索内容", T.toast());
        key.setText("无此书");
        T.click(a, R.id.search_iv);
        Net.waitFor(() -> a.findViewById(R.id.search_empty_ll).getVisibility() == View.VISIBLE);

        // an answer without a list finds nothing
        Net.answer("{}");
        T.click(a, R.id.search_iv);
        Net.waitFor(() -> a.findViewById(R.id.search_empty_ll).getVisibility() == View.VISIBLE && rows(list) == 0);
        Net.answer(null);

        Net.unavailable(true);
        key.setText("秦");
        T.click(a, R.id.search_iv);
        // With requests failing, the result list is hidden rather than left showing the earlier
        // rows.
        Net.waitFor(() -> list.getVisibility() != View.VISIBLE);
        Net.unavailable(false);
        // The same key is searched again once requests are answered, giving four rows.
        T.click(a, R.id.search_iv);
        Net.waitFor(() -> rows(list) == 4 && list.getVisibility() == View.VISIBLE);
    }
}
