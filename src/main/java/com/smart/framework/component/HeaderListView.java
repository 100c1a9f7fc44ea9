/*
 * A vertical RecyclerView that shrinks an external header as the list scrolls and asks a listener
 * for more items when the last item shows. setHeader supplies the header and its height bounds,
 * and sets a top padding equal to the collapse range and a top margin of the minimum height. Only
 * after setHeader runs does the scroll listener resize the header. The ScrollListener sums dy and
 * sets the header height to the maximum minus that sum, floored at the minimum.
 */
package com.smart.framework.component;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.Interpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class HeaderListView extends RecyclerView {
	public static final float DEFAULT_SCROLL_FACTOR = 0.5f;
	public static final int DEFAULT_SPACING = 10;
	private TextView titleView;
	private TextView subtitleView;
	private View headerView;
	private LinearLayoutManager layoutManager;
	private HeaderListener listener;
	private int headerMinHeight;
	private int headerMaxHeight;
	private int scrollRange;
	private boolean ready;
	private AnimationSet animationSet;

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public HeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	/**
	 * This view's and the header's layout params must be RelativeLayout.LayoutParams or the casts
	 * fail. Example: min 100 and max 300 give range 200, top padding 200 and top margin 100.
	 */
	public void setHeader(View header, TextView titleView, TextView subtitleView, int minHeight, int maxHeight) {
		headerView = header;
		this.titleView = titleView;
		this.subtitleView = subtitleView;
		headerMinHeight = minHeight;
		headerMaxHeight = maxHeight;
		scrollRange = headerMaxHeight - headerMinHeight;
		setPadding(0, scrollRange, 0, 0);
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) this.getLayoutParams();
		lp.topMargin = minHeight;
		this.setLayoutParams(lp);
		notifyHeaderReady();
		ready = true;
	}

	public void setOnHeaderListViewListener(HeaderListener listener) {
		this.listener = listener;
	}

	public interface HeaderListener {
		boolean loadMore();

		int getCount();

		boolean isLoading();
	}

	/**
	 * Maps collapse progress from the header's current height. With header 200, min 100 and range
	 * 200, remaining is 100 and the result is (200-100)/200 = 0.5; a fully collapsed header gives
	 * 1.
	 */
	private Interpolator interpolator = new Interpolator() {
		@Override
		public float getInterpolation(float input) {
			int remaining = headerView.getHeight() - headerMinHeight;
			if (remaining == 0) {
				return 1.0f;
			} else {
				return  (scrollRange - remaining) * 1.0f / scrollRange;
			}
		}
	};

	private void init(Context context) {
		layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
		setLayoutManager(layoutManager);
		setOnScrollListener(new ScrollListener());
	}

	/**
	 * Assumes every row is as tall as the first child: height 80 at index 3 gives 240. Returns 0
	 * when there are no children.
	 */
	public int getItemOffset(int index) {
		if (index == 0) {
			return 0;
		}
		View view = getChildAt(0);
		if (view == null) {
			return 0;
		}
		return view.getHeight() * index;
	}

	private boolean updateHeaderHeight(int scrolled) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) headerView.getLayoutParams();
		// Max 300 and min 100: scrolled 120 gives 180, and scrolled 250 is floored to 100. Returns
		// true once at the minimum.
		params.height = Math.max(headerMaxHeight - scrolled, headerMinHeight);
		headerView.setLayoutParams(params);
		return params.height == headerMinHeight;
	}

	private void notifyHeaderReady() {

	}

	class ScrollListener extends OnScrollListener {
		private boolean collapsed;
		private int scrolled;

		public void resetScroll() {
			scrolled = 0;
		}

		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			switch (newState) {
			default:
				super.onScrollStateChanged(recyclerView, newState);
				return;
			}
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			if (recyclerView.getChildCount() == 0) {
				return;
			}
			
			// The load check runs before the ready test, so paging works even if setHeader was
			// never called.
			if (listener != null && !listener.isLoading()) {
				checkLoadMore();
			}

			if (!ready) {
				return;
			}
			// Running total of all dy since the listener was created or resetScroll zeroed it.
			scrolled += dy;

			// Within the range the header follows every scroll. Past it, one more update runs only
			// if not yet collapsed, so a fling that jumps beyond the range still clamps the header
			// to its minimum, and later scrolls skip the layout change.
			if (scrolled <= scrollRange) {
				collapsed = updateHeaderHeight(scrolled);
			} else if (!collapsed) {
				collapsed = updateHeaderHeight(scrolled);
			}
		}

		private void checkLoadMore() {
			int lastVisible = layoutManager.findLastVisibleItemPosition();
			// Fires when the last visible position equals count-1; the boolean from loadMore is
			// ignored.
			if (lastVisible == listener.getCount() - 1) {
				listener.loadMore();
			}
		}
	}
}
