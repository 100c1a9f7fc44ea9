package com.smart.framework.component.circleview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.smart.framework.util.DisplayUtil;

/**
 * A custom circle progress view.
 */
public class CircleProgressBar extends View {
    /**
     * Thick of progress
     */
    private int strokeWidth = DisplayUtil.appDpToPx(5);
    /**
     * Radius of the circle thumb
     */
    private int thumbRadius = DisplayUtil.appDpToPx(7);
    /**
     * Border width of the circle thumb
     */
    private int thumbBorderWidth = DisplayUtil.appDpToPx(1);
    /**
     * Background color of the progress bar
     */
    private int backgroundColor = Color.parseColor("#e7e7e8");
    /**
     * Default progress color
     */
    private int progressColor = Color.parseColor("#0080DC");
    private RectF arcRect;
    private Paint paint;
    private float progress;
    /**
     * Timestamp of the last animation start; setProgress uses the time since then as the next
     * animation's duration. It starts at construction, so the first call animates over the time
     * since the view was created.
     */
    private long lastUpdateTime = System.currentTimeMillis();
    /**
     * The running progress animation; a new one cancels it, so its remainder is not added on top.
     */
    private ValueAnimator animator;

    public CircleProgressBar(Context context) {
        this(context, null);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }


    /**
     * Init Paint parameters
     */
    private void initPaint() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        arcRect = new RectF();
    }

    /**
     * Set most recent progress, and trigger an animation
     *
     * @param currentProgress progress to be set
     */
    public void setProgress(int currentProgress) {
        float progressNow = currentProgress;
        // Compared with the current, possibly mid-animation, value. An equal target returns early
        // and leaves lastUpdateTime unchanged.
        if (progressNow == progress) {
            return;
        }
        // The animator runs over the difference, not the absolute target. For example, going from
        // 20 to 50 animates 0 to 30. The difference is taken from where the cancelled animator
        // stopped, so the bar ends at the target.
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0.0F, progressNow - progress);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastValue = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Removes the previous step's share before adding the new one, so progress ends at
                // exactly the start value plus the difference.
                progress -= lastValue;
                lastValue = (float) animation.getAnimatedValue();
                progress += lastValue;
                invalidate();
            }
        });
        animator.setInterpolator(new LinearInterpolator());
        // ValueAnimator multiplies durations by the system duration scale. Dividing by it cancels
        // that, so the animation really lasts about as long as the gap between updates. For
        // example, 500 ms elapsed at scale 2 gives setDuration(250). A scale of 0 skips the
        // division.
        float duration = Settings.Global.getFloat(getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1);
        if (duration != 0) {
            animator.setDuration((long) ((System.currentTimeMillis() - lastUpdateTime) / duration));
        } else {
            animator.setDuration(System.currentTimeMillis() - lastUpdateTime);
        }
        animator.start();
        lastUpdateTime = System.currentTimeMillis();
    }

    /**
     * Trigger an animation without restriction of the given progress
     *
     * @param progressNow progress to animate to
     */
    public void animateToProgress(int progressNow) {
        if (progressNow == progress) {
            return;
        }
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0.0F, progressNow - progress);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            private float lastValue = 0f;

            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress -= lastValue;
                lastValue = (float) animation.getAnimatedValue();
                progress += lastValue;
                invalidate();
            }
        });
        animator.setInterpolator(new AccelerateInterpolator());
        float duration = Settings.Global.getFloat(getContext().getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, 1);
        // A fixed 800 ms base, whatever the distance, divided by the duration scale. For example,
        // scale 0.5 gives 1600 ms.
        float durationProgressBased = 10 * 80 / duration;
        animator.setDuration((long) durationProgressBased);
        animator.start();
        lastUpdateTime = System.currentTimeMillis();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(backgroundColor);
        paint.setStrokeWidth(strokeWidth);
        //Radius of the progress circle
        int outerRadius = getWidth() >> 1;
        int halfStroke = strokeWidth >> 1;
        // Insets the arc by one and a half stroke widths, so the thumb, centred on the stroke's
        // centre line, stays inside the view. For example, a 10 px stroke gives an inset of 15 px.
        arcRect.set(
                halfStroke + strokeWidth,
                halfStroke + strokeWidth,
                getWidth() - halfStroke - strokeWidth,
                getWidth() - halfStroke - strokeWidth);
        //Draw background circle bar
        canvas.drawArc(arcRect, 0, 360, false, paint);

        //Draw progress circle bar
        paint.setColor(progressColor);
        float maxRatio = 100;
        // Progress is on a 0 to 100 scale, so 25 gives 90 degrees. Only the upper end is clamped.
        float angle = progress * 360 / maxRatio;
        if (angle > 360) {
            angle = 360;
        }
        // Canvas angles run clockwise from 3 o'clock, so 270 starts the arc at 12 o'clock.
        canvas.drawArc(arcRect, 270, angle, false, paint);

        //Radius of the circle the thumb moves on
        float pathRadius = outerRadius - halfStroke - strokeWidth;
        // Uses the same 270 offset so the thumb sits at the end of the progress arc.
        angle += 270;
        int centerX = getThumbX(outerRadius, pathRadius, angle);
        int centerY = getThumbY(outerRadius, pathRadius, angle);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);
        // A background-coloured disc with a white disc inset by thumbBorderWidth draws a ringed
        // thumb.
        canvas.drawCircle(centerX, centerY, thumbRadius, paint);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(centerX, centerY, thumbRadius - thumbBorderWidth, paint);
    }

    /**
     * Compute coordinate of thumb's X position
     *
     * @param outerRadius radius of progress
     * @param thumbRadius radius of the circle the thumb moves on
     * @param angle       current angle
     * @return position of X
     */
    private int getThumbX(int outerRadius, float thumbRadius, float angle) {
        // The parameter named thumbRadius is the radius of the path the thumb moves on, not the
        // field. With y pointing down, angle 270 gives the top centre: cos is 0 and sin is -1.
        return (int) (outerRadius + (thumbRadius * Math.cos(Math.PI * angle / 180)));
    }

    /**
     * Compute coordinate of thumb's Y position
     *
     * @param outerRadius radius of progress
     * @param thumbRadius radius of the circle the thumb moves on
     * @param angle       current angle
     * @return position of Y
     */
    private int getThumbY(int outerRadius, float thumbRadius, float angle) {
        return (int) (outerRadius + (thumbRadius * Math.sin(Math.PI * angle / 180)));
    }

}
