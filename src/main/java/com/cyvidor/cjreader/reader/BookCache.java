package com.cyvidor.cjreader.reader;

import java.util.Vector;

/**
 * Page state for one chapter. BookCacheManager calls reset(false) on the current page and
 * reset(true) on the others.
 */
public abstract class BookCache
{
	/**
	 * 直接跳转到第一页
	 */
	public abstract void pageFirst();
	
	/**
	 * 直接跳转到最后一页
	 */
	public abstract void pageEnd();
	
	/**
	 * 文件解析
	 * @param strChapter 文件当前章节的内容
	 */
	public abstract void parse(String strChapter);
	
	/**
	 * 显示当前页的内容
	 * @return
	 */
	public abstract Vector<String> getLines();
	
	/**
	 * 获取当前章节页的数目
	 * @return
	 */
	public abstract int getPageCount();
	
	/**
	 * 获取当前页码
	 * @return
	 */
	public abstract int getCurPage();
	
	/**
	 * 获取当前页的开始位置
	 * @return
	 */
	public abstract int getCurPagePosition();
	
	/**
	 * 向上翻页
	 * @return
	 */
	public abstract boolean pageUp();
	
	/**
	 * 向下翻页
	 * @return
	 */
	public abstract boolean pageDown();
	
	/**
	 * 清除
	 */
	public abstract void clear();
	
	/**
	 * 重置
	 */
	public abstract void reset(boolean delay);	
	/**
	 * Moves to the page that contains this character offset into the parsed text.
	 */
	public abstract void setPosition(int position);	
}
