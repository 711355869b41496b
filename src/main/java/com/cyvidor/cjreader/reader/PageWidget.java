package com.cyvidor.cjreader.reader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import com.cyvidor.cjreader.model.AppData;

/**
 * The reader's page view. It shows the current page's bitmap and, while a turn is under way, the
 * current and the next page as the finger drags them, in the mode the reader chose: Curl (the page
 * is folded back from the finger), Shift (the page slides) or None (it switches when the finger
 * lifts). A lifted finger always completes the turn.
 */
public class PageWidget extends View {

	public enum Mode {
		Curl(0), Shift(1), None(2);
		public int index;

		Mode(int index) {
			this.index = index;
		}
	}

	public interface OnSizeChangedListener {
		void onSizeChanged(int w, int h, int oldW, int oldH);
	}

	private static final int ANIMATION_MS = 400;
	private static final int SHADOW_WIDTH = 30;

	private Bitmap mCurPageBitmap;
	private Bitmap mNextPageBitmap;
	private int mWidth;
	private int mHeight;
	private float mCornerX;
	private float mDownX;
	private float mTouchX;
	private boolean mScrolling;
	private boolean mShowNext;
	private final Scroller mScroller;
	private final Paint mShadowPaint = new Paint();
	private OnSizeChangedListener mOnSizeChangedListener;

	public PageWidget(Context context) {
		super(context);
		mScroller = new Scroller(context);
	}

	public void setOnSizeChangedListener(OnSizeChangedListener listener) {
		mOnSizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mWidth = w;
		mHeight = h;
		if (mOnSizeChangedListener != null) {
			mOnSizeChangedListener.onSizeChanged(w, h, oldw, oldh);
		}
	}

	public void setBitmaps(Bitmap cur, Bitmap next) {
		mCurPageBitmap = cur;
		mNextPageBitmap = next;
		invalidate();
	}

	/** The corner the turn starts from: the nearer of the view's left and right edges (y is not used). */
	public void calcCornerXY(float x, float y) {
		mCornerX = x <= mWidth / 2f ? 0 : mWidth;
	}

	/** true when the finger went down on the left half: the turn goes back a page. */
	public boolean DragToRight() {
		return mCornerX <= 0;
	}

	public void setScrolling(boolean scrolling) {
		mScrolling = scrolling;
		mShowNext = false;
		invalidate();
	}

	public void abortAnimation() {
		if (!mScroller.isFinished()) {
			mScroller.forceFinished(true);
			mScrolling = false;
			mShowNext = false;
		}
	}

	public void doInternalTouchDown(MotionEvent event) {
		mDownX = event.getX();
		mTouchX = event.getX();
		invalidate();
	}

	public void doInternalTouchMove(MotionEvent event) {
		mTouchX = event.getX();
		invalidate();
	}

	public void doInternalTouchUp(MotionEvent event) {
		mTouchX = event.getX();
		if (!mScrolling) {
			return;
		}
		Mode mode = AppData.getConfig().getReadConfig().getScrollMode();
		// forward turns move the page off to the left, backward turns bring the page in from it
		int target = DragToRight() ? mWidth : -mWidth;
		int start = (int) (mode == Mode.Shift ? mTouchX - mDownX : mTouchX);
		if (mode == Mode.None) {
			finishTurn();
			return;
		}
		mScroller.startScroll(start, 0, target - start, 0, ANIMATION_MS);
		invalidate();
	}

	private void finishTurn() {
		mScrolling = false;
		mShowNext = true;
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			Mode mode = AppData.getConfig().getReadConfig().getScrollMode();
			mTouchX = mode == Mode.Shift ? mDownX + mScroller.getCurrX() : mScroller.getCurrX();
			if (mScroller.isFinished()) {
				finishTurn();
			} else {
				postInvalidate();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mCurPageBitmap == null) {
			return;
		}
		if (!mScrolling) {
			canvas.drawBitmap(mShowNext ? mNextPageBitmap : mCurPageBitmap, 0, 0, null);
			return;
		}
		Mode mode = AppData.getConfig().getReadConfig().getScrollMode();
		boolean back = DragToRight();
		// the page that lies under, and the one that moves over it
		Bitmap under = back ? mCurPageBitmap : mNextPageBitmap;
		Bitmap over = back ? mNextPageBitmap : mCurPageBitmap;
		switch (mode) {
			case Shift: {
				float dx = mTouchX - mDownX;
				float left = back ? dx - mWidth : Math.min(0, dx);
				canvas.drawBitmap(under, 0, 0, null);
				canvas.drawBitmap(over, left, 0, null);
				break;
			}
			case Curl: {
				float edge = Math.max(0, Math.min(mWidth, mTouchX));
				canvas.drawBitmap(under, 0, 0, null);
				canvas.save();
				canvas.clipRect(0, 0, edge, mHeight);
				canvas.drawBitmap(over, 0, 0, null);
				canvas.restore();
				mShadowPaint.setShader(new LinearGradient(edge, 0, edge + SHADOW_WIDTH, 0,
						0x66000000, 0x00000000, Shader.TileMode.CLAMP));
				canvas.drawRect(edge, 0, edge + SHADOW_WIDTH, mHeight, mShadowPaint);
				break;
			}
			default:
				canvas.drawBitmap(mCurPageBitmap, 0, 0, null);
				break;
		}
	}
}
