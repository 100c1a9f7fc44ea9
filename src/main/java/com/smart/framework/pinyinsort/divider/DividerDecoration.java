/*
 * RecyclerView decoration that works in two steps: getItemOffsets reserves a gap of size pixels
 * after each child, and onDraw paints a gray rectangle into that gap beneath the children. The
 * orientation given at construction picks whether the gap is below or to the right.
 */
package com.smart.framework.pinyinsort.divider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * A one-pixel divider after every list entry: below it for a VERTICAL list, to its right for a
 * HORIZONTAL one (orientation as in LinearLayoutManager).
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final Paint paint = new Paint();
    /**
     * A raw pixel, not dp, so the line is one device pixel thick at every screen density.
     */
    private final int size = 1;

    public DividerDecoration(Context context, int orientation) {
        this.orientation = orientation;
        paint.setColor(Color.parseColor("#E5E5E5"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Only the children currently laid out are visited, so entries off screen cost nothing.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.VERTICAL) {
                // Starting after the bottom margin puts the line in the gap that getItemOffsets
                // reserves outside the child's margins; it spans the list's width inside its
                // padding.
                int top = child.getBottom() + params.bottomMargin;
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight() + params.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
