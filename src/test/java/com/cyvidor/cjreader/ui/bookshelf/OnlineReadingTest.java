/*
 * Exercises the online reader against the test server. It covers turning pages across chapter
 * boundaries and the gate on a paid chapter for a logged-out user, a user with no coins and a user
 * with coins. It also covers the menu panels, whose settings must be readable from a fresh Config,
 * the end-of-book popup, and saving the position on pause and on Back. open starts the reader at a
 * book and chapter and waits until the current cache has pages. The small helpers reach the
 * reader's mCacheManager, mChapterPos and mPageWidget by name, so renaming those members affects
 * these tests. jump goes through the contents button and feeds the picked chapter back as result
 * 16.
 */
package com.cyvidor.cjreader.ui.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.model.config.Config;
import com.cyvidor.cjreader.model.config.ReadConfig;
import com.cyvidor.cjreader.model.entity.BookItem;
import com.cyvidor.cjreader.reader.PageWidget;
import com.cyvidor.cjreader.reader.contants.Contract;
import com.cyvidor.cjreader.ui.MainActivity;

import com.cyvidor.cjreader.Net;
import com.cyvidor.cjreader.T;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.reader.BookCache;
import com.cyvidor.cjreader.reader.BookCacheManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSeekBar;

/** The first reader: chapters, pages, paid chapters, settings and the reading position. */
@RunWith(RobolectricTestRunner.class)
public class OnlineReadingTest {
    /**
     * Kept so a test can pause, stop or destroy the reader, either to make it save its position or
     * to replace it after logging in.
     */
    private ActivityController<OnlineReadingActivity> controller;
    private OnlineReadingActivity reader;

    @Before
    public void setUp() {
        Net.server();
    }

    private void open(int book, int chapter) {
        Intent intent = new Intent().putExtra("OnlineID", book).putExtra("ChapterPos", chapter).putExtra("PagePos", 0);
        controller = Robolectric.buildActivity(OnlineReadingActivity.class, intent).setup();
        reader = controller.get();
        // Each test starts from a chapter that has been laid out into pages.
        Net.waitFor(() -> current().getPageCount() > 0);
    }

    private BookCache current() {
        BookCacheManager m = T.field(reader, "mCacheManager");
        return m.getCache(BookCacheManager.PageIndex.CURRENT);
    }

    private int chapter() {
        return (Integer) T.field(reader, "mChapterPos");
    }

    private View page() {
        return T.field(reader, "mPageWidget");
    }

    @Test
    public void turningPastAChaptersLastPageReadsTheNextChapter() {
        open(1001, 0);
        View page = page();
        int guard = 0;
        // The guard caps the loop at 50 forward taps, so a reader that never leaves chapter 0
        // fails the assertion instead of looping forever.
        while (chapter() == 0 && guard++ < 50) {
            T.tap(page, page.getWidth() - 10, page.getHeight() - 10);
        }
        assertEquals(1, chapter());
        // A tap near the top-left turns back, and from the first page of chapter 1 that leads back
        // into chapter 0.
        T.tap(page, 10, 10);
        assertEquals(0, chapter());
    }

    @Test
    public void aPaidChapterIsReadOnlyOnceBought() {
        Net.server();
        // logged out: refused without a request
        Intent intent = new Intent().putExtra("OnlineID", 1001).putExtra("ChapterPos", 3);
        controller = Robolectric.buildActivity(OnlineReadingActivity.class, intent).setup();
        reader = controller.get();
        Net.waitFor(() -> "用户未登录，不能阅读vip章节".equals(T.toast()));
        assertEquals(0, current().getPageCount());
        // The logged-out reader is destroyed before logging in, so the next reader starts with the
        // logged-in user.
        controller.pause().stop().destroy();

        // logged in with no coins: the price is shown and the purchase refused
        T.loginOld();
        String name = AppData.getConfig().getClientUser().getUserName();
        reader = Robolectric.buildActivity(OnlineReadingActivity.class, intent).setup().get();
        // The buy popup's field stays null until the price has come back from the server.
        Net.waitFor(() -> T.field(reader, "popupWindowBuy") != null);
        View buy = T.field(reader, "buyView");
        assertEquals("本章价格：5长江币", T.text(buy, com.cyvidor.cjreader.R.id.pop_price_tv));
        assertEquals("账户余额：0长江币", T.text(buy, com.cyvidor.cjreader.R.id.pop_balance_tv));
        T.click(buy.findViewById(com.cyvidor.cjreader.R.id.pop_buy_btn));
        Net.waitFor(() -> "余额不足，请先充值".equals(T.toast()));
        assertEquals(0, current().getPageCount());

        // with coins the chapter is bought and read, and the price is taken
        T.giveCoins(name, 12);
        T.click(buy.findViewById(com.cyvidor.cjreader.R.id.pop_buy_btn));
        Net.waitFor(() -> current().getPageCount() > 0);
        assertEquals(3, chapter());
        String token = AppData.getConfig().getClientUser().getToken();
        // The balance is read from the server's UserInfo action with the user's token, so the
        // deduction is checked where it is stored.
        assertEquals(7, T.get(T.API + "act=UserInfo&token=" + token).optInt("balance"));
    }

