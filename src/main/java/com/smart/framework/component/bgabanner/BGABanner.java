package com.smart.framework.component.bgabanner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide pager. The child views given in the layout become its pages, swiped through a ViewPager;
 * with no children it shows one blank page. With {@link #setEnterSkipViewIdAndDelegate} the
 * enter view shows only on the last page and the skip view on every other page, and a click on
 * either goes to the delegate.
 */
public class BGABanner extends RelativeLayout {

    private ViewPager viewPager;
    private final List<View> pages = new ArrayList<>();
    private View enterView;
    private View skipView;

    public BGABanner(Context context) {
        this(context, null);
    }

    public BGABanner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BGABanner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 0) {
            View page = getChildAt(0);
            removeViewAt(0);
            pages.add(page);
        }
        if (pages.isEmpty()) {
            pages.add(new View(getContext()));
        }
        viewPager = new ViewPager(getContext());
        viewPager.setAdapter(new PageAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateEnterSkipViews();
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Finds the enter and skip views by id in the window this banner is in (either id may be 0)
     * and sends their clicks to delegate.
     */
    public void setEnterSkipViewIdAndDelegate(int enterViewId, int skipViewId, final GuideDelegate delegate) {
        View root = getRootView();
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (delegate != null) {
                    delegate.onClickEnterOrSkip();
                }
            }
        };
        if (enterViewId != 0) {
            enterView = root.findViewById(enterViewId);
            if (enterView != null) {
                enterView.setOnClickListener(clickListener);
            }
        }
        if (skipViewId != 0) {
            skipView = root.findViewById(skipViewId);
            if (skipView != null) {
                skipView.setOnClickListener(clickListener);
            }
        }
        updateEnterSkipViews();
    }

    private void updateEnterSkipViews() {
        boolean lastPage = viewPager == null || viewPager.getCurrentItem() == pages.size() - 1;
        if (enterView != null) {
            enterView.setVisibility(lastPage ? View.VISIBLE : View.GONE);
        }
        if (skipView != null) {
            skipView.setVisibility(lastPage ? View.GONE : View.VISIBLE);
        }
    }

    private class PageAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Told when the enter or the skip view is clicked.
     */
    public interface GuideDelegate {
        void onClickEnterOrSkip();
    }
}
