/*
 * Lays out a generated chapter with the shared reading config and checks the pages that result.
 * Each line must fit the visible width and must not start with a full stop or comma, paging must
 * stop at both ends, and a larger text size must repaginate without carrying the reader past the
 * text they were on. The cache takes no config argument, so setUp sizes the config from AppData
 * before any parse, and the assertions measure against that same object.
 */
package com.cyvidor.cjreader.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.ReadConfig;

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A chapter is cut into lines and pages by the reader's settings, and keeps the reader's place. */
@RunWith(RobolectricTestRunner.class)
public class OnlineBookCacheTest {
    private ReadConfig config;
    private String chapter;

    @Before
    public void setUp() {
        config = AppData.getConfig().getReadConfig();
        config.setSize(480, 800);
        StringBuilder sb = new StringBuilder();
        // Builds thirty paragraphs joined by <br>, each made of 第, its number, 段，, sixty 字 and 。,
        // so paragraphs 0 to 9 have 65 characters and 10 to 29 have 66, 1970 in all, enough for
        // several pages.
        for (int p = 0; p < 30; p++) {
            if (p > 0) sb.append("<br>");
            sb.append("第").append(p).append("段，");
            for (int i = 0; i < 60; i++) sb.append('字');
            sb.append('。');
        }
        chapter = sb.toString();
    }

    @Test
    public void pagesHoldTheLinesThatFitAndLinesTheVisibleWidth() {
        OnlineBookCache cache = new OnlineBookCache();
        cache.parse(chapter);
        assertTrue(cache.getPageCount() > 1);
        Vector<String> lines = cache.getLines();
        // The first page must be full: its line count equals the config's.
        assertEquals(config.getLineCount(), lines.size());
        for (String line : lines) {
            assertFalse("no line opens with punctuation: " + line, line.startsWith("。") || line.startsWith("，"));
            float width = config.getTextPaint().measureText(line);
            assertTrue(width <= config.getVisibleWidth());
        }
        assertFalse(cache.pageUp());
        // pageDown returning false on the last page is what ends this loop.
        while (cache.pageDown()) { }
        assertEquals(cache.getPageCount() - 1, cache.getCurPage());

        // the first and last pages show their own lines
        Vector<String> last = new Vector<>(cache.getLines());
        cache.pageFirst();
        assertNotEquals(last, cache.getLines());
        cache.pageEnd();
        assertEquals(last, cache.getLines());
    }

    @Test
    public void aLargerFontKeepsTheReaderOnTheSameText() {
        OnlineBookCache cache = new OnlineBookCache();
        cache.parse(chapter);
        cache.pageDown();
        cache.pageDown();
        int position = cache.getCurPagePosition();
        int pages = cache.getPageCount();

        assertTrue(config.setTextSize(config.getTextSize() + 10));
        // After reset(false) the test expects more pages, a page that starts at or before the old
        // position, and a following page that starts past it, so the old position lies on the page
        // shown.
        cache.reset(false);
        assertTrue(cache.getPageCount() > pages);
        int first = cache.getCurPagePosition();
        assertTrue(first <= position);
        assertTrue(cache.pageDown());
        assertTrue(cache.getCurPagePosition() > position);
        assertFalse(config.setTextSize(ReadConfig.MAX_TEXT_SIZE + 2));
    }
}
