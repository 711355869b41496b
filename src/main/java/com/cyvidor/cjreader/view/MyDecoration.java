/*
 * Reserves a strip under every item through getItemOffsets and paints a light gray rectangle into
 * that strip in onDraw. The rectangle spans the parent's width inside its horizontal padding.
 */
package com.cyvidor.cjreader.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel divider below each row of a vertical RecyclerView (the orientation its callers pass).
 */
public class MyDecoration extends RecyclerView.ItemDecoration {
    private final Paint mPaint = new Paint();
    private final int mSize;

    public MyDecoration(Context context, int orientation) {
        mPaint.setColor(0xffe6e6e6);
        // The strip is one density unit tall, truncated, but at least one pixel: a density of 2.75
        // gives 2 pixels, and 0.75 gives 1.
        mSize = Math.max(1, (int) context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.set(0, 0, 0, mSize);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Each rectangle runs from the child's bottom edge down through the space that
            // getItemOffsets reserved below it.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + mSize, mPaint);
        }
    }
}
