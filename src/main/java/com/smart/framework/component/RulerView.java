/*
 * A horizontal ruler whose position is one pixel offset, scrollOffset, with value v under the
 * centre mark at (v - minValue) * tickSpacing. A drag moves the offset through moveTo, which
 * clamps it, rounds it to the nearest value and reports a change; a release either flings the
 * Scroller or snaps. computeScroll feeds the Scroller's position into moveTo each frame, so values
 * change during a fling too, and snapToValue scrolls to the exact pixel of the current value and
 * then ends the scroll. The scrolling flag makes onScrollStarted and onScrollFinished come once
 * per scroll.
 */
package com.smart.framework.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import java.math.BigDecimal;

/**
 * A horizontal ruler that is dragged or flung under a fixed centre mark to pick a whole value
 * between the min and max values. Each value is one tick; every tenth tick is long and labelled
 * with value * {@link #unit}, so with unit 0.1 the value 253 stands for 25.3.
 * The listener hears every value change while the user scrolls; values set in code are not
 * reported.
 */
public class RulerView extends View {

    private static final int TICK_COLOR = Color.parseColor("#A4A4A4");
    private static final int MARK_COLOR = Color.parseColor("#4E7EE6");

    /**
     * What one step of the value stands for in the labels.
     */
    public float unit = 1f;

    private int minValue = 0;
    private int maxValue = 100;
    private int currentValue = 0;
    /**
     * Scroll position in pixels; the value v sits under the centre mark at (v - minValue) * tickSpacing.
     */
    private float scrollOffset;
    private float lastX;
    /**
     * True from the touch that starts a scroll until the ruler rests on a value; a touch during a
     * fling finds it set and starts no new scroll.
     */
    private boolean scrolling;

    private final float tickSpacing;
    private final float shortTick;
    private final float longTick;
    private final Paint tickPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private ScrollingListener scrollingListener;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        // Sizes are in dp: at density 2 the values are 16 px apart and long ticks are 48 px.
        tickSpacing = 8 * density;
        shortTick = 12 * density;
        longTick = 24 * density;
        tickPaint.setColor(TICK_COLOR);
        tickPaint.setStrokeWidth(1 * density);
        markPaint.setColor(MARK_COLOR);
        markPaint.setStrokeWidth(3 * density);
        textPaint.setColor(TICK_COLOR);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setScrollingListener(ScrollingListener scrollingListener) {
        this.scrollingListener = scrollingListener;
    }

    /**
     * A current value below the new minimum is raised to it.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        // Re-clamps and repositions, since the offset is counted from minValue: with spacing 16
        // and value 50, raising the minimum from 0 to 40 moves the offset from 800 to 160.
        setCurrentValue(currentValue);
    }

    /**
     * A current value above the new maximum is lowered to it.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        setCurrentValue(currentValue);
    }

    /**
     * Moves the ruler to value (clamped to the range) without telling the listener.
     */
    public void setCurrentValue(int value) {
        scroller.forceFinished(true);
        currentValue = Math.max(minValue, Math.min(value, maxValue));
        scrollOffset = (currentValue - minValue) * tickSpacing;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (longTick + textPaint.getTextSize() * 2) + getPaddingTop() + getPaddingBottom();
        // getDefaultSize uses the given width for both exact and at-most specs, so wrap_content
        // fills the width offered.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float top = getPaddingTop();
        // Only the ticks that fit in the view, one either side included.
        int visibleHalf = (int) (centerX / tickSpacing) + 1;
        // Fractional value under the mark, e.g. minValue 0, offset 404 and spacing 16 give 25.25;
        // with a 320 px width visibleHalf is 11, so values 14 to 37 are drawn.
        float centerValue = minValue + scrollOffset / tickSpacing;
        // Clamped to the range so no ticks are drawn past either end.
        int first = Math.max(minValue, (int) Math.floor(centerValue) - visibleHalf);
        int last = Math.min(maxValue, (int) Math.ceil(centerValue) + visibleHalf);
        for (int value = first; value <= last; value++) {
            float x = centerX + (value - minValue) * tickSpacing - scrollOffset;
            // Tested on the value itself, not on its distance from minValue, so with a minimum of
            // 5 the first long tick is at 10.
            boolean major = value % 10 == 0;
            canvas.drawLine(x, top, x, top + (major ? longTick : shortTick), tickPaint);
            if (major) {
                canvas.drawText(formatLabel(value), x, top + longTick + textPaint.getTextSize() * 1.5f, textPaint);
            }
        }
        // The mark is 4 px, not dp, longer than a long tick.
        canvas.drawLine(centerX, top, centerX, top + longTick + 4, markPaint);
    }

