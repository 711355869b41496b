/*
 * Checks the three-slot chapter window of BookCacheManager with stub caches that only count clear
 * calls, so assertSame shows which slot object moved where.
 */
package com.cyvidor.cjreader.reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.util.Vector;

import org.junit.Test;

import com.cyvidor.cjreader.reader.BookCacheManager.PageIndex;

/** The reader keeps the previous, current and next chapter; turning chapters shifts the window. */
public class BookCacheManagerTest {

    /**
     * Public and static with an implicit no-argument constructor, because the manager is given
     * only this class to create its slots from. Every page operation is a no-op.
     */
    public static class CountingCache extends BookCache {
        int clears;
        @Override public void pageFirst() {}
        @Override public void pageEnd() {}
        @Override public void parse(String strChapter) {}
        @Override public Vector<String> getLines() { return new Vector<String>(); }
        @Override public int getPageCount() { return 0; }
        @Override public int getCurPage() { return 0; }
        @Override public int getCurPagePosition() { return 0; }
        @Override public boolean pageUp() { return false; }
        @Override public boolean pageDown() { return false; }
        @Override public void clear() { clears++; }
        @Override public void reset(boolean delay) {}
        @Override public void setPosition(int position) {}
    }

    @Test
    public void movingForwardShiftsTheWindowAndDropsThePreviousChapter() {
        BookCacheManager manager = new BookCacheManager(CountingCache.class);
        CountingCache previous = (CountingCache) manager.getCache(PageIndex.PREVIOUS);
        CountingCache current = (CountingCache) manager.getCache(PageIndex.CURRENT);
        CountingCache next = (CountingCache) manager.getCache(PageIndex.NEXT);
        assertSame(current, manager.getCache(PageIndex.CURRENT));

        // Moving forward: next becomes current, current becomes previous, and the old previous
        // object is cleared once and moved to the next slot.
        manager.move(true);
        assertSame(next, manager.getCache(PageIndex.CURRENT));
        assertSame(current, manager.getCache(PageIndex.PREVIOUS));
        assertEquals(1, previous.clears);

        // the freed slot is reused for the new next chapter
        assertSame(previous, manager.getCache(PageIndex.NEXT));
        // Moving back restores current and next to their original objects. The object dropped this
        // time is again the original previous one, now cleared twice.
        manager.move(false);
        assertSame(current, manager.getCache(PageIndex.CURRENT));
        assertSame(next, manager.getCache(PageIndex.NEXT));
        assertEquals(2, previous.clears);
    }
}
