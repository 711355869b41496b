/*
 * Adds a small grey info line in each margin to BookFactory's page drawing. The header asks a
 * listener for the chapter name. The footer shows the battery level at the left and the CURRENT
 * cache's page position at the right.
 */
package com.cyvidor.cjreader.reader;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * Draws an online book's page: the text (BookFactory), the chapter name at the top and, at the
 * bottom, the battery level and the page within the chapter.
 */
public class OnlineBookFactory extends BookFactory
{
	public interface OnDrawHeadListener
	{
		String getChapterName();
	}

	private final Paint mInfoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Optional; without it, or when it returns null, the header draws an empty string.
	 */
	private OnDrawHeadListener mOnDrawHeadListener;

	public OnlineBookFactory(BookCacheManager bookCacheManager)
	{
		super(bookCacheManager);
		mInfoPaint.setTextSize(22);
		mInfoPaint.setColor(0xff888888);
	}

	public void setOnDrawHeaderListener(OnDrawHeadListener listener)
	{
		mOnDrawHeadListener = listener;
	}

	@Override
	protected void drawHead(Canvas canvas)
	{
		String name = mOnDrawHeadListener == null ? "" : mOnDrawHeadListener.getChapterName();
		// The baseline sits 8 px below the middle of the top margin; with the 60 px margin that is
		// y = 38.
		canvas.drawText(name == null ? "" : name, mReadConfig.getMarginWidth(), mReadConfig.getMarginHeight() / 2f + 8, mInfoPaint);
	}

	@Override
	protected void drawFoot(Canvas canvas)
	{
		BookCache cache = mBookCacheManager.getCache(BookCacheManager.PageIndex.CURRENT);
		float y = canvas.getHeight() - mReadConfig.getMarginHeight() / 2f + 8;
		// The battery fraction is scaled and truncated, so 0.876 shows as 87%.
		canvas.drawText((int) (mReadConfig.getBatteryPercent() * 100) + "%", mReadConfig.getMarginWidth(), y, mInfoPaint);
		// With no pages counted yet, no page number is drawn, so "1/0" never appears.
		if (cache.getPageCount() > 0)
		{
			// The cache counts pages from zero, so index 2 of 10 shows as 3/10. The text is
			// right-aligned by subtracting its measured width.
			String page = (cache.getCurPage() + 1) + "/" + cache.getPageCount();
			canvas.drawText(page, canvas.getWidth() - mReadConfig.getMarginWidth() - mInfoPaint.measureText(page), y, mInfoPaint);
		}
	}
}