    /** Opens the reader's menu and one of its panels. */
    private View menu(int button) {
        View page = page();
        // A tap in the middle of the page opens the menu popup rather than turning; a button of 0
        // opens the menu only.
        T.tap(page, page.getWidth() / 2f, page.getHeight() / 2f);
        assertTrue(((PopupWindow) T.field(reader, "mPopupWindow")).isShowing());
        View menu = T.field(reader, "mReadActionView");
        if (button != 0) {
            T.click(menu.findViewById(button));
        }
        return menu;
    }

    private static void slide(SeekBar bar, int progress) {
        // The listener is called directly in the order a drag produces (start, change with
        // fromUser true, stop), so the callback that applies the value runs whichever of the three
        // it is.
        SeekBar.OnSeekBarChangeListener l = ((ShadowSeekBar) org.robolectric.shadow.api.Shadow.extract(bar)).getOnSeekBarChangeListener();
        l.onStartTrackingTouch(bar);
        bar.setProgress(progress);
        l.onProgressChanged(bar, progress, true);
        l.onStopTrackingTouch(bar);
    }

    @Test
    public void settingsChangedInTheMenuAreKept() {
        open(1001, 0);
        int pages = current().getPageCount();
        int size = AppData.getConfig().getReadConfig().getTextSize();

        View menu = menu(R.id.read_font_ib);
        for (int i = 0; i < 5; i++) {
            // Five taps on the add button must raise the text size by 10 in all, as the final
            // check expects; the larger text needs more pages.
            T.click(((View) T.field(reader, "fontView")).findViewById(R.id.read_font_add_btn)); // taps 500 ms apart
        }
        assertTrue(current().getPageCount() > pages);

        T.click(menu.findViewById(R.id.read_bright_ib));
        View bright = T.field(reader, "brightView");
        ((CheckBox) bright.findViewById(R.id.read_system_brightness_cb)).setChecked(false);
        T.click(bright.findViewById(R.id.progress_up_btn));
        // One tap on the up button gives brightness 133, which the window receives as 133/255 and
        // the kept config stores as 133.
        assertEquals(133 / 255f, reader.getWindow().getAttributes().screenBrightness, 0.001);

        T.click(menu.findViewById(R.id.read_bg_ib));
        GridView bg = ((View) T.field(reader, "bgView")).findViewById(R.id.read_bg_girdview);
        // Picking cell 2 of the background grid must store background index 2.
        bg.performItemClick(bg.getChildAt(2), 2, 2);

        T.click(menu.findViewById(R.id.read_more_ib));
        View more = T.field(reader, "moreView");
        // The shift option must store PageWidget.Mode.Shift as the scroll mode.
        T.click(more.findViewById(R.id.read_style_shift_tv));
        slide((SeekBar) more.findViewById(R.id.margin_lr_seekBar), 44);
        slide((SeekBar) more.findViewById(R.id.line_space_seekBar), 20);

        T.click(menu.findViewById(R.id.read_portrait_ib));
        // From the default portrait, the orientation button asks for landscape, which is kept as
        // isPortrait false.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, reader.getRequestedOrientation());
        // Night mode is set through a freshly opened menu.
        menu(R.id.read_night_ib);

        // A new Config over the application reads back what was stored, so each check below tests
        // what was saved, not just the reader's state in memory.
        ReadConfig kept = new Config(RuntimeEnvironment.getApplication()).getReadConfig();
        assertEquals(size + 10, kept.getTextSize());
        assertEquals(false, kept.isSysBrightness());
        assertEquals(133, kept.getReadBrightness());
        assertEquals(2, kept.getBackColorIndex());
        assertEquals(PageWidget.Mode.Shift, kept.getScrollMode());
        assertEquals(44, (int) kept.getMarginWidth());
        assertEquals(20, kept.getLineSpacing());
        assertEquals(false, kept.isPortrait());
        assertEquals(true, kept.isNight());
    }

