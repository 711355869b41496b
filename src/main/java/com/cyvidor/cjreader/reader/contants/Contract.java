/*
 * Shared integer codes for adding to the bookshelf, a failed open and a last-read update.
 */
package com.cyvidor.cjreader.reader.contants;

public  class Contract {
    public final static int ADD_TO_BOOKSHELF = 0x20005;
    public final static int OPEN_BOOK_FAILED  = 0x20006;
    public final static int UPDATE_LASTREAD = 0x20007;
}
