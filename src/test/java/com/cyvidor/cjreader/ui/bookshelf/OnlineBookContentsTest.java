/*
 * Drives the online contents screen against the test server started before each case. For book
 * 1037 the chapter list grows by 50 rows at each bottom reached until it holds 120, after which it
 * offers no more and is written to a file. A second screen opened with fromReading fills from that
 * saved list and must not add rows on a further bottom. Picking a chapter either starts the reader
 * at that chapter or, when opened from the reader, finishes with the pick as its result. The
 * reviews tab pages the book's reviews until the server has no more.
 */
package com.cyvidor.cjreader.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.sdk.view.DropDownListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The contents screen: chapters in pages of 50, the reviews tab, picking a chapter. */
@RunWith(RobolectricTestRunner.class)
public class OnlineBookContentsTest {
    @Before
    public void setUp() {
        Net.server();
    }

    /**
     * Counts data rows only: the adapter of a ListView with footers includes the footer views in
     * its count, so they are subtracted.
     */
    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void chaptersComeInPagesOfFiftyUntilTheLastAndAreKept() {
        Intent intent = new Intent().putExtra("bookID", 1037).putExtra("bookName", "长河万里");
        OnlineBookContentsActivity contents = Robolectric.buildActivity(OnlineBookContentsActivity.class, intent).setup().get();
        final DropDownListView list = contents.findViewById(R.id.online_book_contents_listview);
        // The counts go 50, 100 and then 120, so the last page holds the remaining 20, and only
        // after it does isHasMore turn false.
        Net.waitFor(() -> rows(list) == 50);
        list.onBottom();
        Net.waitFor(() -> rows(list) == 100);
        list.onBottom();
        Net.waitFor(() -> rows(list) == 120);
        assertFalse(list.isHasMore());
        // The second screen below reads the list from this file, so the test waits until it
        // exists.
        Net.waitFor(() -> new File(AppData.getConfig().getOnlineContentsFilePath(1037)).isFile());

        // from the reader the saved list is read from its file, each chapter once
        OnlineBookContentsActivity saved = Robolectric.buildActivity(OnlineBookContentsActivity.class,
                new Intent(intent).putExtra("fromReading", true)).setup().get();
        DropDownListView again = saved.findViewById(R.id.online_book_contents_listview);
        Net.waitFor(() -> rows(again) == 120);
        // A bottom on the list loaded from file must fetch nothing; settling first lets any
        // request run, so the unchanged 120 shows nothing was appended.
        again.onBottom();
        Net.settle();
        assertEquals(120, rows(again));

        // Position 64 lies in the second page of 50, so this checks that positions in later pages
        // map straight to ChapterPos.
        list.performItemClick(null, 64, 64);
        Intent read = T.next(contents);
        assertEquals(OnlineReadingActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(64, read.getIntExtra("ChapterPos", -1));
        assertEquals(1037, read.getIntExtra("OnlineID", -1));
    }

    @Test
    public void theReviewsTabPagesTheBooksReviewsAndTheReaderGetsThePickedChapterBack() {
        // With fromReading set, a picked chapter is returned to the caller instead of opening a
        // reader.
        Intent intent = new Intent().putExtra("bookID", 1001).putExtra("bookName", "x").putExtra("fromReading", true).putExtra("chapterPos", 1);
        OnlineBookContentsActivity contents = Robolectric.buildActivity(OnlineBookContentsActivity.class, intent).setup().get();
        final DropDownListView reviews = contents.findViewById(R.id.online_book_review_listview);
        T.click(contents, R.id.online_review_tv);
        assertTrue(contents.findViewById(R.id.online_review_tv).isSelected());
        // Five reviews make the first page; the next bottom reaches the end and shows the
        // no-more-reviews toast.
        Net.waitFor(() -> rows(reviews) == 5);
        reviews.onBottom();
        Net.waitFor(() -> !reviews.isHasMore());
        assertEquals("已经没有更多书评了", T.toast());

        T.click(contents, R.id.online_content_tv);
        final DropDownListView chapters = contents.findViewById(R.id.online_book_contents_listview);
        // Book 1001 lists six chapters here, so position 4 is a valid pick.
        Net.waitFor(() -> rows(chapters) == 6);
        chapters.performItemClick(null, 4, 4);
        assertTrue(contents.isFinishing());
        // The pick comes back as result code 16 with ChapterPos 4, the same shape the reading
        // tests feed to the reader through receiveResult.
        assertEquals(16, Shadows.shadowOf(contents).getResultCode());
        assertEquals(4, Shadows.shadowOf(contents).getResultIntent().getIntExtra("ChapterPos", -1));
    }
}
