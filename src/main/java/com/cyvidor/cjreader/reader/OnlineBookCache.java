/*
 * Splits a chapter string into pages that fit the reader's visible width and line count, storing
 * each line only as a start offset and length into the chapter text. parse splits on <br>, breaks
 * paragraphs by measured character widths and groups the lines into pages. getLines builds the
 * current page's strings lazily and keeps them until a page move or reparse clears them. reset
 * either reparses at once or defers the work to the next getLines call.
 */
package com.cyvidor.cjreader.reader;

import android.graphics.Paint;

import com.cyvidor.cjreader.model.AppData;
import com.cyvidor.cjreader.model.config.ReadConfig;
import com.cyvidor.cjreader.sdk.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * 章节内容的分页缓存
 */
public class OnlineBookCache extends BookCache

{	//字符之间的间距
	private float SPACING = 0.1f;
	//解析内容
	private String buf;
	//当前页码
	private int curPage = 0;
	//页面列表
	private List<Vector<LinePosition>> mPageList = new ArrayList<Vector<LinePosition>>();
	private ReadConfig mReadConfig = AppData.getConfig().getReadConfig();
	private Vector<String> mLines = new Vector<String>();
	/**
	 * Set by a delayed reset; getLines reparses before returning lines while it is true.
	 */
	private boolean isRest = false;
	
	@Override
	public void reset(boolean delay)
	{
		if(buf != null)
		{
			if(delay)			
				isRest = true;	
			else
			{
				// Taken before parse, which resets curPage to 0, so the reader returns to the page
				// that holds the same character offset. An empty chapter yields no pages, so
				// setPosition skips the lookup.
				int lastPosition = getCurPagePosition();				
				parse(buf);
				setPosition(lastPosition);
				isRest = false;
			}
			
		}
		
	}
	
	@Override
	public Vector<String> getLines()
	{
		if(isRest)
		{
			reset(false);
		}
		if(mLines.size() == 0 && mPageList.size() > 0)
		{		
			Vector<LinePosition> v = mPageList.get(curPage);
			for(LinePosition p:v)
			{				
				// Lines from empty paragraphs have size 0 and come out as empty strings.
				String line = buf.substring(p.begin, p.begin + p.size);
				mLines.add(line);
			}
		}
		return mLines;
	}

	@Override
	public int getPageCount()
	{
		return mPageList.size();
	}

	@Override
	public int getCurPagePosition()
	{
		return mPageList.size() == 0 || curPage > mPageList.size() ? 0 : mPageList.get(curPage).get(0).begin;
	}

	@Override
	public boolean pageUp()
	{
		if (curPage <= 0)
		{
			return false;
		}
		curPage--;
		mLines.clear();
		return true;
	}

	@Override
	public boolean pageDown()
	{
		if (curPage + 1 >= mPageList.size())
		{
			return false;
		}
		curPage++;
		mLines.clear();
		return true;
	}

	@Override
	public void clear()
	{
		if (buf == null) return;
		synchronized(buf)
		{

			mPageList.clear();
			mLines.clear();
			buf = null;
			DebugLog.d("set buf to null");
			curPage = -1;
			
		}
	}

	@Override
	public void pageFirst()
	{		
		curPage = 0;
		mLines.clear();
	}

	@Override
	public void pageEnd()
	{				
		curPage = mPageList.size()>0?(mPageList.size()-1):0;
		mLines.clear();
	}
	

	@Override
	public int getCurPage()
	{
		return curPage;
	}

	@Override
	public void setPosition(int position)
	{
		if(mPageList.size() != 0)
		{
			curPage = calcCurPage(position);
		}
	}
	
	private int calcCurPage(int position)
	{
		// Offsets outside the chapter throw. An offset that falls in no page's span, such as
		// inside a <br> separator at a page boundary, selects page 0.
		if (position < 0 || position >= buf.length())
		{
			throw new RuntimeException("Page Position is out of Index, position:"+position+", size:" + mPageList.size());
		}
		int i = 0;
		for(i = 0; i < mPageList.size(); i++)
		{
		
			Vector<LinePosition> v = mPageList.get(i);		
			LinePosition first = v.get(0);
			LinePosition end = v.get(v.size() - 1);
			if(position >= first.begin && 
			   position < (end.begin + end.size))
			{
				return i;
			}
		}		
		DebugLog.d("this position is error, set curPage to first");
		i = 0;
		return i;
	}

	public class LinePosition
	{
		public int begin;
		public int size;

