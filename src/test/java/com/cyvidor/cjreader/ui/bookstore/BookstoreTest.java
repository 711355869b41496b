/*
 * Drives the bookstore tab of MainActivity by calling its WebView's client directly, since a
 * Robolectric WebView loads no pages. follow hands a link to shouldOverrideUrlLoading and loads it
 * only when the client declines, then settles. The cases cover the home URL and its app marker,
 * links that read or shelve a book, which hosts and schemes the client catches, and Back through
 * the history and across tabs. They also cover retrying after a load error, and the staff
 * edition's home page and tab.
 */
package com.cyvidor.cjreader.ui.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.ui.MainActivity;
import com.cyvidor.cjreader.ui.bookshelf.OnlineReadingActivity;
import com.cyvidor.cjreader.ui.staff.StaffMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The bookstore tab: the store's web pages, driven through the app's WebViewClient with the links
 * the server's pages carry.
 */
@RunWith(RobolectricTestRunner.class)
public class BookstoreTest {
    private MainActivity main;
    private WebView web;
    private WebViewClient client;

    @Before
    public void setUp() {
        Net.server();
    }

    private void openStore() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        LinearLayout layout = main.findViewById(R.id.web_layout);
        // The store's WebView is the first child of web_layout; a load error replaces that child,
        // as the last part of the Back test checks.
        web = (WebView) layout.getChildAt(0);
        // The client is the one the app installed, taken from the shadow so the tests can call its
        // callbacks directly.
        client = shadowOf(web).getWebViewClient();
    }

    /** What the WebView does with a tapped link: the app's client decides, else it loads it. */
    private void follow(String url) {
        if (!client.shouldOverrideUrlLoading(web, url)) {
            web.loadUrl(url);
        }
        // Settling lets any request the client started, such as the shelving call, finish before
        // the checks.
        Net.settle();
    }

    @Test
    public void theStoreOpensItsHomeAndItsLinksReadOrShelveBooks() {
        openStore();
        String home = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://app.reader.example/index.php?nofr=1&app=cjreader", home);

        // an on-site book link is loaded with the app's marker
        String book = T.link(T.page(home), "/book/index.php?bkid=1007");
        follow(book);
        String bookPage = shadowOf(web).getLastLoadedUrl();
        // An on-site link is reloaded with nofr=1&app=cjreader appended.
        assertEquals(book + "&nofr=1&app=cjreader", bookPage);

        // a read link opens the reader at that chapter
        follow(T.link(T.page(bookPage), "chpos=2"));
        // A read link with chpos opens the reader with bkid as OnlineID and chpos as ChapterPos.
        Intent read = T.next(main);
        assertEquals(OnlineReadingActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1007, read.getIntExtra("OnlineID", 0));
        assertEquals(2, read.getIntExtra("ChapterPos", -1));

        // the add link shelves the book, and the page is told
        follow(T.link(T.page(bookPage), "act=add_bookshelf"));
        Net.waitFor(() -> AppData.getDB().foundBookOnline(1007));
        // Once shelved, the client calls addedBookshelf in the page through a javascript: URL.
        assertEquals("javascript:addedBookshelf()", shadowOf(web).getLastLoadedUrl());

        // a shelved book's page is told so when it has loaded; another's is not
        web.loadUrl("about:blank");
        // Book 1008 is not shelved, so finishing its page loads nothing.
        client.onPageFinished(web, "http://app.reader.example/book/index.php?bkid=1008&nofr=1&app=cjreader");
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        client.onPageFinished(web, bookPage);
        assertEquals("javascript:addedBookshelf()", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void linksOfOtherHostsAndWithoutActAreNotCaught() {
        openStore();
        assertFalse(client.shouldOverrideUrlLoading(web, "http://www.elsewhere.example/book/read.php?act=read&bkid=1"));
        // A tel: link is caught as well, not handed to the WebView.
        assertTrue(client.shouldOverrideUrlLoading(web, "tel:123"));
        // no act: reloaded with the marker, not read
        assertTrue(client.shouldOverrideUrlLoading(web, "http://app.reader.example/book/read.php?bkid=1001"));
        // Without act, the link only gets the marker appended and starts no activity.
        assertEquals("http://app.reader.example/book/read.php?bkid=1001&nofr=1&app=cjreader", shadowOf(web).getLastLoadedUrl());
        assertEquals(null, T.next(main));
        // the bare domain is not the store's
        assertFalse(client.shouldOverrideUrlLoading(web, "http://reader.example/book/read.php?act=read&bkid=1"));
    }

    @Test
    public void backStepsThroughTheHistoryAndAFailedLoadCanBeRetried() {
        openStore();
        View back = main.findViewById(R.id.top_back_btn);
        // With history available, a finished page shows the back button, and Back goes back in the
        // WebView instead of finishing.
        shadowOf(web).setCanGoBack(true);
        client.onPageFinished(web, "http://app.reader.example/book/index.php?bkid=1001");
        Net.settle();
        assertEquals(View.VISIBLE, back.getVisibility());
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(main.isFinishing());
        T.click(back);
        // The top back button goes back too, bringing the count to two.
        assertEquals(2, shadowOf(web).getGoBackInvocations());

        // on another tab Back acts there, not on the hidden store; back on the store, on the store
        client.onPageFinished(web, "http://app.reader.example/book/index.php?bkid=1002");
        Net.settle();
        FragmentTabHost tabs = main.findViewById(R.id.main_tabhost);
        // Tab 2 holds discover_ranking; Back there must act on that tab, leaving the store's count
        // at 2 and the ranking view still shown.
        tabs.setCurrentTab(2);
        Net.settle();
        T.click(main, R.id.discover_ranking);
        main.onBackPressed();
        Net.settle();
        assertEquals(2, shadowOf(web).getGoBackInvocations());
        assertTrue(main.findViewById(R.id.discover_ranking).isShown());
        tabs.setCurrentTab(0);
        Net.settle();
        // The WebView is looked up again after returning to tab 0, and Back must act on the one
        // now shown.
        WebView shown = (WebView) ((LinearLayout) main.findViewById(R.id.web_layout)).getChildAt(0);
        shadowOf(shown).setCanGoBack(true);
        main.onBackPressed();
        assertEquals(1, shadowOf(shown).getGoBackInvocations());

        LinearLayout layout = main.findViewById(R.id.web_layout);
        // A load error swaps the WebView for a retry view; retry puts the same WebView back and
        // reloads it once.
        client.onReceivedError(web, -2, "no network", "http://app.reader.example/index.php");
        assertTrue(layout.getChildAt(0) != web);
        T.click(layout.findViewById(R.id.common_retry_btn));
        assertEquals(web, layout.getChildAt(0));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }

    @Test
    public void theStaffEditionOpensTheStaffHomeAndHasAStaffTab() {
        // The staff edition is set before opening, so the home page is staffhome.php and tab 3
        // holds a StaffMain fragment.
        T.staffEdition();
        openStore();
        assertEquals("http://app.reader.example/staffhome.php?nofr=1&app=cjreader", shadowOf(web).getLastLoadedUrl());
        FragmentTabHost tabs = main.findViewById(R.id.main_tabhost);
        tabs.setCurrentTab(3);
        Net.settle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("员工之家") instanceof StaffMain);
    }
}