    @Test
    public void theLastPageOffersTheEndOfTheBookWhoseButtonsLeadToTheTabs() {
        // Forward taps stop once the end popup exists, with at most 30 tries.
        open(1002, 3);
        View page = page();
        int guard = 0;
        while (T.field(reader, "popupWindowEnd") == null && guard++ < 30) {
            T.tap(page, page.getWidth() - 10, page.getHeight() - 10);
        }
        assertTrue(((PopupWindow) T.field(reader, "popupWindowEnd")).isShowing());
        T.click(((View) T.field(reader, "endView")).findViewById(R.id.go_bookshelf_btn));
        Intent main = T.next(reader);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The bookshelf button starts MainActivity with page 1.
        assertEquals(1, main.getIntExtra("page", -1));
    }

    @Test
    public void leavingSavesThePositionAndTheContentsJumpToAChapter() {
        // The book is shelved first with online id 1003, so on pause the reader has a shelf row in
        // which to store its chapter and position.
        BookItem book = new BookItem();
        book.path = "";
        book.name = "x";
        book.onlineID = 1003;
        AppData.getDB().insertBook(book);
        open(1003, 0);
        T.click(menu(0).findViewById(R.id.read_contents_ib));
        Intent contents = T.next(reader);
        assertEquals(OnlineBookContentsActivity.class.getName(), contents.getComponent().getClassName());
        assertTrue(contents.getBooleanExtra("fromReading", false));
        // Returns the contents screen's result as that screen does, code 16 with ChapterPos 2, and
        // the reader must then load chapter 2.
        org.robolectric.Shadows.shadowOf(reader).receiveResult(contents, 16, new Intent().putExtra("ChapterPos", 2));
        Net.waitFor(() -> chapter() == 2 && current().getPageCount() > 0);

        View page = page();
        T.tap(page, page.getWidth() - 10, page.getHeight() - 10);
        int position = current().getCurPagePosition();
        assertTrue(position > 0);
        // Pause and stop alone must save: lastChapter and lastPositon are read from the shelf
        // before Back is pressed.
        controller.pause().stop();
        BookItem saved = AppData.getDB().getBookShelfList().get(0);
        assertEquals(2, saved.lastChapter);
        assertEquals(position, saved.lastPositon);

        reader.onBackPressed();
        Message msg = org.robolectric.Shadows.shadowOf(reader).getResultIntent().getParcelableExtra("message");
        assertEquals(Contract.UPDATE_LASTREAD, msg.what);
        // Back then reports the same values in its message: the chapter in arg1 and the page
        // position in arg2.
        assertEquals(2, msg.arg1);
        assertEquals(position, msg.arg2);
    }

    private void jump(int to) {
        T.click(menu(0).findViewById(R.id.read_contents_ib));
        org.robolectric.Shadows.shadowOf(reader).receiveResult(T.next(reader), 16, new Intent().putExtra("ChapterPos", to));
        Net.waitFor(() -> chapter() == to && current().getPageCount() > 0);
    }

    @Test
    public void afterAContentsJumpEachChapterShowsItsOwnTextAndVipChaptersStayGated() throws Exception {
        // The server's public text for chapter 3 of book 1007, URL-decoded, is the reference.
        // After the jump to position 2, every shown line must occur in it, so lines from the
        // chapter cached before the jump would fail the check.
        String third = java.net.URLDecoder.decode(T.get(com.cyvidor.cjreader.model.config.UrlHelper.chapterPublic(1007, 3)).getString("ch_content"), "UTF-8");
        // The same steps run logged out and then logged in with no coins; the first reader is
        // destroyed before the login.
        for (boolean loggedIn : new boolean[] {false, true}) {
            if (loggedIn) {
                controller.pause().stop().destroy();
                T.loginOld(); // with no coins
            }
            open(1007, 0);
            View page = page();
            T.tap(page, page.getWidth() - 10, page.getHeight() - 10);
            Net.settle(); // the second chapter is cached meanwhile
            jump(2);
            int guard = 0;
            // Taps forward to the last page of the chapter jumped to, with at most 50 taps.
            while (current().getCurPage() < current().getPageCount() - 1 && guard++ < 50) {
                T.tap(page, page.getWidth() - 10, page.getHeight() - 10);
            }
            T.tap(page, page.getWidth() - 10, page.getHeight() - 10); // on into the VIP fourth chapter
            Net.settle();
            // Turning past the end into the paid chapter must leave the reader on position 2 in
            // both runs; when logged in, the buy popup must then appear.
            assertEquals(2, chapter());
            for (String line : current().getLines()) {
                assertTrue(line, third.contains(line.trim()));
            }
            if (loggedIn) {
                Net.waitFor(() -> T.field(reader, "popupWindowBuy") != null);
            }
        }
    }
}