		private LinePosition(int begin, int size)
		{
			this.begin = begin;
			this.size = size;
		}
	}
	/*
	 * 解析章节内容，该方法需要同步
	 */
	@Override
	public synchronized void parse(String strChapter)
	{	
		if(strChapter == null)
			throw new RuntimeException("strChapter is null");
		buf = strChapter;
		curPage = 0;
		mLines.clear();
		mPageList.clear();
		parseChapter(buf, "<br>");
	}
	
	private void parseChapter(String strChapter, String feed)
	{		
		Vector<LinePosition> page = new Vector<LinePosition>();
		for (int para_pos = 0; para_pos < strChapter.length();)
		{
			int offset;
			String strParagraph;
			int end = strChapter.indexOf(feed, para_pos);
			if (end != -1)
			{
				strParagraph = strChapter.substring(para_pos, end);
				// The separator belongs to no line; e.g. "ab<br><br>c" gives line (0,2), an empty
				// line at 6, and line (10,1).
				offset = end + feed.length();
			}
			else
			{
				strParagraph = strChapter.substring(para_pos);
				offset = strChapter.length();
			}
			//对空行的处理
			if(strParagraph.length() == 0)
			{
				LinePosition line = new LinePosition(para_pos, 0);
				page = addLine2Page(line, page);
			}
			else
			{
				page = parseParagraph(strParagraph, para_pos, page);
			}		
			para_pos = offset;
		}	
		if(page.size() > 0)
			mPageList.add(page);
	}
	
	private Vector<LinePosition> addLine2Page(LinePosition line, Vector<LinePosition> page)
	{
		page.add(line);//将行的内容放至当前的页面上
		// Once the page holds getLineCount lines it is committed and a fresh page is returned, so
		// callers must keep using the returned vector.
		if(page.size() == mReadConfig.getLineCount())
		{			
		    mPageList.add(page);//如果已经一整页，那么就将其添加到pagelist上
			page = new Vector<LinePosition>();
		}
		return page;
	}
	
	private Vector<LinePosition> parseParagraph(String strParagraph, int para_pos, Vector<LinePosition> page)
	{
		float MAX_LINE_WIDTH = mReadConfig.getVisibleWidth();
		Paint paint = mReadConfig.getTextPaint();
		int num = strParagraph.length();
		float[] character_width = new float[1];
		String str;
		int lineWidth = 0;
		int offset = 0;
		for (int i = 0; i < num; i++)
		{
			str = String.valueOf(strParagraph.charAt(i));
			paint.getTextWidths(str, character_width);
			lineWidth += (int)Math.ceil(character_width[0] + SPACING);
			// Character i does not fit, so the line ends before it, after enhancePunctuation has
			// moved the break back. The i-- step and the lineWidth reset make the loop remeasure
			// from the new line start. Example: with 25-unit characters and width 100, character 4
			// overflows; if it is a listed mark, the line keeps characters 0-2 and the next line
			// starts at 3.
			if (lineWidth > MAX_LINE_WIDTH)				
			{				
				i += enhancePunctuation(i, num, strParagraph);
				LinePosition line = new LinePosition(para_pos + offset, i - offset);
				page = addLine2Page(line, page);
				offset = i;
				i--;					
				lineWidth = 0;					
			}
			else 
			{
				if (i == num - 1)
				{
					LinePosition line = new LinePosition(para_pos + offset, i - offset + 1);
					page = addLine2Page(line, page);
					offset = i;
				}
			}
		}				
		return page;
	}
	
	/**
	 * Returns how far to move the break back: 0 for an ordinary character, -1 when the overflowing
	 * character is a listed mark, and -2 when the character before that mark is a mark too.
	 */
	private int enhancePunctuation(int pos, int num, String strParagraph)
	{
		int result = 0;
		if(pos  >= num)
		{
			return result;
		}
		char	c = strParagraph.charAt(pos);	
		//是标点符号,处理两行中有逗号和句号组成在一起的问题
		if(",.:'\"!()-_+/?[]，。！？》〉、；：（）［］｛｝〕．·“”’…".indexOf(c) > -1)
		{	
			//得到前一个字符
			if ((pos - 1) >= num || (pos - 1) < 0)
			{
				return -1;
			}
			
			c = strParagraph.charAt(pos - 1);
			//前一个字符也是相关的标点符号，那么直接可以将两个标点符号移到下一行去打印
			if(",.:'\"!()-_+/?[]，。！？》〉、；：（）［］｛｝〕．·“”’…".indexOf(c) > -1)
			{
				result = -2;
			}
			else//前一个字符不是相关标点符号，那么只要将本标点符号移到下一行去打印
			{
				result = -1;
			}
		}
		return result;
	}	

}
