/*
 * Opens the book detail screen through the intent that IntentActivity.startBookDetailActivity
 * starts, with the test server behind it. It compares the shown fields with the server's Bk_info
 * reply, switches to the review and largess tabs, and follows where each button leads. open waits
 * until the book name is filled before any check. The last case loads with the network unavailable
 * and then checks which buttons still work with only the book id from the intent.
 */
package com.cyvidor.cjreader.ui.bookstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.IntentActivity;
import com.cyvidor.cjreader.ui.bookshelf.OnlineBookContentsActivity;
import com.cyvidor.cjreader.ui.bookshelf.OnlineReadingActivity;
import com.cyvidor.cjreader.ui.mine.LoginActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** The first book detail screen, as IntentActivity.startBookDetailActivity opens it. */
@RunWith(RobolectricTestRunner.class)
public class BookDetailTest {
    private BookDetailActivity detail;

    @Before
    public void setUp() {
        Net.server();
    }

    private void open(int book) {
        // The intent is taken from the application's next started activity, so the screen gets
        // exactly the extras that startBookDetailActivity sets.
        IntentActivity.startBookDetailActivity(RuntimeEnvironment.getApplication(), book, "x");
        Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
        Net.waitFor(() -> !T.text(detail, R.id.book_detail_name_tv).isEmpty());
    }

    @Test
    public void theDetailTabsAndRelatedBooksShowTheServersBook() throws Exception {
        open(1001);
        // The Bk_info reply with type All supplies the expected name, author, brief and latest
        // chapter.
        JSONObject book = T.get(T.API + "act=Bk_info&bk_id=1001&type=All");
        assertEquals(book.getString("bookName"), T.text(detail, R.id.book_detail_name_tv));
        assertEquals(book.getString("author"), T.text(detail, R.id.book_detail_author_tv));
        assertEquals("连载中", T.text(detail, R.id.book_detail_status_tv));
        assertEquals(book.getString("brief"), T.text(detail, R.id.book_detail_brief_tv));
        assertEquals(book.getString("latestSection"), T.text(detail, R.id.book_detail_latest_chapter_tv));

        // The second tab shows the review layout and hides the brief at once; the second review
        // row becomes visible only after its data arrives.
        T.click(detail, R.id.hp_rank2_btn);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.book_detail_review_layout).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.book_detail_brief_layout).getVisibility());
        Net.waitFor(() -> detail.findViewById(R.id.book_detail_review_2_layout).getVisibility() == View.VISIBLE);

        T.click(detail, R.id.hp_rank3_btn);
        Net.waitFor(() -> T.text(detail, R.id.book_detail_largess_sum_tv).startsWith("总共打赏了"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.book_detail_largess_2_layout).getVisibility());

        T.click(detail, R.id.book_detail_guess_1_layout);
        Intent other = T.next(detail);
        assertEquals(BookDetailActivity.class.getName(), other.getComponent().getClassName());
        // Related books follow the reply's Guess order: guess layout 1 opens the entry at index 1.
        assertEquals(book.getJSONArray("Guess").getJSONObject(1).getInt("bookID"), other.getIntExtra("bookID", 0));
    }

    @Test
    public void readingShelvingContentsAndReviewsLeadWhereTheyShould() {
        open(1003);
        T.click(detail, R.id.book_detail_try_btn);
        Intent read = T.next(detail);
        assertEquals(OnlineReadingActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(0, read.getIntExtra("ChapterPos", -1));

        T.click(detail, R.id.book_detail_collect_btn);
        assertTrue(AppData.getDB().foundBookOnline(1003));
        // After shelving, the collect button is disabled.
        assertFalse(detail.findViewById(R.id.book_detail_collect_btn).isEnabled());

        T.click(detail, R.id.book_detail_content_btn);
        Intent contents = T.next(detail);
        assertEquals(OnlineBookContentsActivity.class.getName(), contents.getComponent().getClassName());
        assertEquals(1003, contents.getIntExtra("bookID", 0));

        T.click(detail, R.id.book_detail_review_more_btn);
        // The default of true means the extra must be present and false for this check to pass.
        assertFalse(T.next(detail).getBooleanExtra("isContent", true));

        // writing a review needs a login
        T.click(detail, R.id.book_detail_review_issue_btn);
        assertEquals("请先登录", T.toast());
        assertEquals(LoginActivity.class.getName(), T.next(detail).getComponent().getClassName());
    }

    @Test
    public void beforeTheDetailLoadsItsButtonsStillWork() {
        // The network is restored in finally, so a failing wait does not leave later tests without
        // it.
        Net.unavailable(true);
        try {
            IntentActivity.startBookDetailActivity(RuntimeEnvironment.getApplication(), 1004, "x");
            Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            detail = Robolectric.buildActivity(BookDetailActivity.class, intent).setup().get();
            Net.waitFor(() -> "请检查网络状态".equals(T.toast()));
        } finally {
            Net.unavailable(false);
        }
        T.click(detail, R.id.book_detail_content_btn);
        assertEquals(1004, T.next(detail).getIntExtra("bookID", 0));
        // The contents and more-reviews buttons carry the intent's id 1004, and the book is on the
        // shelf after the contents click.
        assertTrue(AppData.getDB().foundBookOnline(1004));
        T.click(detail, R.id.book_detail_review_more_btn);
        assertEquals(1004, T.next(detail).getIntExtra("bookID", 0));
        T.click(detail, R.id.book_detail_guess_1_layout);
        T.click(detail, R.id.book_detail_heavy_0_layout);
        // The related and heavy layouts have no loaded book behind them, so neither click starts
        // an activity.
        assertEquals(null, T.next(detail));
    }
}
