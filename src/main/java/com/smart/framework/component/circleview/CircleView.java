/*
 * Draws a circle of a settable radius centred in the view with one shared Paint, and can draw a
 * bitmap stretched over the circle's square bounds. The setters change the paint, radius or
 * bitmap, and onDraw reads them on the next draw. setEmptyCircle turns the paint into a 3-pixel
 * stroke outline and makes onDraw paint the whole view white first.
 */
package com.smart.framework.component.circleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

/**
 * A simple view drawing a circle, optionally with a bitmap
 * scaled into the circle's bounds.
 */
public class CircleView extends View {

    private Paint paint;
    private int fillState = -1;
    private int radius;
    /**
     * Starts at -1; only setEmptyCircle changes it, to MODE_EMPTY, and nothing here sets it back.
     */
    private int mode = -1;
    public static final int MODE_EMPTY = 1;
    private int emptyColor = -1;
    private Bitmap bitmap;
    private Context context;

    public CircleView(Context context) {
        super(context, null);
        initPaint();
    }
    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    public void setShader(Shader shader) {
        paint.setShader(shader);
    }

    public void setEmptyCircle(int strokeColor) {
        // reset drops any shader from setShader and the fill style from initPaint before the
        // stroke settings apply; a later setColor then recolours the outline.
        paint.reset();
        paint.setAntiAlias(false);
        paint.setColor(strokeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        fillState = -1;
        mode = MODE_EMPTY;
        emptyColor = strokeColor;
    }

    public void setBitmap(Bitmap btm) {
        bitmap = btm;
    }

    public void setCircleRadius(int radius) {
        this.radius = radius;
        invalidate();
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The white background makes the outline sit on white rather than on whatever lies behind
        // the view.
        if (mode == MODE_EMPTY) {
            canvas.drawColor(Color.WHITE);
        }
        // The centre uses integer division, so in a 101-pixel-wide view the circle is centred at x
        // 50.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, radius, paint);
        if (bitmap != null) {
            Rect src = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            // The whole bitmap is scaled into the square around the centre; for example, radius 20
            // in a 100x100 view gives 30,30 to 70,70.
            RectF dst = new RectF(getWidth() / 2 - radius, getHeight() / 2 - radius, getWidth() / 2 + radius, getHeight() / 2 + radius);
            canvas.drawBitmap(bitmap, src, dst, null);
        }
    }
}
