/*
 * Robolectric tests of the staff tab, opened as tab index 3 of the main tab host once setUp has
 * built MainActivity for the staff edition. Each of the tab's three entries shows a WebView as the
 * first child of web_layout, and that view loads its page with nofr=1&app=cjreader appended. The
 * tests call the view's WebViewClient directly through the Robolectric shadow, which records
 * loads, history flags and reload or goBack calls.
 */
package com.cyvidor.cjreader.ui.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.FragmentTabHost;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The staff tab of the staff edition: its three web pages. */
@RunWith(RobolectricTestRunner.class)
public class StaffTest {
    private MainActivity main;

    @Before
    public void setUp() {
        Net.server();
        T.staffEdition();
        // setup() takes the activity through create, start and resume, so the tab host and its
        // views exist before the tab switch.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(3);
        Net.settle();
    }

    /**
     * Casts the first child of web_layout, so call it only while a page is shown and not the error
     * view.
     */
    private WebView open(int item) {
        T.click(main, item);
        LinearLayout layout = main.findViewById(R.id.web_layout);
        return (WebView) layout.getChildAt(0);
    }

    @Test
    public void eachEntryOpensItsPageWhoseLinksStayInTheApp() {
        WebView web = open(R.id.staff_train);
        assertEquals("员工培训", T.text(main, R.id.top_title_tv));
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://app.staffportal.example/study/list.html?nofr=1&app=cjreader", url);
        WebViewClient client = shadowOf(web).getWebViewClient();
        String item = T.link(T.page(url), "/study/1.html");
        // True means the client takes an in-app link itself and loads it with the same query
        // suffix, as the next check shows.
        assertTrue(client.shouldOverrideUrlLoading(web, item));
        assertEquals(item + "?nofr=1&app=cjreader", shadowOf(web).getLastLoadedUrl());
        // A link to another host gives false, so the client does not load that link itself.
        assertFalse(client.shouldOverrideUrlLoading(web, "http://www.elsewhere.example/a.html"));

        T.click(main, R.id.top_back_btn);
        web = open(R.id.staff_news);
        assertEquals("http://app.staffportal.example/news/newslist.html?nofr=1&app=cjreader", shadowOf(web).getLastLoadedUrl());
        T.click(main, R.id.top_back_btn);
        web = open(R.id.staff_show);
        assertEquals("http://app.staffportal.example/show/index.html?nofr=1&app=cjreader", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void backStepsThroughTheHistoryThenLeavesAndAFailedPageCanBeRetried() {
        WebView web = open(R.id.staff_news);
        WebViewClient client = shadowOf(web).getWebViewClient();
        shadowOf(web).setCanGoBack(true);
        // With canGoBack true and a page finished, the first back press calls goBack once instead
        // of leaving.
        client.onPageFinished(web, "http://app.staffportal.example/news/1.html");
        Net.settle();
        main.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        shadowOf(web).setCanGoBack(false);
        // With no history left, back closes the page and the entry list shows again.
        main.onBackPressed();
        Net.settle();
        assertTrue(main.findViewById(R.id.staff_news).isShown());

        web = open(R.id.staff_news);
        client = shadowOf(web).getWebViewClient();
        LinearLayout layout = main.findViewById(R.id.web_layout);
        // Error -2 is WebViewClient.ERROR_HOST_LOOKUP, and the client swaps the WebView out of
        // web_layout for a retry view.
        client.onReceivedError(web, -2, "no network", "http://app.staffportal.example/news/newslist.html");
        assertTrue(layout.getChildAt(0) != web);
        // Retry puts the same WebView back and reloads it once.
        T.click(layout.findViewById(R.id.common_retry_btn));
        assertEquals(web, layout.getChildAt(0));
        assertEquals(1, shadowOf(web).getReloadInvocations());
    }
}
