/*
 * Keeps up to three BookCache instances, each tagged with the page role it serves: previous,
 * current or next. getCache returns the cache for a role and creates it reflectively from the
 * given class on first use. move shifts every role one step on a page turn, clearing the cache
 * whose role falls off the end so its slot can be reused.
 */
package com.cyvidor.cjreader.reader;

public class BookCacheManager
{

	public enum PageIndex
	{
		PREVIOUS, CURRENT, NEXT;
		/**
		 * Returns null for NEXT, and getPrevious does the same for PREVIOUS, which move treats as
		 * the role leaving the window.
		 */
		public PageIndex getNext()
		{
			PageIndex index=null;
			switch(this)
			{
				case PREVIOUS:
					index=CURRENT;
					break;
				case CURRENT:
					index=NEXT;
					break;
			}
			return index;
		}
		public PageIndex getPrevious()
		{
			PageIndex index=null;
			switch(this)
			{				
				case CURRENT:
					index=PREVIOUS;
					break;
				case NEXT:
					index=CURRENT;
					break;
			}
			return index;
		}
	}
	
	private final int SIZE=3;
	private BookCache[] mBookCaches=new BookCache[SIZE];
	private PageIndex[] mPageIndexes=new PageIndex[SIZE];
	
	private Class<?> mBookCacheClass;
	public BookCacheManager(Class<?> bookCacheClass)
	{
		mBookCacheClass=bookCacheClass;
	}
	
	public BookCache getCache(PageIndex pageIndex)
	{
		//对应的页面已缓存
		for(int i=0;i<SIZE;i++)
		{
			if(pageIndex==mPageIndexes[i])
			{
				return mBookCaches[i];
			}
		}
		
		//对应的页面未缓存
		int i=getInternalIndex();
		mPageIndexes[i]=pageIndex;
		if(mBookCaches[i]==null)
		{
			try
			{
				// Requires an accessible no-argument constructor; on failure the trace is printed
				// and null is returned while the slot keeps the new role.
				mBookCaches[i]=(BookCache)mBookCacheClass.newInstance();
			}
			catch(InstantiationException e)
			{
				e.printStackTrace();
			}
			catch(IllegalAccessException e)
			{
				e.printStackTrace();
			}
		}
		return mBookCaches[i];
	}
	
	private int getInternalIndex()
	{
		//有空闲的缓存
		for(int i=0;i<SIZE;i++)
		{
			if(mPageIndexes[i]==null)
			{
				return i;
			}
		}
		
		//替换掉不是当前页缓存的缓存
		for(int i=0;i<SIZE;i++)
		{
			if(mPageIndexes[i]!=PageIndex.CURRENT)
			{
				return i;
			}
		}
		
		throw new RuntimeException("the PageIndex of cache is impossible");
	}
	
	/**
	 * 重置所有缓存，当前页立即重置，其他页延迟重置
	 */
	public void reset()
	{
		for(int i=0;i<SIZE;i++)
		{
			if(mBookCaches[i]!=null)
			{
				if(mPageIndexes[i]==PageIndex.CURRENT)
				{
					mBookCaches[i].reset(false);
				}
				else
				{
					mBookCaches[i].reset(true);
				}
			}
		}
	}
	
	/**
	 * 清除所有缓存的页索引和页面
	 */
	public void clear()
	{
		for(int i=0;i<SIZE;i++)
		{
			mPageIndexes[i]=null;
			if(mBookCaches[i]!=null) mBookCaches[i].clear();
		}
	}
	public void move(boolean forward)
	{
		for(int i=0;i<SIZE;i++)
		{
			if(mPageIndexes[i]!=null)
			{
				// Example, forward: roles [PREVIOUS, CURRENT, NEXT] become [null, PREVIOUS,
				// CURRENT]; slot 0 is cleared and the next getCache(NEXT) reuses it.
				mPageIndexes[i]=forward?mPageIndexes[i].getPrevious():mPageIndexes[i].getNext();
				if(mPageIndexes[i]==null)
				{
					mBookCaches[i].clear();
				}
			}
		}
	}
}
