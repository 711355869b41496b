/*
 * Opens a local text file as a book. onCreate reads the file into one string, and the size
 * listener lays it out as a single chapter in the CURRENT cache of a BookCacheManager. An
 * OnlineBookFactory draws from that cache into two bitmaps for the PageWidget's page-turn
 * animation, and touches turn pages within that one chapter. The back key saves the current
 * position to the database and finishes with an UPDATE_LASTREAD message; if the file cannot be
 * read, the screen finishes at once with OPEN_BOOK_FAILED.
 */
package com.cyvidor.cjreader.ui.bookshelf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.entity.BookItem;
import com.cyvidor.cjreader.model.entity.PageID;
import com.cyvidor.cjreader.reader.BookCache;
import com.cyvidor.cjreader.reader.BookCacheManager;
import com.cyvidor.cjreader.reader.OnlineBookCache;
import com.cyvidor.cjreader.reader.OnlineBookFactory;
import com.cyvidor.cjreader.reader.PageWidget;
import com.cyvidor.cjreader.reader.contants.Contract;
import com.cyvidor.cjreader.reader.utils.FileUtil;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.sdk.view.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a local text book (the shelf's BookItem extra) with the reader's page parts, the whole file
 * as one chapter, from the saved position. Leaving stores the position and returns it to the shelf
 * as UPDATE_LASTREAD; a missing file returns OPEN_BOOK_FAILED.
 */
public class LocalReadingActivity extends BaseActivity {
	private BookItem mBook;
	private PageWidget mPageWidget;
	private BookCacheManager mCacheManager;
	private OnlineBookFactory mBookFactory;
	private final Canvas mCurPageCanvas = new Canvas();
	private final Canvas mNextPageCanvas = new Canvas();
	private Bitmap mCurPageBitmap;
	private Bitmap mNextPageBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The book comes from the intent. Without it, or with an unreadable file, the screen
		// closes before any view is set.
		mBook = (BookItem) getIntent().getSerializableExtra("BookItem");
		String text = mBook == null ? null : readText(mBook.path);
		if (text == null) {
			showToast("找不到该书籍");
			finishWith(Contract.OPEN_BOOK_FAILED, 0, 0);
			return;
		}
		mCacheManager = new BookCacheManager(OnlineBookCache.class);
		mBookFactory = new OnlineBookFactory(mCacheManager);
		mBookFactory.setOnDrawHeaderListener(new OnlineBookFactory.OnDrawHeadListener() {
			@Override
			public String getChapterName() {
				return mBook.name;
			}
		});
		// A final copy so the size listener below can use the text.
		final String bookText = text;

		mPageWidget = new PageWidget(this);
		setContentView(mPageWidget);
		mPageWidget.setOnSizeChangedListener(new PageWidget.OnSizeChangedListener() {
			@Override
			public void onSizeChanged(int w, int h, int oldW, int oldH) {
				mCurPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				mNextPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
				mCurPageCanvas.setBitmap(mCurPageBitmap);
				mNextPageCanvas.setBitmap(mNextPageBitmap);
				AppData.getConfig().getReadConfig().setSize(w, h);
				BookCache cache = mCacheManager.getCache(BookCacheManager.PageIndex.CURRENT);
				// The first size change parses the text and goes to the saved position, clamped
				// into the text: 10000 characters and a saved 12000 give 9999. Later size changes
				// keep the parsed text and only call reset.
				if (cache.getPageCount() == 0) {
					// laid out only now that the page's size is known
					cache.parse(bookText);
					cache.setPosition(Math.max(0, Math.min(mBook.lastPositon, bookText.length() - 1)));
				} else {
					mCacheManager.reset();
				}
				mBookFactory.draw(mCurPageCanvas);
				mPageWidget.setScrolling(false);
				mPageWidget.setBitmaps(mCurPageBitmap, mNextPageBitmap);
			}
		});
		mPageWidget.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onPageTouch(event);
			}
		});
	}

	/** The file's text in its own charset, its lines as the reader's paragraphs; null if unreadable. */
	private static String readText(String path) {
		File file = path == null ? null : new File(path);
		if (file == null || !file.isFile()) {
			return null;
		}
		try {
			// The whole file is read into one array. read may return fewer bytes than asked, so it
			// loops until the array is full or the stream ends.
			byte[] bytes = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int read = 0;
				while (read < bytes.length) {
					int n = in.read(bytes, read, bytes.length - read);
					if (n < 0) break;
					read += n;
				}
			} finally {
				in.close();
			}
			// FileUtil picks the charset, and a leading byte order mark is dropped so it is not
			// shown as text.
			String text = new String(bytes, FileUtil.getFileEncoding(path));
			if (text.startsWith("\uFEFF")) {
				text = text.substring(1);
			}
			// Windows line ends become single newlines first, so each line yields one <br> and not
			// two.
			text = text.replace("\r\n", "\n").replace("\n", "<br>");
			// An empty file counts as unreadable, just like a missing one.
			return text.isEmpty() ? null : text;
		} catch (Exception e) {
			DebugLog.e("read " + path + ": " + e);
			return null;
		}
	}

	/** A touch on the right half turns forward, on the left half back; the ends stay where they are. */
	private boolean onPageTouch(MotionEvent event) {
		if (mCurPageBitmap == null) {
			return true;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mPageWidget.abortAnimation();
			mPageWidget.calcCornerXY(event.getX(), event.getY());
			mBookFactory.draw(mCurPageCanvas);
			// No chapter change happens here: a turn fails only at the first or last page of the
			// file, and a toast tells which end was hit.
			boolean turned = mPageWidget.DragToRight() ? mBookFactory.pageUp() : mBookFactory.pageDown();
			if (!turned) {
				showToast(mPageWidget.DragToRight() ? "已经是第一页了" : "已经是最后一页了");
				mPageWidget.setScrolling(false);
				return true;
			}
			mBookFactory.draw(mNextPageCanvas);
			mPageWidget.setScrolling(true);
			mPageWidget.doInternalTouchDown(event);
			break;
		case MotionEvent.ACTION_MOVE:
			mPageWidget.doInternalTouchMove(event);
			break;
		case MotionEvent.ACTION_UP:
			mPageWidget.doInternalTouchUp(event);
			break;
		}
		return true;
	}

	@Override
	public void onBackPressed() {
		// The start of the page on screen in the file's text is what gets stored and returned.
		int position = mCacheManager.getCache(BookCacheManager.PageIndex.CURRENT).getCurPagePosition();
		AppData.getDB().updateLastReadLocal(mBook.id, position);
		finishWith(Contract.UPDATE_LASTREAD, 0, position);
	}

	/**
	 * The result code goes in what, the chapter in arg1 (0 from both callers, since the file is
	 * one chapter) and the position in arg2. The message is returned under the BOOKSHELF_MAIN
	 * result code.
	 */
	private void finishWith(int what, int chapter, int position) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = chapter;
		msg.arg2 = position;
		Intent intent = new Intent();
		intent.putExtra("message", msg);
		setResult(PageID.BOOKSHELF_MAIN, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Bitmaps exist only after a size change, and both are set together.
		if (mCurPageBitmap != null) {
			mCurPageBitmap.recycle();
			mNextPageBitmap.recycle();
		}
	}
}
