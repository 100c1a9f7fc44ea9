/*
 * Scroll container that takes a touch gesture from its children once the finger has moved
 * vertically more than the system touch slop since it went down. It records the raw Y on
 * ACTION_DOWN and compares each ACTION_MOVE against it, and any exception during interception
 * counts as taking the gesture.
 */
package com.smart.framework.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ScrollView;

public class RecyclerScrollview extends ScrollView {

	/**
	 * Scaled distance in pixels a move must exceed to count as a scroll; read in every
	 * constructor.
	 */
	private int touchSlop;
	private int lastTouchY;

	public RecyclerScrollview(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public RecyclerScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public RecyclerScrollview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		try {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_MOVE:

				// Raw screen Y keeps the offset independent of this view's position; with slop 8,
				// a down at 100 and a move at 110 give 10, so the gesture is taken.
				int offset = (int) ev.getRawY() - lastTouchY;

				if (Math.abs(offset) > touchSlop) {
					// Super still sees the event so its own drag tracking stays current, but its
					// answer is ignored.
					super.onInterceptTouchEvent(ev);
					return true;
				}

				break;
			case MotionEvent.ACTION_DOWN:
				lastTouchY = (int) ev.getRawY();
				break;
			}

			return super.onInterceptTouchEvent(ev);
		} catch (Exception ex) {
			return true;
		}
	}
}
