/*
 * Swipe-to-refresh layout that can be tied to a scrolling child, and stops reporting touch events
 * as handled once that child has scrolled down more than one pixel. Without a target it behaves as
 * the base layout, and an exception during handling counts the event as consumed.
 */
package com.smart.framework.component;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;

public class ScrollSwipeRefreshLayout extends SwipeRefreshLayout {

	private ViewGroup scrollTarget;
	
	public ScrollSwipeRefreshLayout(Context context) {
		super(context);
	}

	public ScrollSwipeRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ViewGroup getViewGroup(){
		return this.scrollTarget;
	}
	
	public void setViewGroup(ViewGroup scrollTarget){
		this.scrollTarget = scrollTarget;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try{
			// With scrollY 0 or 1 the refresh gesture works normally; at 2 or more super still
			// processes the event, but false reports it unconsumed.
			if (this.scrollTarget != null) {
				if (this.scrollTarget.getScrollY() > 1) {
					super.onTouchEvent(ev);
					return false;
				}
				return super.onTouchEvent(ev);
			} else {
				return super.onTouchEvent(ev);
			}
		}catch(Exception e){
			return true;
		}
		
	}

}
