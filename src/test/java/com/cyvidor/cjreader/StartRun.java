/*
 * A single Robolectric test that drives a first start through every guide page, into the main
 * screen and each of its tabs, then starts the launcher again to see the later-start path. Results
 * go to standard output for reading, and Net.settle gives worker-thread requests time to answer
 * before each screen is printed.
 */
package com.cyvidor.cjreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cyvidor.cjreader.ui.MainActivity;
import com.cyvidor.cjreader.ui.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (mvn -B test -Dtest=StartRun): runs the app under Robolectric from its
 * launcher with the server stand-in, and prints what each screen it reaches shows. Asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartRun {

    @Test
    public void run() {
        Net.server();
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        ViewPager guide = start.findViewById(R.id.start_viewpager);
        for (int i = 0; i < guide.getAdapter().getCount(); i++) {
            guide.setCurrentItem(i);
            Net.settle();
            System.out.println("\n== StartActivity, first start: guide page " + (i + 1) + " of " + guide.getAdapter().getCount());
            print(((FragmentPagerAdapter) guide.getAdapter()).getItem(i).getView(), "   ");
        }
        T.click(start, R.id.enter_btn);
        // The intent fired by the enter button is replayed by hand, because Robolectric records
        // started activities instead of launching them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, T.next(start)).setup().get();
        FragmentTabHost tabs = main.findViewById(R.id.main_tabhost);
        for (int i = 0; i < tabs.getTabWidget().getTabCount(); i++) {
            tabs.setCurrentTab(i);
            Net.settle();
            Net.settle();
            show("MainActivity, tab " + i + ": " + tabs.getCurrentTabTag(), main);
        }

        StartActivity again = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Which path the second StartActivity took is read from whether the launch image's parent
        // view is shown.
        boolean launch = ((View) again.findViewById(R.id.start_launch_iv).getParent()).isShown();
        System.out.println("\n== StartActivity, later start: " + (launch ? "the launch image" : "the guide") + ", checking for an update");
        // Runs the main looper, up to the time limit in Net.waitFor, until the activity has called
        // finish, then reads the activity it started.
        Net.waitFor(again::isFinishing);
        Intent next = T.next(again);
        System.out.println("   opens " + next.getComponent().getShortClassName() + ", update found: " + next.getBooleanExtra("needUpdate", false));
    }

    private static void show(String title, Activity a) {
        System.out.println("\n== " + title);
        print(a.getWindow().getDecorView(), "   ");
    }

    /** The shown texts, web pages and lists of a view tree. */
    private static void print(View v, String indent) {
        // Skips hidden views and everything under them, since isShown also checks every ancestor.
        if (!v.isShown()) {
            return;
        }
        if (v instanceof WebView) {
            String url = ((WebView) v).getUrl();
            // Fetches the page body again through T.page to read its title; a null or javascript:
            // address is not fetched.
            String html = url == null || url.startsWith("javascript") ? "" : T.page(url);
            // When the body has no title tag, the regex does not match and leaves the whole body,
            // which is why the printout checks for <title> first.
            String title = html.replaceAll("(?s).*<title>(.*?)</title>.*", "$1");
            System.out.println(indent + "[web page] " + url + (html.contains("<title>") ? "  \"" + title + "\"" : ""));
        } else if (v instanceof TextView) {
            String text = ((TextView) v).getText().toString().trim().replace('\n', ' ');
            if (!text.isEmpty()) {
                System.out.println(indent + text);
            }
        } else if (v instanceof AdapterView) {
            System.out.println(indent + "[list of " + ((AdapterView<?>) v).getAdapter().getCount() + "]");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            // Only the children of a list are indented further, so its rows appear nested under
            // the [list of n] header.
            String inner = v instanceof AdapterView ? indent + "  " : indent;
            for (int i = 0; i < g.getChildCount(); i++) {
                print(g.getChildAt(i), inner);
            }
        }
    }
}
