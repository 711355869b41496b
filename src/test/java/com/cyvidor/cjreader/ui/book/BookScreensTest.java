/*
 * Drives the book detail, all-comments and reply screens under Robolectric, with Net.server()
 * called before each test. Each test builds an activity from an intent and waits on Net.waitFor
 * until asynchronous loads reach the views. It then taps views and checks the intents T.next
 * returns, the toasts and what the server lists. The detail tests share the detail() and tapRow()
 * helpers. One test switches the network off, so tearDown switches it back on before the next test
 * runs.
 */
package com.cyvidor.cjreader.ui.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.reader.ChaptersActivity;
import com.cyvidor.cjreader.ui.personal.LoginActivity;
import com.cyvidor.cjreader.utils.SharedPreUtil;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The newer book screens: detail, comments and replies. */
@RunWith(RobolectricTestRunner.class)
public class BookScreensTest {
    @Before
    public void setUp() {
        Net.server();
    }

    @After
    public void tearDown() {
        // Undoes Net.unavailable(true) from aFailedLoadCanBeRetriedAndSharesGoOut even when that
        // test fails part way, because JUnit runs @After regardless, so later tests are not left
        // offline.
        Net.unavailable(false);
    }

    /**
     * Opens the detail screen for a book passed as a long "bookID" extra and returns only once the
     * book name view has text, so callers can assert on loaded data at once.
     */
    private static ActivityController<BookDetailActivity> detail(long id) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookID", id);
        ActivityController<BookDetailActivity> c = Robolectric.buildActivity(BookDetailActivity.class, i).setup();
        Net.waitFor(() -> !T.text(c.get(), R.id.book_name).isEmpty());
        return c;
    }

    /**
     * Waits until the list holds more than row children; row is zero-based, so row 1 needs at
     * least two. It then clicks that child and returns what T.next gives for the activity, which
     * callers read as the started intent.
     */
    private static Intent tapRow(android.app.Activity a, RecyclerView rv, int row) {
        Net.waitFor(() -> rv.getChildCount() > row);
        T.click(rv.getChildAt(row));
        return T.next(a);
    }

    @Test
    public void theDetailShowsTheBookAndOpensChaptersReadingAndOtherBooks() {
        BookDetailActivity a = detail(1001).get();
        assertEquals("南风夜话", T.text(a, R.id.book_name));
        assertEquals("秦念安", T.text(a, R.id.book_author));

        // the first chapters, then the latest in reverse; a tap reads that chapter
        ViewPager pager = a.findViewById(R.id.view_pager);
        // Page 0 of the pager lists the first chapters in order, so its row 1 opens chapter
        // position 1.
        RecyclerView first = pager.getChildAt(0).findViewById(R.id.rv_chapter);
        Intent read = tapRow(a, first, 1);
        assertEquals(OnlineReadActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1, read.getIntExtra("ChapterPos", -1));
        RecyclerView latest = pager.getChildAt(1).findViewById(R.id.rv_chapter);
        assertEquals(4, tapRow(a, latest, 1).getIntExtra("ChapterPos", -1)); // 6 chapters: row 1 is the 5th
        // a recycled row shows the lock of the chapter it holds now
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = latest.getAdapter();
        // One holder is bound to every position in turn, as a recycled view would be, while a
        // fresh holder per position gives the expected lock visibility; a row that kept the
        // previous chapter's lock state fails the equality.
        RecyclerView.ViewHolder reused = rows.onCreateViewHolder(latest, 0);
        java.util.Set<Integer> marks = new java.util.HashSet<>();
        for (int p = 0; p < rows.getItemCount(); p++) {
            RecyclerView.ViewHolder fresh = rows.onCreateViewHolder(latest, 0);
            rows.onBindViewHolder(fresh, p);
            rows.onBindViewHolder(reused, p);
            int mark = fresh.itemView.findViewById(R.id.vip_tv).getVisibility();
            marks.add(mark);
            assertEquals(mark, reused.itemView.findViewById(R.id.vip_tv).getVisibility());
        }
        // Two distinct visibilities prove the list holds both locked and unlocked chapters, so the
        // loop really crossed from one state to the other.
        assertEquals(2, marks.size());

        // Start reading opens position 0, the first chapter.
        T.click(a, R.id.tv_startread);
        assertEquals(0, T.next(a).getIntExtra("ChapterPos", -1));
        T.click(a, R.id.chapter_more_tv);
        assertEquals(ChaptersActivity.class.getName(), T.next(a).getComponent().getClassName());

        // A recommended book opens another detail screen, for a book other than the one shown.
        Intent other = tapRow(a, a.findViewById(R.id.rv_recommend), 0);
        assertEquals(BookDetailActivity.class.getName(), other.getComponent().getClassName());
        long before = other.getLongExtra("bookID", 0);
        assertNotEquals(1001, before);
        // The change button reloads the list of books others are reading; the test only requires
        // that its first row carries an id above 1000 once the reload settles.
        T.click(a, R.id.bookdetail_change);
        Net.settle();
        assertTrue(tapRow(a, a.findViewById(R.id.rv_everyone_looking), 0).getLongExtra("bookID", 0) > 1000);

        // The download entry passes the book id as a string together with the name, the same
        // "bk_id" and "bk_name" extras DownloadTest gives DownloadChapterActivity.
        T.click(a, R.id.detail_download_ll);
        Intent download = T.next(a);
        assertEquals("1001", download.getStringExtra("bk_id"));
        assertEquals("南风夜话", download.getStringExtra("bk_name"));
    }

    @Test
    public void commentingAndShelvingAskForLoginFirst() throws Exception {
        // Before any login, commenting, shelving and liking a comment each lead to LoginActivity
        // instead of acting.
        BookDetailActivity a = detail(1002).get();
        T.click(a, R.id.want_to_comment);
        assertEquals(LoginActivity.class.getName(), T.next(a).getComponent().getClassName());
        T.click(a, R.id.tv_putbookshelf);
        assertEquals(LoginActivity.class.getName(), T.next(a).getComponent().getClassName());
        RecyclerView comments = a.findViewById(R.id.rv_comments);
        // The like view inside the first of the four comment rows is clicked, so the rows must be
        // laid out first.
        Net.waitFor(() -> comments.getChildCount() == 4);
        T.click(comments.getChildAt(0).findViewById(R.id.zan_tv));
        assertEquals(LoginActivity.class.getName(), T.next(a).getComponent().getClassName());

        T.loginNew();
        // The stored token is sent with the shelf list request, whose first book must then be
        // 1002, the one just added.
        String token = SharedPreUtil.readData(a, "token");
        T.click(a, R.id.tv_putbookshelf);
        Net.waitFor(() -> "添加书籍成功".equals(T.toast()));
        JSONArray shelf = T.get(T.API + "act=bookCase&mode=list&token=" + token).getJSONArray("books");
        assertEquals("1002", String.valueOf(shelf.getJSONObject(0).get("bookID")));

        // a like counts once
        View zan = comments.getChildAt(0).findViewById(R.id.zan_tv);
        // The like count is read from the view's text, so one click must raise it by exactly one,
        // for example 3 becomes "4"; a second click is refused with a toast and does not count
        // again.
        int likes = Integer.parseInt(((android.widget.TextView) zan).getText().toString());
        T.click(zan);
        Net.waitFor(() -> String.valueOf(likes + 1).equals(((android.widget.TextView) zan).getText().toString()));
        T.click(zan);
        assertEquals("您已经点过赞了", T.toast());
        // reopened, a recycled row drops the like mark of the comment it held before
        BookDetailActivity b = detail(1002).get();
        RecyclerView again = b.findViewById(R.id.rv_comments);
        Net.waitFor(() -> again.getChildCount() == 4);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = again.getAdapter();
        RecyclerView.ViewHolder reused = rows.onCreateViewHolder(again, 0);
        rows.onBindViewHolder(reused, 0);
        org.junit.Assert.assertNotNull(((android.widget.TextView) reused.itemView.findViewById(R.id.zan_tv)).getCompoundDrawables()[0]);
        rows.onBindViewHolder(reused, 1);
        org.junit.Assert.assertNull(((android.widget.TextView) reused.itemView.findViewById(R.id.zan_tv)).getCompoundDrawables()[0]);

        // Now logged in, commenting opens ToCommentActivity, which is built from that intent and
        // finishes once the post is sent.
        T.click(a, R.id.want_to_comment);
        Intent write = T.next(a);
        assertEquals(ToCommentActivity.class.getName(), write.getComponent().getClassName());
        ToCommentActivity w = Robolectric.buildActivity(ToCommentActivity.class, write).setup().get();
        ((EditText) w.findViewById(R.id.comment_et)).setText("值得一读 & 再读");
        T.click(w, R.id.to_comment_bt);
        Net.waitFor(w::isFinishing);
        // the detail reloads its comments, newest first
        Net.waitFor(() -> "值得一读 & 再读".equals(T.text(comments.getChildAt(0), R.id.user_comment)));
    }

    @Test
    public void allCommentsPageAndACommentsRepliesCanBeAnswered() {
        T.loginNew();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), MoreCommentActivity.class).putExtra("bk_id", 1003);
        MoreCommentActivity more = Robolectric.buildActivity(MoreCommentActivity.class, i).setup().get();
        ListView all = more.findViewById(R.id.comment_all_lv);
        // Five comments are expected once the footer views are left out of the adapter count.
        Net.waitFor(() -> all.getAdapter() != null && all.getAdapter().getCount() - all.getFooterViewsCount() == 5);
        // Clicking the first comment starts ReplyActivity, which is then built from that same
        // intent.
        all.performItemClick(all.getChildAt(0), 0, 0);
        Intent replies = T.next(more);
        assertEquals(ReplyActivity.class.getName(), replies.getComponent().getClassName());

        ReplyActivity r = Robolectric.buildActivity(ReplyActivity.class, replies).setup().get();
        ListView thread = r.findViewById(R.id.comment_all_lv);
        Net.waitFor(() -> thread.getAdapter() != null && thread.getAdapter().getCount() > 0);
        // rows is the thread's adapter count before the reply, footers included.
        int rows = thread.getAdapter().getCount();
        T.click(r, R.id.reply_tv);
        Intent write = T.next(r);
        // The writer opened from the reply screen carries "type" 1.
        assertEquals(1, write.getIntExtra("type", 0));
        ToCommentActivity w = Robolectric.buildActivity(ToCommentActivity.class, write).setup().get();
        ((EditText) w.findViewById(R.id.comment_et)).setText("同感");
        T.click(w, R.id.to_comment_bt);
        Net.waitFor(w::isFinishing);
        // The new reply adds exactly one adapter row, and the title counts rows minus footers.
        // With 4 rows and one footer before, the thread now holds 5 rows: the comment, 3 replies
        // and the footer, and the title reads 4 - 1 = 3.
        Net.waitFor(() -> thread.getAdapter().getCount() == rows + 1);
        // the comment and its replies, one more now
        assertEquals((rows - thread.getFooterViewsCount()) + "条回复", T.text(r, R.id.comment_title_tv));
    }

    @Test
    public void aFailedLoadCanBeRetriedAndSharesGoOut() {
        // With the network off, the detail shows its empty view instead of book data. Start
        // reading then starts nothing, as no chapters are loaded.
        Net.unavailable(true);
        Intent i = new Intent(RuntimeEnvironment.getApplication(), BookDetailActivity.class).putExtra("bookID", 1004L);
        ActivityController<BookDetailActivity> c = Robolectric.buildActivity(BookDetailActivity.class, i).setup();
        BookDetailActivity a = c.get();
        Net.waitFor(() -> a.findViewById(R.id.info_empty_ll).getVisibility() == View.VISIBLE);
        T.click(a, R.id.tv_startread); // nothing to read yet
        assertEquals(null, T.next(a));
        // Back online, tapping the empty view loads the book again and hides the empty view.
        Net.unavailable(false);
        T.click(a, R.id.info_empty_ll);
        Net.waitFor(() -> !T.text(a, R.id.book_name).isEmpty());
        assertEquals(View.GONE, a.findViewById(R.id.info_empty_ll).getVisibility());

        // Weibo: the cover is fetched off the main thread, then Weibo answers the screen
        T.click(a, R.id.iv_share);
        // The share panel is the latest popup window. The test waits for an activity start because
        // the share target is started asynchronously.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        T.click(pop.findViewById(R.id.share_wb_ll));
        Net.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Handing the started intent back through newIntent plays the answer of the share target;
        // the detail must toast success and stay open.
        c.newIntent(T.next(a));
        assertEquals("分享成功", T.toast());
        assertFalse(a.isFinishing());
    }
}
