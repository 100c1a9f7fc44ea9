/*
 * A picker wheel whose position is one pixel offset, scrollOffset, with row i centred at i *
 * itemHeight. onSizeChanged sets itemHeight to a third of the padded height and puts the offset on
 * the picked row. A drag changes the offset directly, and a release either flings the Scroller or
 * snaps; computeScroll copies the Scroller's position into the offset each frame and, when it
 * stops, snapToRow scrolls to the nearest row. Once the offset rests on a row, onScrollEnd takes
 * the picked index from it and tells the listener if the index changed.
 */
package com.smart.framework.component;

import android.content.Context;
import android.content.res.TypedArray;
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

/**
 * A vertical wheel that picks one of its displayed strings. The strings come from the layout
 * attribute android:entries (a string-array). Three rows show at a time with the picked one in
 * the middle; the wheel is dragged or flung and always comes to rest on a row. It wraps around
 * when it holds more entries than rows shown.
 * The value is the index of the picked string, so value and index are the same number.
 */
public class NumberPickerView extends View {

    /**
     * Rows shown at once, and also the entry count at or below which the wheel stops at its ends
     * instead of wrapping.
     */
    private static final int SHOW_COUNT = 3;
    private static final int SELECTED_COLOR = Color.parseColor("#333333");
    private static final int NORMAL_COLOR = Color.parseColor("#A4A4A4");

    private String[] displayedValues = new String[0];
    private int pickedIndex;
    /**
     * Scroll position of the wheel in pixels; row i is in the middle at i * itemHeight.
     */
    private float scrollOffset;
    private int itemHeight;
    private float lastY;
    /**
     * The picked index when the current gesture started, to tell whether it changed.
     */
    private int indexBeforeScroll;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float normalTextSize;
    private final float selectedTextSize;
    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;

