/*
 * Hosts the reading screen on a PageWidget, with a BookCacheManager holding previous, current and
 * next chapter caches. An OnlineBookFactory draws pages from those caches into two off-screen
 * bitmaps, and the widget animates between them. The subclass supplies the chapter list, the index
 * and the text: turnOn, turnBack and prefetch call getContent, and the subclass answers with
 * refreshNewChapter, which parses the text into the cache the action names. Nothing is drawn until
 * onSizeChanged has created the bitmaps. A centre tap or the menu key opens the action popup, and
 * turning past the last chapter opens the end popup.
 */
package com.cyvidor.cjreader.ui.book;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.ReadConfig;
import com.cyvidor.cjreader.reader.BookCache;
import com.cyvidor.cjreader.reader.BookCacheManager;
import com.cyvidor.cjreader.reader.OnlineBookCache;
import com.cyvidor.cjreader.reader.OnlineBookFactory;
import com.cyvidor.cjreader.reader.PageWidget;
import com.cyvidor.cjreader.reader.beans.ChapterBean;
import com.cyvidor.cjreader.reader.enums.ChapterAction;
import com.cyvidor.cjreader.sdk.view.BaseActivity;

import java.util.List;

/**
 * The newer reader's screen: the page view with the older reader's page parts (three chapter
 * caches, the page factory, the page widget), page and chapter turning, the action menu (contents,
 * bookmark, chapter progress, tips) and the end-of-book view. A subclass
 * supplies the book: it loads chapters (getContent) and hands their text back to refreshNewChapter.
 */
public abstract class ReadActivity extends BaseActivity {
    /**
     * Widget, cache manager and factory are created together in onCreate and kept for the screen's
     * life; the factory draws from the caches the manager holds.
     */
    private PageWidget mPageWidget;
    private BookCacheManager mCacheManager;
    private OnlineBookFactory mBookFactory;
    private ReadConfig mReadConfig;
    /**
     * Both canvases are reused across size changes, and only their bitmaps are replaced. The
     * current canvas gets the page shown, the next canvas the page being turned to.
     */
    private final Canvas mCurPageCanvas = new Canvas();
    private final Canvas mNextPageCanvas = new Canvas();
    private Bitmap mCurPageBitmap;
    private Bitmap mNextPageBitmap;
    private PopupWindow mActionWindow;
    private FrameLayout mActionFrame;
    private PopupWindow mEndWindow;
    /**
     * mDownX and mDownY record the press. mTap is true when the press began in the menu area, and
     * then the rest of that gesture is kept away from the page widget.
     */
    private float mDownX;
    private float mDownY;
    private boolean mTap;

    protected abstract void getContent(int chapterIndex, ChapterAction action);

    protected abstract String getBookName();

    protected abstract int getPagePos();

    protected abstract int getChapterIndex();

    protected abstract void setChapterIndex(int chapterIndex);

    protected abstract List<ChapterBean> getChapterBeans();

    protected abstract void goChaptersActivity();

    protected abstract void goBack();

    protected abstract View getEndView();

    protected abstract void addBookMark();

    /** tips the author this many coins, with an optional review */
    protected abstract void doDs(int amount, String review);

