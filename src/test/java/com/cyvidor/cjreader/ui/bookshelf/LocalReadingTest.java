/*
 * Checks that the local text reader opens a GBK-encoded file written to app storage, turns a page
 * on a tap, and hands the reached position back in two places: its result message and the shelf
 * database. A second case checks that a shelf entry whose file does not exist makes the reader
 * finish and report a failure. shelve stores the book and reads it back from index 0 of the shelf
 * list, so each test relies on that book being the only one shelved.
 */
package com.cyvidor.cjreader.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Message;
import android.view.View;

import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.entity.BookItem;
import com.cyvidor.cjreader.reader.BookCacheManager;
import com.cyvidor.cjreader.reader.contants.Contract;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A local text book read from its file, in its own charset, from where it was left. */
@RunWith(RobolectricTestRunner.class)
public class LocalReadingTest {

    /**
     * Returns the row read back from the shelf rather than the built object, so the intent carries
     * the book as stored; index 0 is that book only while the shelf is otherwise empty.
     */
    private static BookItem shelve(String path) {
        BookItem book = new BookItem();
        book.path = path;
        book.name = "本地书";
        book.onlineID = BookItem.ON_LOCAL;
        AppData.getDB().insertBook(book);
        return AppData.getDB().getBookShelfList().get(0);
    }

    @Test
    public void aGbkTextIsReadPagedAndThePositionKept() throws Exception {
        StringBuilder text = new StringBuilder();
        // Forty CRLF-terminated paragraphs give more than one page of text, which the later
        // position > 0 check needs.
        for (int i = 0; i < 40; i++) {
            text.append("第").append(i).append("段：江水向东流去，岸边的柳树在风里轻轻摇晃。\r\n");
        }
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "book.txt");
        FileOutputStream out = new FileOutputStream(file);
        // The bytes are GBK, so the first-line check passes only if the reader decodes the file in
        // that charset.
        out.write(text.toString().getBytes("GBK"));
        out.close();
        BookItem book = shelve(file.getPath());

        LocalReadingActivity reader = Robolectric.buildActivity(LocalReadingActivity.class,
                new Intent().putExtra("BookItem", book)).setup().get();
        BookCacheManager pages = T.field(reader, "mCacheManager");
        assertTrue(pages.getCache(BookCacheManager.PageIndex.CURRENT).getLines().get(0).startsWith("第0段：江水"));
        View page = reader.getWindow().getDecorView().findViewById(android.R.id.content);
        // The first child of the content frame is the page view; a tap near its bottom-right
        // corner turns forward.
        page = ((android.view.ViewGroup) page).getChildAt(0);
        T.tap(page, page.getWidth() - 10, page.getHeight() - 10);
        int position = pages.getCache(BookCacheManager.PageIndex.CURRENT).getCurPagePosition();
        assertTrue(position > 0);

        // Back is what reports the position: the message must be UPDATE_LASTREAD with the page
        // position in arg2, and the shelf row's lastPositon must match it.
        reader.onBackPressed();
        Message msg = shadowOf(reader).getResultIntent().getParcelableExtra("message");
        assertEquals(Contract.UPDATE_LASTREAD, msg.what);
        assertEquals(position, msg.arg2);
        assertEquals(position, AppData.getDB().getBookShelfList().get(0).lastPositon);
    }

    @Test
    public void aMissingFileIsReportedToTheShelf() {
        BookItem book = shelve("/nowhere/gone.txt");
        LocalReadingActivity reader = Robolectric.buildActivity(LocalReadingActivity.class,
                new Intent().putExtra("BookItem", book)).setup().get();
        // With no file at the path, setup alone must leave the activity finishing.
        assertTrue(reader.isFinishing());
        Message msg = shadowOf(reader).getResultIntent().getParcelableExtra("message");
        assertEquals(Contract.OPEN_BOOK_FAILED, msg.what);
    }
}
