package com.cyvidor.cjreader.model.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.reader.PageWidget;

/**
 * The reader's settings, kept across starts, and the page layout figures derived from them and the
 * page size: a page holds getLineCount lines of getVisibleWidth pixels between the margins. The top
 * and bottom margins hold the chapter name and the page footer.
 */
public class ReadConfig
{
	public static final int MIN_TEXT_SIZE = 20;
	public static final int MAX_TEXT_SIZE = 80;
	private static final int MARGIN_HEIGHT = 60;
	private static final int[] BACK_COLORS = { R.color.read_bg1, R.color.read_bg2, R.color.read_bg3, R.color.read_bg4 };

	private final Context mContext;
	private final SharedPreferences mPrefs;
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mWidth;
	private int mHeight;
	private float mBatteryPercent;

	ReadConfig(Context context)
	{
		mContext = context;
		mPrefs = context.getSharedPreferences("read_config", Context.MODE_PRIVATE);
		// the screen's size until the reader's page reports its own
		mWidth = context.getResources().getDisplayMetrics().widthPixels;
		mHeight = context.getResources().getDisplayMetrics().heightPixels;
		updatePaint();
	}

	private void updatePaint()
	{
		mTextPaint.setTextSize(getTextSize());
		mTextPaint.setColor(isNight() ? mContext.getResources().getColor(R.color.read_text_night) : Color.BLACK);
	}

	public void setSize(int width, int height)
	{
		mWidth = width;
		mHeight = height;
	}

	public float getBatteryPercent()
	{
		return mBatteryPercent;
	}

	public void setBatteryPercent(float percent)
	{
		mBatteryPercent = percent;
	}

	public boolean isPortrait()
	{
		return mPrefs.getBoolean("portrait", true);
	}

	public void setPortrait(boolean portrait)
	{
		mPrefs.edit().putBoolean("portrait", portrait).apply();
	}

	public boolean isSysBrightness()
	{
		return mPrefs.getBoolean("sysBrightness", true);
	}

	public void setSysBrightness(boolean sys)
	{
		mPrefs.edit().putBoolean("sysBrightness", sys).apply();
	}

	/** 0..255 */
	public int getReadBrightness()
	{
		return mPrefs.getInt("readBrightness", 128);
	}

	public void setReadBrightness(int brightness)
	{
		mPrefs.edit().putInt("readBrightness", Math.max(0, Math.min(255, brightness))).apply();
	}

	public boolean isNight()
	{
		return mPrefs.getBoolean("night", false);
	}

	public void setNight(boolean night)
	{
		mPrefs.edit().putBoolean("night", night).apply();
		updatePaint();
	}

	public int getTextSize()
	{
		return mPrefs.getInt("textSize", 40);
	}

	/** false, and nothing changes, when the size is outside MIN_TEXT_SIZE..MAX_TEXT_SIZE */
	public boolean setTextSize(int size)
	{
		if (size < MIN_TEXT_SIZE || size > MAX_TEXT_SIZE)
		{
			return false;
		}
		mPrefs.edit().putInt("textSize", size).apply();
		updatePaint();
		return true;
	}

	public int getBackColorIndex()
	{
		return mPrefs.getInt("backColorIndex", 0);
	}

	public void setBackColorIndex(int index)
	{
		mPrefs.edit().putInt("backColorIndex", index).apply();
	}

	public PageWidget.Mode getScrollMode()
	{
		int index = mPrefs.getInt("scrollMode", PageWidget.Mode.Curl.index);
		for (PageWidget.Mode mode : PageWidget.Mode.values())
		{
			if (mode.index == index)
			{
				return mode;
			}
		}
		return PageWidget.Mode.Curl;
	}

	public void setScrollMode(PageWidget.Mode mode)
	{
		mPrefs.edit().putInt("scrollMode", mode.index).apply();
	}

	/** the left and right margin, in pixels (0..100) */
	public float getMarginWidth()
	{
		return mPrefs.getInt("marginWidth", 30);
	}

	public void setMarginWidth(int width)
	{
		mPrefs.edit().putInt("marginWidth", width).apply();
	}

	/** pixels between lines (0..32) */
	public int getLineSpacing()
	{
		return mPrefs.getInt("lineSpacing", 12);
	}

	public void setLineSpacing(int spacing)
	{
		mPrefs.edit().putInt("lineSpacing", spacing).apply();
	}

	/** The page is a plain colour: no background image. */
	public Bitmap getBitmapBackground()
	{
		return null;
	}

	public int getBackColor()
	{
		return isNight() ? Color.rgb(0x1c, 0x1c, 0x1c) : mContext.getResources().getColor(BACK_COLORS[getBackColorIndex()]);
	}

	public int getMarginHeight()
	{
		return MARGIN_HEIGHT;
	}

	public int getTextHeight()
	{
		return getTextSize();
	}

	public Paint getTextPaint()
	{
		return mTextPaint;
	}

	public float getVisibleWidth()
	{
		return mWidth - 2 * getMarginWidth();
	}

	/** the lines that fit between the top and bottom margins, at least one */
	public int getLineCount()
	{
		return Math.max(1, (mHeight - 2 * getMarginHeight()) / (getTextHeight() + getLineSpacing()));
	}
}
