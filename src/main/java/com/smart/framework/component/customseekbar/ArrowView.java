/*
 * Draws a downward-pointing isosceles triangle, 12dp wide and 7dp high, in a colour set from
 * within the package. The path is built once in the constructor, and the view always measures to
 * exactly the triangle's size, so onDraw only fills that fixed path.
 */
package com.smart.framework.component.customseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * ArrowView implements an view in the shape of an isosceles triangle for
 * {@link BubbleView}
 *
 */
public class ArrowView extends View {

    private final int arrowWidth;
    private final int arrowHeight;
    private final Path path;
    private final Paint paint;

    public ArrowView(Context context) {
        this(context, null);
    }

    public ArrowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArrowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        arrowWidth = DimensionUtil.dpToPx(context, 12);
        arrowHeight = DimensionUtil.dpToPx(context, 7);
        path = new Path();
        // The path goes top-left, top-right, then bottom middle, and close returns to the start;
        // at density 2 the points are (0,0), (24,0) and (12,14).
        path.moveTo(0, 0);
        path.lineTo(arrowWidth, 0);
        path.lineTo((float) arrowWidth / 2, arrowHeight);
        path.close();
        paint = new Paint();
        paint.setAntiAlias(true);
        // With the default FILL style the triangle is filled.
        paint.setStrokeWidth(1);
    }

    /**
     * Set the color of the arrowView
     *
     * @param color
     *         Color to draw
     */
    void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Both measure specs are ignored, so the parent's constraints never change the size.
        setMeasuredDimension(arrowWidth, arrowHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
