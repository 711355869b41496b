/*
 * Integer IDs for four main pages (0x1000 to 0x1003) and five child pages (0x100 to 0x104).
 */
package com.cyvidor.cjreader.reader.contants;

public class PageID {
    /**
     * Each base equals the first ID of its group, so main equals BOOKSHELF_MAIN and child equals
     * COMPOSITE.
     */
    public static final int main = 0x1000;
    public static final int child = 0x100;

    public static final int BOOKSHELF_MAIN = 0x1000;
    public static final int BOOKSTORE_MAIN = 0x1001;
    public static final int DISCOVER_MAIN = 0x1002;
    public static final int MINE_MAIN = 0x1003;

    public static final int COMPOSITE = 0x100;
    public static final int MONTHLY = 0x101;
    public static final int RANKING = 0x102;
    public static final int CLASSIFY = 0x103;
    public static final int SEARCH = 0x104;
}
