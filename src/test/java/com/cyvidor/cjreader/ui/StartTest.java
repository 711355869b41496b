/*
 * Checks what StartActivity shows depending on the install and version keys stored in preferences,
 * and how MainActivity picks its tab. With no record, the three guide pages and their indicator
 * dots appear, and the last page's button stores the version. With the current version stored, the
 * launch image shows and the server's version answer decides the needUpdate extra passed to
 * MainActivity.
 */
package com.cyvidor.cjreader.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyvidor.cjreader.bean.EventBean;
import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.utils.SharedPreUtil;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import de.greenrobot.event.EventBus;

/** The start (guide pages or the launch image with the update check) and MainActivity's tabs. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() {
        Net.server();
    }

    /**
     * Stores the keys an earlier install would leave, so StartActivity treats the given version as
     * the installed one.
     */
    private static void installed(String version) {
        SharedPreUtil.writeData(RuntimeEnvironment.getApplication(), SharedPreUtil.INSTALLKEY, "first");
        SharedPreUtil.writeData(RuntimeEnvironment.getApplication(), SharedPreUtil.VERSIONNAMEKEY, version);
    }

    /**
     * Returns the resource id that the i-th indicator dot's drawable was created from, read
     * through its Robolectric shadow.
     */
    private static int dot(StartActivity a, int i) {
        ImageView dot = (ImageView) ((LinearLayout) a.findViewById(R.id.start_indicator)).getChildAt(i);
        return shadowOf(dot.getDrawable()).getCreatedFromResId();
    }

    private static boolean launchShown(StartActivity a) {
        return ((View) a.findViewById(R.id.start_launch_iv).getParent()).getVisibility() == View.VISIBLE;
    }

    @Test
    public void aFirstStartShowsTheGuideWhoseLastPageRecordsTheInstallAndOpensMain() {
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager pager = a.findViewById(R.id.start_viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        assertFalse(launchShown(a));
        // Before any scroll, the first dot is the selected one.
        assertEquals(R.drawable.start_indicator_select, dot(a, 0));
        // Moving to page 2 must move the selected dot from 0 to 2.
        pager.setCurrentItem(2);
        Net.settle();
        assertEquals(R.drawable.start_indicator_not_select, dot(a, 0));
        assertEquals(R.drawable.start_indicator_select, dot(a, 2));

        T.click(a, R.id.enter_btn);
        Intent main = T.next(a);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals("1.0", SharedPreUtil.readData(a, SharedPreUtil.VERSIONNAMEKEY));

        // the next start shows the launch image and then main, with no update on this server
        StartActivity b = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(launchShown(b));
        assertEquals(0, ((LinearLayout) b.findViewById(R.id.start_indicator)).getChildCount());
        Net.waitFor(b::isFinishing);
        // The default of true means the extra must be present and false.
        assertFalse(T.next(b).getBooleanExtra("needUpdate", true));
    }

    @Test
    public void anUpgradeShowsTheGuideAgainAndANewerServerVersionIsReported() {
        installed("0.9");
        StartActivity a = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertFalse(launchShown(a));
        assertEquals(3, ((LinearLayout) a.findViewById(R.id.start_indicator)).getChildCount());

        installed("1.0");
        // Raises the server's stored versionCode to 2 so the server reports a newer version.
        JsonObject version = T.<JsonObject>field(T.field(Net.server(), "store"), "data").getAsJsonObject("version");
        version.addProperty("versionCode", 2);
        try {
            StartActivity b = Robolectric.buildActivity(StartActivity.class).setup().get();
            Net.waitFor(b::isFinishing);
            // The default of false means the extra must be present and true.
            assertTrue(T.next(b).getBooleanExtra("needUpdate", false));
        } finally {
            // Put back to 1 even when an assertion fails, so later starts do not see the raised
            // value.
            version.addProperty("versionCode", 1);
        }
    }

    @Test
    public void mainHasFourTabsThatThePageExtraTheStaticCallsAndTheReaderSwitch() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        FragmentTabHost tabs = c.get().findViewById(R.id.main_tabhost);
        assertEquals(4, tabs.getTabWidget().getTabCount());
        assertEquals(0, tabs.getCurrentTab());
        c.newIntent(new Intent().putExtra("page", 3));
        assertEquals(3, tabs.getCurrentTab());
        // An Intent without the page extra leaves the current tab unchanged.
        c.newIntent(new Intent());
        assertEquals(3, tabs.getCurrentTab());
        MainActivity.toBookshelfTab();
        assertEquals(1, tabs.getCurrentTab());
        MainActivity.toMain();
        assertEquals(0, tabs.getCurrentTab());

        EventBean finished = new EventBean();
        finished.event = "readFinish";
        finished.page = 1;
        // A readFinish event naming page 1 is expected to switch to the bookshelf tab, as
        // toBookshelfTab did.
        EventBus.getDefault().post(finished);
        Net.settle();
        assertEquals(1, tabs.getCurrentTab());
        c.pause().stop().destroy();
    }
}
