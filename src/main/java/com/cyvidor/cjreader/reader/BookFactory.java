/*
 * Draws the current page onto an Android canvas. It paints the background bitmap or colour, then
 * lays out each line from the CURRENT cache character by character, widening the gaps so that
 * ordinary lines fill the visible width while paragraph-ending lines keep the base spacing.
 * Finally it lets a subclass draw the header and footer, and paging is delegated to the CURRENT
 * cache.
 */
package com.cyvidor.cjreader.reader;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.ReadConfig;
import com.cyvidor.cjreader.sdk.util.DebugLog;

import java.util.Vector;

public abstract class BookFactory
{	
	private float SPACING = 0.3f;//间隔
	protected ReadConfig mReadConfig;
	protected BookCacheManager mBookCacheManager;

	public BookFactory(BookCacheManager bookCacheManager)
	{		
		mBookCacheManager = bookCacheManager;
		init();
	}

	public void setCache(BookCacheManager bookCacheManager)
	{
		mBookCacheManager = bookCacheManager;
	}
	private void init()
	{
		mReadConfig = AppData.getConfig().getReadConfig();
	}

	
	/**
	 * 书籍向上翻页
	 * @return
	 */
	public boolean pageUp()
	{
		return mBookCacheManager.getCache(BookCacheManager.PageIndex.CURRENT)
				.pageUp();
	}

	/**
	 * 书籍向下翻页
	 * @return
	 */
	public boolean pageDown()
	{
		return mBookCacheManager.getCache(BookCacheManager.PageIndex.CURRENT)
				.pageDown();
	}
	
	/**
	 * 绘制当前页
	 * @param canvas
	 */
	public void draw(Canvas canvas)
	{		
		// 绘制字
		Vector<String> lines = mBookCacheManager.getCache(
				BookCacheManager.PageIndex.CURRENT).getLines();
		
		if (lines == null)
		{
			throw new RuntimeException("book draw text is null");
		}
		Bitmap bg = mReadConfig.getBitmapBackground();
		if (bg == null)
		{
			canvas.drawColor(mReadConfig.getBackColor());
		}
		else
		{
			canvas.drawBitmap(bg, 0, 0, null);
		}
		float x = mReadConfig.getMarginWidth();
		// Each line advances y by textHeight + lineSpacing and is drawn at y - lineSpacing; e.g.
		// margin 20, spacing 5 and text height 30 put the first baseline at 20+5+35-5 = 55.
		float y = mReadConfig.getMarginHeight() + mReadConfig.getLineSpacing();
		int num = lines.size();
		String strLine;
		boolean isEndLine = false;
		
		for (int i = 0; i < num; i++)
		{
			y += (mReadConfig.getTextHeight() + mReadConfig.getLineSpacing());
			strLine = lines.get(i).trim();
			// A page's last line counts as a paragraph end only if it ends in one of the listed
			// closing marks; any other line ends a paragraph when the following line is an empty
			// string, such as the empty lines OnlineBookCache produces for consecutive <br>
			// separators.
			if (i == num - 1)
			{
				int word_count = strLine.length();
				if (word_count > 0)
				{
					char end_punc = strLine.charAt(word_count - 1);
					if (".'\"!()[]。！？》〉（）［］｛｝〕．·“”’…".indexOf(end_punc) > -1)
					{
						isEndLine = true;
					}
				}
			}
			else
			{
				if (i + 1 < num && lines.get(i + 1).equals(""))
				{
					isEndLine = true;
				}
			}
			drawLine(canvas, mReadConfig.getTextPaint(), strLine, x, y - mReadConfig.getLineSpacing(), isEndLine);
			isEndLine  = false;
		}
		drawHead(canvas);
		drawFoot(canvas);
	}

	protected abstract void drawHead(Canvas canvas);	
	protected abstract void drawFoot(Canvas canvas);
	private void drawLine(Canvas canvas, Paint paint, String strLine, float x, float y, boolean isEndLine)
	{
		float MAX_LINE_WIDTH = mReadConfig.getVisibleWidth();
		int word_num = strLine.length();

		//计算每行的实际宽度
		float[] character_width = new float[1];
		int actualWidth = 0;
		for (int i = 0; i < word_num; i++)
		{
			char c = strLine.charAt(i);
			paint.getTextWidths(String.valueOf(c), character_width);
			int cw = (int) Math.ceil(character_width[0] + SPACING);
			actualWidth += cw;
		}
		//计算字间距
		float spacing = SPACING;
		if(isEndLine == false)
		{
			// Example: visible width 300 and ten characters 27 wide give ceil(27.3)=28 each, 280
			// in all; the 20 left over adds 2 per character, so each glyph advances 29.3.
			spacing += calcSpacingDelta(actualWidth, MAX_LINE_WIDTH, word_num);
		}
		DebugLog.d("--spacing--: " + spacing);
		if (spacing > SPACING)
		{
			DebugLog.d("--extend--: " + strLine);
		}
		//绘制每行的内容
		float w = 0.0F;
		for (int i = 0; i < word_num; i++)
		{
			char c = strLine.charAt(i);
			paint.getTextWidths(String.valueOf(c), character_width);
			canvas.drawText(String.valueOf(c), x + w, y, paint);
			w += character_width[0] + spacing;
		}		
	}
	
	private float calcSpacingDelta(float actualWidth, float maxWidth, int num)
	{
		float spacing = 0.0f;	
		DebugLog.d(String.format("actualWidth:%s, maxWidth:%s, num:%s", actualWidth, maxWidth, num));
		float extendWidth = maxWidth - actualWidth;		
		// Lines already as wide as the visible width or wider keep the base spacing instead of
		// being squeezed.
		if(extendWidth <= 0)
		{
			return 0.0f;
		}
		
		spacing = extendWidth / num;
		
		return spacing;
	}
}