    private OnValueChangedListener listener;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.entries});
        CharSequence[] entries = a.getTextArray(0);
        a.recycle();
        if (entries != null) {
            displayedValues = new String[entries.length];
            for (int i = 0; i < entries.length; i++) {
                displayedValues[i] = entries[i].toString();
            }
        }
        normalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics());
        selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
                getResources().getDisplayMetrics());
        paint.setTextAlign(Paint.Align.CENTER);
        scroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    public void setOnValueChangedListener(OnValueChangedListener listener) {
        this.listener = listener;
    }

    public String[] getDisplayedValues() {
        return displayedValues;
    }

    /**
     * Picks the entry at index (clamped to the entries) without telling the listener.
     */
    public void setPickedIndexRelativeToRaw(int index) {
        if (displayedValues.length == 0) {
            return;
        }
        scroller.forceFinished(true);
        // Clamped, e.g. with 5 entries 7 picks 4 and -1 picks 0.
        pickedIndex = Math.max(0, Math.min(index, displayedValues.length - 1));
        // Before layout itemHeight is 0 and this gives 0, but onSizeChanged recomputes the offset
        // from pickedIndex, so the pick survives.
        scrollOffset = pickedIndex * itemHeight;
        invalidate();
    }

    /**
     * The picked index.
     */
    public int getValue() {
        return pickedIndex;
    }

    /**
     * The picked string, or null when there are no entries.
     */
    public String getContentByCurrValue() {
        if (displayedValues.length == 0) {
            return null;
        }
        return displayedValues[pickedIndex];
    }

    private boolean isWrapping() {
        return displayedValues.length > SHOW_COUNT;
    }

    /**
     * The entry index shown at the given row position, -1 when that row is empty.
     */
    private int indexAt(int row) {
        int count = displayedValues.length;
        if (count == 0) {
            return -1;
        }
        if (isWrapping()) {
            // Folds any row, negative ones too, into the entries: with 5 entries row -1 gives (-1
            // + 5) % 5 = 4 and row 7 gives 2.
            return ((row % count) + count) % count;
        }
        // Without wrapping, rows beyond the ends are blank, leaving empty space above the first
        // entry and below the last.
        return row >= 0 && row < count ? row : -1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(selectedTextSize);
        float textWidth = 0;
        for (String value : displayedValues) {
            textWidth = Math.max(textWidth, paint.measureText(value));
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight() + (int) selectedTextSize * 2;
        // Each row is 2.5 picked text sizes tall, e.g. 40 px text gives 100 px rows and 300 px
        // plus padding.
        int height = (int) (selectedTextSize * 2.5f) * SHOW_COUNT + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // At least 1, so itemHeight is never 0 after layout even when the padding takes all the
        // height.
        itemHeight = Math.max(1, (h - getPaddingTop() - getPaddingBottom()) / SHOW_COUNT);
        // The old offset was in old row heights, so any scroll stops and the wheel is set on the
        // picked row again.
        scroller.forceFinished(true);
        scrollOffset = pickedIndex * itemHeight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (displayedValues.length == 0 || itemHeight == 0) {
            return;
        }
        float centerX = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // E.g. itemHeight 100 and offset 230: baseRow 2, rowOffset 30 and middleRow 2, so row 2 is
        // drawn 30 px above the centre and highlighted.
        int baseRow = (int) Math.floor(scrollOffset / itemHeight);
        float rowOffset = scrollOffset - baseRow * itemHeight;
        int middleRow = Math.round(scrollOffset / itemHeight);
        // i runs from -2 to 2: one row beyond the three shown on each side, so rows partly
        // scrolled in at the edges are drawn too.
        for (int i = -SHOW_COUNT / 2 - 1; i <= SHOW_COUNT / 2 + 1; i++) {
            int row = baseRow + i;
            int index = indexAt(row);
            if (index < 0) {
                continue;
            }
            float rowCenterY = centerY + i * itemHeight - rowOffset;
            // The highlighted row is the one nearest the centre, the same row a snap would settle
            // on.
            if (row == middleRow) {
                paint.setColor(SELECTED_COLOR);
                paint.setTextSize(selectedTextSize);
            } else {
                paint.setColor(NORMAL_COLOR);
                paint.setTextSize(normalTextSize);
            }
            Paint.FontMetrics fm = paint.getFontMetrics();
            float baseline = rowCenterY - (fm.ascent + fm.descent) / 2;
            canvas.drawText(displayedValues[index], centerX, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (displayedValues.length == 0 || itemHeight == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Not reset when a touch interrupts a fling or snap, which forceFinished ends
                // without onScrollEnd, so the interrupted scroll and the new drag are reported as
                // one change.
                if (scroller.isFinished()) {
                    indexBeforeScroll = pickedIndex;
                }
                scroller.forceFinished(true);
                lastY = event.getY();
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A finger moving up lowers Y, which raises the offset and brings later entries to
                // the middle.
                scrollOffset = clampOffset(scrollOffset + lastY - event.getY());
                lastY = event.getY();
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) velocityTracker.getYVelocity();
                velocityTracker.recycle();
                velocityTracker = null;
                if (Math.abs(velocity) > minFlingVelocity) {
                    // A wrapping wheel gets bounds of half the int range, leaving the fling
                    // practically unbounded; otherwise it stays between the first and last rows.
                    int min = isWrapping() ? Integer.MIN_VALUE / 2 : 0;
                    int max = isWrapping() ? Integer.MAX_VALUE / 2 : (displayedValues.length - 1) * itemHeight;
                    // The velocity is negated because the offset grows against the finger's
                    // direction.
                    scroller.fling(0, (int) scrollOffset, 0, -velocity, 0, 0, min, max);
                    invalidate();
                } else {
                    snapToRow();
                }
                break;
            default:
                break;
        }
        return true;
    }

    private float clampOffset(float offset) {
        if (isWrapping()) {
            return offset;
        }
        return Math.max(0, Math.min(offset, (displayedValues.length - 1) * itemHeight));
    }

    /**
     * Scrolls to the nearest row, or ends the scroll when already on one.
     */
    private void snapToRow() {
        // E.g. itemHeight 100 and offset 230: target 200, so a 200 ms scroll of -30 px starts; an
        // offset of 200.4 truncates to 200 and ends the scroll at once.
        int target = Math.round(scrollOffset / itemHeight) * itemHeight;
        if (target != (int) scrollOffset) {
            scroller.startScroll(0, (int) scrollOffset, 0, target - (int) scrollOffset, 200);
            invalidate();
        } else {
            onScrollEnd();
        }
    }

    private void onScrollEnd() {
        // For a wrapping wheel the row can lie outside the entries, e.g. row 7 of 5 entries is
        // index 2; resetting the offset to that index keeps it near the entries.
        pickedIndex = indexAt(Math.round(scrollOffset / itemHeight));
        scrollOffset = pickedIndex * itemHeight;
        invalidate();
        // Compared with the index from the start of the gesture, so a scroll that comes back to
        // the same entry reports nothing.
        if (pickedIndex != indexBeforeScroll) {
            int oldIndex = indexBeforeScroll;
            indexBeforeScroll = pickedIndex;
            if (listener != null) {
                listener.onValueChange(this, oldIndex, pickedIndex);
            }
        }
    }

    @Override
    public void computeScroll() {
        // Runs from the draw pass: each frame takes the Scroller's position, and when a fling ends
        // snapToRow starts the final snap; that snap ends exactly on its row, so the next
        // snapToRow call ends the scroll.
        if (scroller.computeScrollOffset()) {
            scrollOffset = scroller.getCurrY();
            if (scroller.isFinished()) {
                snapToRow();
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    /**
     * Told when a scroll comes to rest on another entry; oldVal and newVal are indexes.
     */
    public interface OnValueChangedListener {
        void onValueChange(NumberPickerView picker, int oldVal, int newVal);
    }
}
