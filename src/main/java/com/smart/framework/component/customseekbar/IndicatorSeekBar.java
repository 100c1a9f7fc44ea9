/*
 * A drawn horizontal slider. Touches and setProgress both go through updateProgress, which clamps
 * the value, snaps it to the step grid and stores it in the shared SeekBarConfig; onDraw reads it
 * back from there to place the thumb. The listener hears progress changes and section changes, and
 * fromUser tells touch from code. During a drag, a popup bubble above the thumb is created on
 * demand, moved on each move event and dismissed on lift, cancel or detach. trackStart and
 * trackEnd are inset by half a thumb, and they drive drawing, seeking and bubble placement alike.
 */
package com.smart.framework.component.customseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A horizontal seek bar between a min and a max value (0 and 100 by default, see
 * {@link SeekBarConfig}). The thumb is dragged or the track tapped; while the finger is down a
 * {@link BubbleView} above the thumb shows the progress. The range is split into
 * {@link SeekBarConfig#tickCount} - 1 sections, and the listener hears when the section under the
 * thumb changes.
 */
public class IndicatorSeekBar extends View {

    /**
     * Holds the range, step, colors, thumb size, tick count, labels and the current value; every
     * method reads the progress from here.
     */
    private final SeekBarConfig config;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float trackHeight;
    /**
     * Last section reported to the listener; starting at 0 means a thumb at the minimum raises no
     * section change.
     */
    private int section;
    private OnSeekChangeListener listener;

    /**
     * The popup and its view exist only during a drag and are null otherwise.
     */
    private PopupWindow bubbleWindow;
    private BubbleView bubbleView;

    public IndicatorSeekBar(Context context) {
        this(context, null);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        config = new SeekBarConfig(context);
        // The 2dp track height also feeds onMeasure; the round cap gives the track rounded ends.
        trackHeight = DimensionUtil.dpToPx(context, 2);
        trackPaint.setStrokeWidth(trackHeight);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        thumbPaint.setStrokeWidth(DimensionUtil.dpToPx(context, 2));
    }

    public void setOnSeekChangeListener(OnSeekChangeListener listener) {
        this.listener = listener;
    }

    /**
     * A progress below the new minimum is raised to it.
     */
    public void setMin(float min) {
        config.minValue = (int) min;
        setProgress(config.currentValue);
    }

    /**
     * A progress above the new maximum is lowered to it.
     */
    public void setMax(float max) {
        config.maxValue = max;
        setProgress(config.currentValue);
    }

    /**
     * Moves the thumb to progress, clamped to the range. The listener hears the change with
     * fromUserTouch false.
     */
    public void setProgress(float progress) {
        updateProgress(progress, false);
    }

    /**
     * The progress rounded to a whole number.
     */
    public int getProgress() {
        return Math.round(config.currentValue);
    }

    private void updateProgress(float progress, boolean fromUser) {
        // Clamp first, then snap to steps counted from the minimum: with min 0, step 5 and
        // progress 37, 37 / 5 = 7.4 rounds to 7, giving 35.
        float value = Math.max(config.minValue, Math.min(progress, config.maxValue));
        if (config.stepValue > 0) {
            value = config.minValue + Math.round((value - config.minValue) / config.stepValue) * config.stepValue;
        }
        // Compared before storing, so setting the same value again reports no progress change; the
        // section check below still runs.
        boolean changed = value != config.currentValue;
        config.currentValue = value;
        invalidate();
        if (changed && listener != null) {
            listener.onProgressChanged(this, getProgress(), value, fromUser);
        }
        int newSection = sectionOf(value);
        if (newSection != section) {
            section = newSection;
            if (listener != null) {
                listener.onSectionChanged(this, section, sectionText(section), fromUser);
            }
        }
    }

    private int sectionOf(float value) {
        float range = config.maxValue - config.minValue;
        // An empty or inverted range, or fewer than two ticks, puts every value in section 0 and
        // avoids dividing by zero.
        if (range <= 0 || config.tickCount < 2) {
            return 0;
        }
        // Nearest tick, not floor: with range 0 to 100 and tickCount 5 there are 4 sections, and
        // 60 gives 0.6 * 4 = 2.4, so section 2.
        return Math.round((value - config.minValue) / range * (config.tickCount - 1));
    }

    private String sectionText(int section) {
        if (config.labels != null && section < config.labels.length) {
            return config.labels[section].toString();
        }
        return "";
    }

    private float trackStart() {
        // Inset by half the thumb so the thumb circle stays inside the padding at the minimum and
        // the maximum.
        return getPaddingLeft() + config.thumbSize / 2f;
    }

    private float trackEnd() {
        return getWidth() - getPaddingRight() - config.thumbSize / 2f;
    }

    private float thumbX() {
        float range = config.maxValue - config.minValue;
        float ratio = range <= 0 ? 0 : (config.currentValue - config.minValue) / range;
        return trackStart() + (trackEnd() - trackStart()) * ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Wanted height is twice the larger of thumb size and track height, plus vertical padding;
        // resolveSize lets an exact or at-most spec from the parent override it.
        int height = Math.max(config.thumbSize, (int) trackHeight) * 2 + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float thumbX = thumbX();
        // The inactive part runs from the thumb to the end and the active part from the start to
        // the thumb; the thumb, drawn last, covers the round caps where they meet.
        trackPaint.setColor(config.inactiveColor);
        canvas.drawLine(thumbX, centerY, trackEnd(), centerY, trackPaint);
        trackPaint.setColor(config.activeColor);
        canvas.drawLine(trackStart(), centerY, thumbX, centerY, trackPaint);
        float radius = config.thumbSize / 2f;
        thumbPaint.setStyle(Paint.Style.FILL);
        thumbPaint.setColor(config.thumbColor);
        canvas.drawCircle(thumbX, centerY, radius, thumbPaint);
        thumbPaint.setStyle(Paint.Style.STROKE);
        thumbPaint.setColor(config.activeColor);
        // The ring's radius is reduced by half the stroke width so the stroke's outer edge meets
        // the filled circle's edge.
        canvas.drawCircle(thumbX, centerY, radius - thumbPaint.getStrokeWidth() / 2, thumbPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A zero or negative track width would make seekTo divide by zero, so such touches are
        // refused, as are touches while disabled.
        if (!isEnabled() || trackEnd() <= trackStart()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture once the finger moves.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (listener != null) {
                    // Called before the touch is applied, so the listener gets the section the
                    // thumb was in.
                    listener.onStartTrackingTouch(this, section);
                }
                seekTo(event.getX());
                showBubble();
                break;
            case MotionEvent.ACTION_MOVE:
                seekTo(event.getX());
                showBubble();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                seekTo(event.getX());
                hideBubble();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                break;
            default:
                break;
        }
        // Returning true on ACTION_DOWN is what makes the view receive the following move and up
        // events.
        return true;
    }

    private void seekTo(float x) {
        // Touch x as a fraction of the track, clamped to 0..1; with a track from 20 to 220 px, x
        // 120 gives 0.5, so a range of 0 to 100 seeks to 50 before step snapping.
        float ratio = (x - trackStart()) / (trackEnd() - trackStart());
        ratio = Math.max(0, Math.min(ratio, 1));
        updateProgress(config.minValue + ratio * (config.maxValue - config.minValue), true);
    }

    /**
     * Shows or moves the bubble above the thumb with the current progress.
     */
    private void showBubble() {
        // A PopupWindow needs the view's window token, so nothing is shown before the view is
        // attached.
        if (getWindowToken() == null) {
            return;
        }
        if (bubbleWindow == null) {
            // The bubble is sized for the widest text it will show, the max value.
            bubbleView = new BubbleView(config, String.valueOf(Math.round(config.maxValue)));
            // Measured once with unspecified specs and the max value's text, so the bubble keeps
            // its width as the digits change.
            bubbleView.measure(0, 0);
            bubbleWindow = new PopupWindow(bubbleView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        bubbleView.setText(String.valueOf(getProgress()));
        // Centres the bubble on the thumb; showAsDropDown offsets from the view's bottom-left
        // corner, so subtracting the view height and the bubble height puts the bubble just above
        // the view's top.
        int x = (int) thumbX() - bubbleView.getMeasuredWidth() / 2;
        int y = -getHeight() - bubbleView.getMeasuredHeight();
        if (bubbleWindow.isShowing()) {
            bubbleWindow.update(this, x, y, -1, -1);
        } else {
            bubbleWindow.showAsDropDown(this, x, y);
        }
    }

    private void hideBubble() {
        if (bubbleWindow != null) {
            bubbleWindow.dismiss();
            // Dropping the references makes the next drag build a new popup.
            bubbleWindow = null;
            bubbleView = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing here keeps the popup from outliving the window it was anchored to.
        hideBubble();
        super.onDetachedFromWindow();
    }

    public interface OnSeekChangeListener {
        /**
         * progress is the rounded progressFloat.
         */
        void onProgressChanged(IndicatorSeekBar seekBar, int progress, float progressFloat, boolean fromUserTouch);

        /**
         * The thumb entered another section; text is that section's label, or empty.
         */
        void onSectionChanged(IndicatorSeekBar seekBar, int thumbPosOnTick, String textBelowTick, boolean fromUserTouch);

        void onStartTrackingTouch(IndicatorSeekBar seekBar, int thumbPosOnTick);

        void onStopTrackingTouch(IndicatorSeekBar seekBar);
    }
}