    private String formatLabel(int value) {
        // Float.toString gives the short decimal form, e.g. "0.1", so the product carries no
        // binary float error: 253 times 0.1 is 25.3, and 250 gives 25.0, stripped to 25;
        // toPlainString keeps 100 from showing as 1E+2.
        return new BigDecimal(value).multiply(new BigDecimal(Float.toString(unit)))
                .stripTrailingZeros().toPlainString();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                scroller.forceFinished(true);
                lastX = event.getX();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The scroll starts only once; a touch that catches a fling continues the same
                // scroll.
                if (!scrolling) {
                    scrolling = true;
                    if (scrollingListener != null) {
                        scrollingListener.onScrollStarted(this);
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving left lowers X, which raises the offset and brings higher values
                // under the mark.
                moveTo(scrollOffset + lastX - event.getX());
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getXVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // Negated velocity, since the offset grows against the finger; the bounds are
                    // the whole range in pixels.
                    scroller.fling((int) scrollOffset, 0, -velocity, 0,
                            0, (int) ((maxValue - minValue) * tickSpacing), 0, 0);
                    invalidate();
                } else {
                    snapToValue();
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Moves the ruler to offset and reports the value under the mark when it changed.
     */
    private void moveTo(float offset) {
        scrollOffset = Math.max(0, Math.min(offset, (maxValue - minValue) * tickSpacing));
        // Nearest value: with spacing 16, offset 404 is 25.25 and gives 25, offset 408 is 25.5 and
        // gives 26.
        int value = minValue + Math.round(scrollOffset / tickSpacing);
        if (value != currentValue) {
            int oldValue = currentValue;
            currentValue = value;
            if (scrollingListener != null) {
                // The listener may move the ruler back with setCurrentValue.
                scrollingListener.onValueChanged(this, oldValue, value);
            }
        }
        invalidate();
    }

    private void snapToValue() {
        // Truncated to int for the Scroller: with spacing 16 and value 25 the target is 400, so
        // offset 404 starts a 200 ms scroll of -4 px.
        int target = (int) ((currentValue - minValue) * tickSpacing);
        if (target != (int) scrollOffset) {
            scroller.startScroll((int) scrollOffset, 0, target - (int) scrollOffset, 0, 200);
            invalidate();
        } else {
            // Replaces the truncated int position with the exact one when the spacing is not a
            // whole number.
            scrollOffset = (currentValue - minValue) * tickSpacing;
            invalidate();
            if (scrolling) {
                scrolling = false;
                if (scrollingListener != null) {
                    scrollingListener.onScrollFinished(this);
                }
            }
        }
    }

    @Override
    public void computeScroll() {
        // Each frame moves through moveTo, so the listener hears values passed during a fling;
        // when the fling ends snapToValue starts the snap, whose own end lands on its target, so
        // the next snapToValue ends the scroll.
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrX());
            if (scroller.isFinished()) {
                snapToValue();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    public interface ScrollingListener {
        /**
         * Called for every value passed while dragging, flinging or snapping.
         */
        void onValueChanged(RulerView rulerView, int oldValue, int newValue);

        void onScrollStarted(RulerView rulerView);

        void onScrollFinished(RulerView rulerView);
    }
}
