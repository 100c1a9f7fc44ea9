/*
 * Draws a bubble with a round top and a point at the bottom, with centred text inside, to show the
 * seek bar's value. Its size comes from the text passed at construction and is used both by
 * onMeasure and by the path from buildPath. Text set later with setText is drawn in the same shape
 * without resizing it. With a SeekBarConfig, the bubble takes activeColor and the text takes
 * thumbColor.
 */
package com.smart.framework.component.customseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * BubbleView implements a bubble view to present the current value of
 * the custom seek bar
 *
 */
class BubbleView extends View {

    private Context context;
    private Paint paint;
    private Path bubblePath;
    private String text;
    /**
     * The width of bubble
     */
    private float bubbleWidth;
    /**
     * The height of bubble
     */
    private float bubbleHeight;
    /**
     * Height of text
     */
    private float textHeight;
    /**
     * Size of text
     */
    private int textSize;
    /**
     * Color of text
     */
    private int textColor;
    /**
     * Color of bubble
     */
    private int bubbleColor;

    BubbleView(Context context) {
        this(context, null);
    }

    BubbleView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    BubbleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Sizes the bubble as if it held "100"; the text size and colours stay at their field
        // defaults on this path.
        initWithText("100");
    }

    BubbleView(SeekBarConfig configuration, String text) {
        super(configuration.context, null, 0);

        this.context = configuration.context;
        textSize = configuration.textSize;
        textColor = configuration.thumbColor;
        bubbleColor = configuration.activeColor;
        initWithText(text);
    }

    private void initWithText(String text) {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setStrokeWidth(1);
        this.paint.setTextAlign(Paint.Align.CENTER);
        this.paint.setTextSize(this.textSize);

        Rect textRect = new Rect();
        this.paint.getTextBounds(text, 0, text.length(), textRect);
        // getTextBounds measures the text at the set text size, and 4dp of padding is added to the
        // width.
        bubbleWidth = textRect.width() + DimensionUtil.dpToPx(context, 4);
        // Keep the bubble at least 36dp wide
        int minBubbleWidth = DimensionUtil.dpToPx(context, 36);
        if (bubbleWidth < minBubbleWidth) {
            bubbleWidth = minBubbleWidth;
        }
        textHeight = textRect.height();
        // Height is 1.2 times width, so the point reaches 0.2 of a width below the circle: a width
        // of 100 px gives a circle in the top 100 and the tip at y 120.
        bubbleHeight = bubbleWidth * 1.2f;
        buildPath();
    }

    /**
     * Draw the path of the bubble.
     */
    private void buildPath() {
        bubblePath = new Path();

        // Draw the arc
        RectF arcRectF = new RectF(0, 0, bubbleWidth, bubbleWidth);
        // On an empty path arcTo starts at 135 degrees (lower left) and sweeps 270 degrees over
        // the top to 45 degrees (lower right). The line to the bottom middle and close then form
        // the point.
        bubblePath.arcTo(arcRectF, 135f, 270f);

        //Draw the triangle
        bubblePath.lineTo(bubbleWidth / 2, bubbleHeight);
        bubblePath.close();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension((int) bubbleWidth, (int) bubbleHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.paint.setColor(bubbleColor);
        canvas.drawPath(bubblePath, this.paint);

        paint.setColor(textColor);
        // Centre alignment puts x at the middle, and the baseline sits a quarter of the text
        // height below half the height: height 120 and text height 20 give 65.
        canvas.drawText(text, bubbleWidth / 2, bubbleHeight / 2 + textHeight / 4, paint);
    }

    /**
     * The bubble is not measured again, so longer text can spill past its edges.
     */
    void setText(String text) {
        this.text = text;
        invalidate();
    }
}
