/*
 * Draws a shelf-dock bitmap, stretched to the full view width, under each row of book covers
 * before the grid draws its children. The first dock sits one cover height plus top margin below
 * the top of the first visible child. Each following dock is one floor height lower, where a floor
 * height is cover height plus top margin plus vertical spacing.
 */
package com.cyvidor.cjreader.ui.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.GridView;

import com.cyvidor.cjreader.R;
import com.cyvidor.cjreader.sdk.util.DebugLog;
import com.cyvidor.cjreader.utils.DisplayUtil;

public class ShelfGridView extends GridView {
	
	/**
	 * Decoded once per view instance and reused for every draw.
	 */
	private Bitmap bookshelfDock = BitmapFactory.decodeResource(getResources(), R.drawable.bookshelf_dock);
	private float coverHeight = getResources().getDimension(R.dimen.shelf_cover_height);
	private float coverMarginTop = getResources().getDimension(R.dimen.shelf_cover_margin_top);
	private float verticalSpace = getResources().getDimension(R.dimen.shelf_cover_verticalSpace);

	public ShelfGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void dispatchDraw(Canvas canvas) {			
		int rowHeightMax = 0;
		// With no children, the rows are measured from the view's top.
		if(getChildCount() > 0)
			rowHeightMax = getChildAt(0).getTop();
		DebugLog.d("firstTop:" + rowHeightMax);
		rowHeightMax += coverHeight + coverMarginTop;
		DebugLog.d("firstTop:" + rowHeightMax);
		int dockWidth = bookshelfDock.getWidth();
		int dockHeight = bookshelfDock.getHeight();
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		float floorHeight = coverHeight + coverMarginTop + verticalSpace;
		DebugLog.d("dockWidth:" + dockWidth + "; dockHeight:" + dockHeight);
		DebugLog.d("viewWidth:" + viewWidth + "; viewHeight:" + viewHeight);
		DebugLog.d("floorHeight:" + floorHeight);
		
		Rect src = new Rect(0, 0, dockWidth, dockHeight);
		Rect dst = new Rect();
		int space = DisplayUtil.dip2px(getContext(), 6);
		// draw one shelf dock per row, shifting each up by a shrinking offset
		for(int y=rowHeightMax; y<viewHeight; ){
			// Each dock is lifted by a shrinking amount. If space starts at 12 px, the first dock
			// moves up 12, the next 2 (12 × 0.2 truncated), and every later dock 0.
			y = y - space;
			space = (int) (space * 0.2);
			DebugLog.d("y:" + y);
			dst.set(0, y, viewWidth, y + dockHeight);
			canvas.drawBitmap(bookshelfDock, src, dst, null);
			
			y = (int) (y+floorHeight);
		}
		
		// Children are drawn after the docks so the covers appear on top of them.
		super.dispatchDraw(canvas);
	}

}
