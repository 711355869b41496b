/*
 * Checks the bookshelf tab of MainActivity: default books on a first empty shelf, update marks,
 * opening readers and the position they hand back, and deletion. Tests first put books straight
 * into the AppData database. openShelf() then builds MainActivity, switches its tab host to tab 1
 * and lets pending work settle before the grid is read. The grid shows one cell per shelf book
 * plus a trailing add cell, so its counts run one above the number of books.
 */
package com.cyvidor.cjreader.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.GridView;

import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.entity.BookItem;
import com.cyvidor.cjreader.reader.contants.Contract;
import com.cyvidor.cjreader.ui.MainActivity;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The bookshelf tab (MainActivity tab 1). */
@RunWith(RobolectricTestRunner.class)
public class BookshelfTest {
    /**
     * Set by openShelf, so a test can reach the activity's intents, tab host and fragments after
     * the grid is returned.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        Net.server();
    }

    private GridView openShelf() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(R.id.main_tabhost)).setCurrentTab(1);
        Net.settle();
        final GridView grid = (GridView) main.findViewById(R.id.bookshelf_gridview);
        return grid;
    }

    /**
     * Builds an online shelf entry with an empty path, a cover URL built from the id and the given
     * lastDate, by which the shelf orders books newest first.
     */
    private static BookItem online(int id, String name, long lastDate) {
        BookItem b = new BookItem();
        b.path = "";
        b.name = name;
        b.coverUrl = "http://www.novelsite.example/cover/" + id + ".png";
        b.onlineID = id;
        b.lastDate = lastDate;
        return b;
    }

    @Test
    public void aFirstEmptyShelfGetsTheDefaultBooksWithCoversAndTheAddCell() {
        final GridView grid = openShelf();
        // Six cells are five default books plus the add cell, and the test then waits until the
        // first cell's cover background is set.
        Net.waitFor(() -> grid.getAdapter().getCount() == 6);
        assertEquals(5, AppData.getDB().getBookShelfList().size());
        Net.waitFor(() -> grid.getChildAt(0).findViewById(R.id.shelf_item_tv).getBackground() != null);

        // the trailing cell leads to the store tab
        grid.performItemClick(grid.getChildAt(5), 5, 5);
        // Cell 5, the add cell, switches the tab host to tab 0.
        assertEquals(0, ((FragmentTabHost) main.findViewById(R.id.main_tabhost)).getCurrentTab());
    }

    @Test
    public void aBookTheServerUpdatedSinceItWasReadIsMarked() {
        // Book 1002 was read at date 1 and book 1003 at Long.MAX_VALUE / 2, so only 1002 is older
        // than the server's update and gets marked.
        AppData.getDB().insertBook(online(1002, "旧", 1));
        AppData.getDB().insertBook(online(1003, "新", Long.MAX_VALUE / 2));
        final GridView grid = openShelf();
        // Three cells are the two books and the add cell, and the wait also covers the update mark
        // of row 1 appearing.
        Net.waitFor(() -> grid.getChildCount() == 3 && grid.getChildAt(1).findViewById(R.id.shelf_update_tv).getVisibility() == View.VISIBLE);
        // list is newest first: 1003, then 1002
        assertEquals(View.INVISIBLE, grid.getChildAt(0).findViewById(R.id.shelf_update_tv).getVisibility());
        // Index 1 of the shelf list is 1002, and its stored needUpdate must be 1.
        assertEquals(1, AppData.getDB().getBookShelfList().get(1).needUpdate);
    }

    @Test
    public void tappingABookOpensItsReaderAndTheReaderHandsBackThePosition() {
        // The online book starts at chapter 2, position 30, which the tap must pass on as extras.
        // The local book has ON_LOCAL as its online id and a file path.
        BookItem book = online(1004, "在线", 1);
        book.lastChapter = 2;
        book.lastPositon = 30;
        AppData.getDB().insertBook(book);
        BookItem local = new BookItem();
        local.path = "/sdcard/a.txt";
        local.name = "本地";
        local.onlineID = BookItem.ON_LOCAL;
        AppData.getDB().insertBook(local);
        GridView grid = openShelf();

        // Row 0 is the local book, so it opens LocalReadingActivity with the whole BookItem as an
        // extra.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent read = T.next(main);
        assertEquals(LocalReadingActivity.class.getName(), read.getComponent().getClassName());
        assertEquals("本地", ((BookItem) read.getSerializableExtra("BookItem")).name);

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        read = T.next(main);
        assertEquals(OnlineReadingActivity.class.getName(), read.getComponent().getClassName());
        assertEquals(1004, read.getIntExtra("OnlineID", 0));
        assertEquals(2, read.getIntExtra("ChapterPos", 0));
        assertEquals(30, read.getIntExtra("PagePos", 0));

        // The reader's answer is a Message with UPDATE_LASTREAD, arg1 3 as the chapter and arg2 77
        // as the position, returned under request code 4096. The shelf fragment's list must then
        // hold 3 and 77 for the online book in row 1.
        Message msg = Message.obtain();
        msg.what = Contract.UPDATE_LASTREAD;
        msg.arg1 = 3;
        msg.arg2 = 77;
        shadowOf(main).receiveResult(read, 4096, new Intent().putExtra("message", msg));
        List<BookItem> shown = T.field(main.getSupportFragmentManager().findFragmentByTag("书架"), "mBookList");
        assertEquals(3, shown.get(1).lastChapter);
        assertEquals(77, shown.get(1).lastPositon);
    }

    @Test
    public void aBookIsDeletedOnlyAfterTheConfirmation() {
        AppData.getDB().insertBook(online(1005, "删", 1));
        AppData.getDB().insertBook(online(1006, "留", 1));
        // Book 1006 gets a download folder with a file in it, which deleting the book must remove
        // as well.
        java.io.File dir = new java.io.File(AppData.getConfig().getOnlineBookDir(1006));
        dir.mkdirs();
        try {
            new java.io.File(dir, "contents").createNewFile();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        final GridView grid = openShelf();
        // A long press on the first cell, book 1006, opens the delete dialog, and its positive
        // button leaves both books in place.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // 取消
        assertEquals(2, AppData.getDB().getBookShelfList().size());

        // The negative button confirms. Book 1006 and its folder go, 1005 stays, and the grid
        // falls to one book plus the add cell.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 确定
        Net.settle();
        assertEquals(1, AppData.getDB().getBookShelfList().size());
        assertFalse(AppData.getDB().foundBookOnline(1006));
        assertTrue(AppData.getDB().foundBookOnline(1005));
        assertFalse(dir.exists()); // its downloaded files too
        assertEquals(2, grid.getAdapter().getCount());
    }
}
