/*
 * Draws an animated loading indicator: fifteen dots on a circle, cycling through three colors,
 * each sliding through the center to the mirrored point in turn while the ring rotates. onMeasure
 * fixes a square size and lays out the dots via updateDots. onDraw derives a 0 to 1 cycle phase
 * from elapsed time and keeps invalidating while running. start, stop and reset drive the clock;
 * stop freezes the phase and start resumes from it.
 */
package com.smart.framework.component;

import android.animation.TimeInterpolator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.smart.ezlife.R;

public class CircleProgress extends View {
	private static final int DOT_COUNT = 15;
	private static final int DEFAULT_PADDING = 24;

	private static final int COLOR_COUNT = 3;
	private static final int COLOR_1 = 0xFFE5282C;
	private static final int COLOR_2 = 0xFF1F909A;
	private static final int COLOR_3 = 0xFFFC9E12;

	/**
	 * Multiplier from degrees to radians, pi/180.
	 */
	private final double RADIAN_PER_DEGREE = 0.017453292519943295d;

	private int size;
	private long duration; // default, 1800 miliseconds;
	private long startTime;
	/**
	 * Kept after stop so the frozen phase can be redrawn and resumed by start.
	 */
	private long elapsedTime;
	private boolean running = false;

	private Paint paint;
	private int[] colors;
	private int dotRadius;
	private Dot[] dots;
	private Point center = new Point();
	private TimeInterpolator interpolator = new CircleProgressInterpolator();

	static class Dot {
		float x;
		float y;
		int color;

		Dot(float x, float y, int color) {
			this.x = x;
			this.y = y;
			this.color = color;
		}
	}

	public CircleProgress(Context context) {
		super(context);
		duration = 1800;
		initAttrs(null, 0);
	}

	public CircleProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		duration = 1800;
		initAttrs(attrs, 0);
	}

	public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		duration = 1800;
		initAttrs(attrs, defStyle);
	}

	private void initAttrs(AttributeSet attrs, int defStyle) {
		dots = new Dot[DOT_COUNT];

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);

		final TypedArray a =
			getContext().obtainStyledAttributes(attrs, R.styleable.CircleProgress, defStyle, 0);
		int color1 = a.getColor(R.styleable.CircleProgress_circleProgressColor1, COLOR_1);
		int color2 = a.getColor(R.styleable.CircleProgress_circleProgressColor2, COLOR_2);
		int color3 = a.getColor(R.styleable.CircleProgress_circleProgressColor3, COLOR_3);
		a.recycle();
		colors = new int[]{color1, color2, color3};
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// getDefaultSize uses this default only for an UNSPECIFIED spec and otherwise takes the
		// spec's size.
		int defaultSize = getResources().getDimensionPixelSize(R.dimen.default_circle_view_size);
		int width = getDefaultSize(defaultSize, widthMeasureSpec);
		int height = getDefaultSize(defaultSize, heightMeasureSpec);
		size = Math.min(width, height);
		setMeasuredDimension(size, size);
		center.set(size / 2, size / 2);
		// The dots are rebuilt at full radius on every measure, which replaces a factor passed
		// earlier to setRadius.
		updateDots(1.0f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		canvas.translate(center.x, center.y);
		float factor = getFactor();
		// The ring turns up to 36 degrees per cycle, e.g. 18 degrees at phase 0.5.
		canvas.rotate(36 * factor);
		for (int i = 0; i < DOT_COUNT; ++i) {
			paint.setColor(dots[i].color);
			float alphaFactor = getDotAlpha(i, factor);
			// Draws at p - 2p*alpha, so alpha 0 leaves a dot at its place, alpha 1 puts it at the
			// mirrored point -p, and 0.5 puts it at the center.
			canvas.drawCircle(dots[i].x - 2 * dots[i].x * alphaFactor,
					dots[i].y - 2 * dots[i].y * alphaFactor,
					dotRadius, paint);
		}
		canvas.restore();
		if (running) {
			postInvalidate();
		}
	}

	private void updateDots(float factor) {
		// size/3 is integer division before the factor: size 300 gives radius 100 and dotRadius
		// 100/8 = 12.
		int radius = (int) (size / 3 * factor);
		dotRadius = radius / 8;
		for (int i = 0; i < DOT_COUNT; ++i) {
			// Dots are spaced 24 degrees apart. Dot 0 sits at (0, -radius), straight up in canvas
			// coordinates, and dot 6 (144 degrees) at about (-0.59r, 0.81r).
			float dx = -radius * (float) Math.sin(RADIAN_PER_DEGREE * 360/DOT_COUNT * i);
			float dy = -radius * (float) Math.cos(RADIAN_PER_DEGREE * 360/DOT_COUNT * i);
			int color = colors[i % COLOR_COUNT];
			dots[i] = new Dot(dx, dy, color);
		}
	}

	private float getFactor() {
		if (running) {
			elapsedTime = AnimationUtils.currentAnimationTimeMillis() - startTime;
		}
		// Wraps elapsed time into one cycle: 2700ms over 1800ms is 1.5, giving phase 0.5.
		return (float) elapsedTime / duration % 1;
	}

	private float getDotAlpha(int i, float factor) {
		float result;
		float delay = 0.044000003f;
		// Dot i starts moving at phase i*0.044 and completes a third of a cycle later. Dot 14
		// starts at 0.616 and reaches 1 near 0.949, so all dots arrive before the phase wraps to
		// 0.
		float timeFactor = (factor - i * delay) * COLOR_COUNT;
		if (timeFactor < 0) {
			result = 0;
		} else if (timeFactor > 1) {
			result = 1;
		} else {
			result = timeFactor;
		}
		// The clamped 0 to 1 value goes through the interpolator, which setInterpolator can swap.
		return interpolator.getInterpolation(result);
	}

	public void start() {
		// The start time is backdated by the frozen progress so the phase continues where stop
		// left it, and not from zero.
		elapsedTime = elapsedTime % duration;
		startTime = AnimationUtils.currentAnimationTimeMillis() - elapsedTime;
		running = true;
		postInvalidate();
	}

	/**
	 * With running false, onDraw does not repost, so this draws a single frame at phase 0.
	 */
	public void reset() {
		stop();
		elapsedTime = 0;
		postInvalidate();
	}

	public void stop() {
		running = false;
	}

	public void setInterpolator(TimeInterpolator interpolator) {
		this.interpolator = interpolator;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	/**
	 * Calls start to restart the clock from the preserved phase with the resized dots.
	 */
	public void setRadius(float factor) {
		stop();
		updateDots(factor);
		start();
	}
}