    /** the chapter progress panel of the menu */
    protected abstract View progressJump();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, which happens later in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        mReadConfig = AppData.getConfig().getReadConfig();
        // Orientation is fixed once, from the reading settings.
        setRequestedOrientation(mReadConfig.isPortrait() ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mCacheManager = new BookCacheManager(OnlineBookCache.class);
        mBookFactory = new OnlineBookFactory(mCacheManager);
        mBookFactory.setOnDrawHeaderListener(new OnlineBookFactory.OnDrawHeadListener() {
            @Override
            public String getChapterName() {
                List<ChapterBean> chapters = getChapterBeans();
                int index = getChapterIndex();
                // Falls back to an empty name while the list is missing or the index is out of
                // range, so drawing the header never fails on a chapter that is not there.
                return chapters != null && index >= 0 && index < chapters.size() ? chapters.get(index).getChapterName() : "";
            }
        });
        mPageWidget = new PageWidget(this);
        setContentView(mPageWidget);
        // Pages depend on the widget size, so drawing starts here: new bitmaps of the new size,
        // the size given to the read config before mCacheManager.reset, then the first draw of the
        // current page.
        mPageWidget.setOnSizeChangedListener(new PageWidget.OnSizeChangedListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldW, int oldH) {
                // Old bitmaps are recycled on a resize. Both are always created together in this
                // method, so checking one of them is enough.
                if (mCurPageBitmap != null) {
                    mCurPageBitmap.recycle();
                    mNextPageBitmap.recycle();
                }
                mCurPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                mNextPageBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                mCurPageCanvas.setBitmap(mCurPageBitmap);
                mNextPageCanvas.setBitmap(mNextPageBitmap);
                mReadConfig.setSize(w, h);
                mCacheManager.reset();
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

    public View getPageWidget() {
        return mPageWidget;
    }

    /** where the current page starts in its chapter's text */
    public int getLatestPagePosition() {
        // Reads the CURRENT cache, so while a chapter load is pending it still reports the page
        // last shown.
        return mCacheManager.getCache(BookCacheManager.PageIndex.CURRENT).getCurPagePosition();
    }

    /**
     * Puts a loaded chapter where the action wants it: the book's first chapter at the saved page
     * (INIT), a chapter jumped to (JUMP), the chapter turned into (DOWN, UP) or a neighbour kept ready
     * (CACHE_NEXT, CACHE_PREV), and redraws the page.
     */
    protected void refreshNewChapter(int index, String content, ChapterAction action) {
        // Empty text becomes a single space, so the cache always has something to parse and the
        // clamp below stays non-negative. A length of 1 gives min(pos, 0) = 0.
        if (content == null || content.isEmpty()) {
            content = " ";
        }
        switch (action) {
            case INIT:
            case JUMP: {
                // A jump clears all three caches, because the old chapter's neighbours no longer
                // fit; both new neighbours are then requested.
                mCacheManager.clear();
                BookCache cache = mCacheManager.getCache(BookCacheManager.PageIndex.CURRENT);
                cache.parse(content);
                if (action == ChapterAction.INIT) {
                    // The saved position is clamped into the text. With 5000 characters a saved
                    // 7000 becomes 4999, and a negative value becomes 0.
                    cache.setPosition(Math.max(0, Math.min(getPagePos(), content.length() - 1)));
                } else {
                    cache.pageFirst();
                }
                setChapterIndex(index);
                // prefetch drops indexes outside the list, so at the first or last chapter only
                // one of these two calls fetches anything.
                prefetch(index + 1, ChapterAction.CACHE_NEXT);
                prefetch(index - 1, ChapterAction.CACHE_PREV);
                break;
            }
            case DOWN: {
                BookCache cache = mCacheManager.getCache(BookCacheManager.PageIndex.NEXT);
                cache.parse(content);
                cache.pageFirst();
                // move(true) shifts the caches forward so the parsed chapter is shown. Only the
                // chapter after it is prefetched here.
                mCacheManager.move(true);
                setChapterIndex(index);
                prefetch(index + 1, ChapterAction.CACHE_NEXT);
                break;
            }
            case UP: {
                BookCache cache = mCacheManager.getCache(BookCacheManager.PageIndex.PREVIOUS);
                cache.parse(content);
                // A chapter reached by turning backwards opens on its last page.
                cache.pageEnd();
                mCacheManager.move(false);
                setChapterIndex(index);
                prefetch(index - 1, ChapterAction.CACHE_PREV);
                break;
            }
            case CACHE_NEXT:
                // A prefetch that arrives after the reader has moved on is dropped; it is kept
                // only while it is still a neighbour of the current chapter. Index 6 is kept while
                // chapter 5 is current, but ignored after a jump to chapter 9.
                if (index == getChapterIndex() + 1) {
                    BookCache cache = mCacheManager.getCache(BookCacheManager.PageIndex.NEXT);
                    cache.parse(content);
                    cache.pageFirst();
                }
                // Caching leaves the visible page unchanged, so it returns without redrawing.
                return;
            case CACHE_PREV:
                if (index == getChapterIndex() - 1) {
                    BookCache cache = mCacheManager.getCache(BookCacheManager.PageIndex.PREVIOUS);
                    cache.parse(content);
                    cache.pageEnd();
                }
                return;
        }
        redraw();
    }

    /**
     * Skips indexes outside the chapter list, so callers can pass index + 1 or index - 1 at either
     * end. Nothing is fetched while the list is null.
     */
    private void prefetch(int index, ChapterAction action) {
        List<ChapterBean> chapters = getChapterBeans();
        if (chapters != null && index >= 0 && index < chapters.size()) {
            getContent(index, action);
        }
    }

    /**
     * Before the first size change there is no bitmap, so only an invalidate is posted;
     * onSizeChanged draws the page later.
     */
    private void redraw() {
        if (mCurPageBitmap != null) {
            mBookFactory.draw(mCurPageCanvas);
            mPageWidget.setScrolling(false);
        }
        mPageWidget.postInvalidate();
    }

    private boolean isInMenuArea(float x, float y) {
        int w = mPageWidget.getWidth();
        int h = mPageWidget.getHeight();
        // The middle ninth of the widget. On 900x1500 that is x between 300 and 600 and y between
        // 500 and 1000.
        return x > w / 3f && x < w * 2 / 3f && y > h / 3f && y < h * 2 / 3f;
    }

    /** A tap in the middle opens the menu; elsewhere the page turns: back on the left half, on otherwise. */
    private boolean onPageTouch(MotionEvent event) {
        // Until the bitmaps and the chapter list exist, touches are consumed and ignored.
        if (mCurPageBitmap == null || getChapterBeans() == null) {
            return true;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                // A press in the menu area stays apart from page turning for the whole gesture.
                // The menu opens only if the release is in the same area.
                mTap = isInMenuArea(mDownX, mDownY);
                if (mTap) {
                    return true;
                }
                mPageWidget.abortAnimation();
                mPageWidget.calcCornerXY(event.getX(), event.getY());
                // The current page is drawn before the turn moves the factory's position. The page
                // turned to then goes into the next canvas, which gives the widget both faces of
                // the animation.
                mBookFactory.draw(mCurPageCanvas);
                // The widget picks the direction from the press corner. When no page is ready
                // (start of book, end of book or a chapter still loading), scrolling is turned off
                // and no animation starts.
                if (!(mPageWidget.DragToRight() ? turnBack() : turnOn())) {
                    mPageWidget.setScrolling(false);
                    return true;
                }
                mBookFactory.draw(mNextPageCanvas);
                mPageWidget.setScrolling(true);
                mPageWidget.doInternalTouchDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mTap) {
                    mPageWidget.doInternalTouchMove(event);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mTap) {
                    if (isInMenuArea(event.getX(), event.getY())) {
                        showReadActionWindow();
                    }
                    return true;
                }
                mPageWidget.doInternalTouchUp(event);
                break;
        }
        return true;
    }

    /** The next page, or the next chapter; false when none is ready to show yet. */
    private boolean turnOn() {
        // pageDown first tries within the current chapter; the next chapter is only needed at its
        // end.
        if (mBookFactory.pageDown()) {
            return true;
        }
        int index = getChapterIndex();
        // At the last chapter the end view is shown instead of a turn.
        if (index + 1 >= getChapterBeans().size()) {
            showEndWindow();
            return false;
        }
        BookCache next = mCacheManager.getCache(BookCacheManager.PageIndex.NEXT);
        // A next chapter already cached is shown at once, and the one after it is prefetched at
        // index + 2 from the old current.
        if (next.getPageCount() > 0) {
            next.pageFirst();
            mCacheManager.move(true);
            setChapterIndex(index + 1);
            prefetch(index + 2, ChapterAction.CACHE_NEXT);
            return true;
        }
        // The turn reports false while the next chapter loads; refreshNewChapter with DOWN moves
        // to it and redraws once the text arrives.
        getContent(index + 1, ChapterAction.DOWN);
        return false;
    }

    private boolean turnBack() {
        if (mBookFactory.pageUp()) {
            return true;
        }
        int index = getChapterIndex();
        // At the first chapter's first page only a short toast is shown.
        if (index == 0) {
            showToast("已经是第一页了", Toast.LENGTH_SHORT);
            return false;
        }
        BookCache prev = mCacheManager.getCache(BookCacheManager.PageIndex.PREVIOUS);
        // Mirrors turnOn backwards: a cached previous chapter opens on its last page, otherwise it
        // is requested with UP and this turn reports false.
        if (prev.getPageCount() > 0) {
            prev.pageEnd();
            mCacheManager.move(false);
            setChapterIndex(index - 1);
            prefetch(index - 2, ChapterAction.CACHE_PREV);
            return true;
        }
        getContent(index - 1, ChapterAction.UP);
        return false;
    }

    private void showReadActionWindow() {
        // The popup is built once and reused; later calls only clear the panel frame and show it
        // again.
        if (mActionWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.read_action_new, null);
            // A tap on the popup's background, outside any button, closes it.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideReadActionWindow();
                }
            });
            mActionFrame = (FrameLayout) view.findViewById(R.id.pop_frame);
            view.findViewById(R.id.read_go_back_ib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideReadActionWindow();
                    goBack();
                }
            });
            view.findViewById(R.id.read_contents_ib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideReadActionWindow();
                    goChaptersActivity();
                }
            });
            view.findViewById(R.id.read_bookmark_ib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideReadActionWindow();
                    addBookMark();
                }
            });
            view.findViewById(R.id.read_largess_ib).setVisibility(View.VISIBLE);
            view.findViewById(R.id.read_largess_ib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    hideReadActionWindow();
                    showLargessDialog();
                }
            });
            view.findViewById(R.id.read_progress_ib).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The subclass builds the progress panel on each tap, and it replaces whatever
                    // the frame held.
                    showInFrame(progressJump());
                }
            });
            // the display settings are the older reader's
            view.findViewById(R.id.read_font_ib).setVisibility(View.GONE);
            view.findViewById(R.id.read_night_ib).setVisibility(View.GONE);
            view.findViewById(R.id.read_portrait_ib).setVisibility(View.GONE);
            view.findViewById(R.id.read_bright_ib).setVisibility(View.GONE);
            view.findViewById(R.id.read_bg_ib).setVisibility(View.GONE);
            view.findViewById(R.id.read_more_ib).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.read_title_tv)).setText(getBookName());
            mActionWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mActionWindow.setFocusable(true);
            mActionWindow.setOutsideTouchable(true);
            mActionWindow.setBackgroundDrawable(new BitmapDrawable());
        }
        // Each opening starts with the panel frame empty and hidden, until a button such as
        // progress fills it.
        mActionFrame.removeAllViews();
        mActionFrame.setVisibility(View.INVISIBLE);
        mActionWindow.showAtLocation(mPageWidget, Gravity.FILL, 0, 0);
    }

    /**
     * Clears the frame first, so only one panel is ever in it.
     */
    private void showInFrame(View view) {
        mActionFrame.removeAllViews();
        mActionFrame.addView(view);
        mActionFrame.setVisibility(View.VISIBLE);
    }

    /** Choose an amount (R.array.largess_count) and, if wished, a word for the author. */
    private void showLargessDialog() {
        final String[] amounts = getResources().getStringArray(R.array.largess_count);
        // A one-element array lets the anonymous listener update the choice. It starts at 0 to
        // match the preselected first item.
        final int[] chosen = {0};
        final EditText review = new EditText(this);
        review.setHint(R.string.largess_remind);
        new AlertDialog.Builder(this)
                .setTitle(R.string.largess_count_title)
                .setSingleChoiceItems(amounts, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        chosen[0] = which;
                    }
                })
                .setView(review)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.largess_OK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen entry is parsed as a number, so the array's entries must be
                        // integers. The review is trimmed and may be empty.
                        doDs(Integer.parseInt(amounts[chosen[0]]), review.getText().toString().trim());
                    }
                }).show();
    }

    protected void hideReadActionWindow() {
        if (mActionWindow != null && mActionWindow.isShowing()) {
            mActionWindow.dismiss();
        }
    }

    private void showEndWindow() {
        if (mEndWindow == null) {
            // The end view is fetched on first use; the same popup is then shown each time a turn
            // goes past the last chapter.
            mEndWindow = new PopupWindow(getEndView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mEndWindow.setFocusable(true);
            mEndWindow.setTouchable(true);
        }
        mEndWindow.showAtLocation(mPageWidget, Gravity.NO_GRAVITY, 0, 0);
    }

    protected void hideEndWindow() {
        if (mEndWindow != null && mEndWindow.isShowing()) {
            mEndWindow.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The menu key opens the same action popup as a centre tap, and is consumed.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            showReadActionWindow();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
