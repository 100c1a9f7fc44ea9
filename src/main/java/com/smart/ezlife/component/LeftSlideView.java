/*
 * Horizontal scroll row whose content slides left to expose a child with id delete_tv, then snaps
 * fully open or closed when the finger lifts. onMeasure finds that child once, onLayout caches its
 * width as the open scroll offset, and settle, openMenu and closeMenu all scroll to 0 or to that
 * width while keeping the opened flag in step. The listener is called on touches and openings
 * without a null check, so it must be set before the row is touched or opened.
 */
package com.smart.ezlife.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

import com.smart.ezlife.R;

public class LeftSlideView extends HorizontalScrollView {

    private View deleteView; // 删除View
    private int menuWidth; // 菜单宽度
    private Boolean measured = false; // 是否测量过

    private Boolean opened = false;

    public LeftSlideView(Context context) {
        super(context, null);
    }

    public LeftSlideView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeftSlideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setOverScrollMode(View.OVER_SCROLL_NEVER); // 取消越界滑动
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!measured) {
            // Done here rather than in the constructor because children from XML are attached by
            // now, and it must happen before onLayout reads this view's width.
            deleteView = findViewById(R.id.delete_tv);
            measured = true; // 确保只调用一次
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // This runs only when the bounds change: the row is forced back to closed and menuWidth is
        // refreshed from the delete view.
        if (changed) {
            scrollTo(0, 0); // 初始化的时候，确保是关闭菜单状态。除非你记录上次状态
            menuWidth = deleteView.getWidth();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                slidingListener.onSlideTouched(this);
                break;
            // Returning true without calling super stops the base scroll view from running its own
            // fling, so settle alone decides where the row comes to rest.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true; // 我们要接管事件
        }

        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

    }

    // 手指抬起时调用
    private void settle() {
        // Half the menu width is the threshold: with menuWidth 200, a scroll of 100 opens the row
        // and 99 closes it. Closing does not notify the listener.
        if (getScrollX() >= menuWidth / 2) {
            smoothScrollTo(menuWidth, 0);
            opened = true;
            slidingListener.onMenuOpened(this);
        } else {
            smoothScrollTo(0, 0);
            opened = false;
        }
    }

    public void openMenu(){
        // The guard keeps the listener from hearing a second open for a row that is already open.
        if(opened) return;
        smoothScrollTo(menuWidth, 0);
        opened = true;
        slidingListener.onMenuOpened(this);
    }

    public void closeMenu(){
        if(!opened) return;
        smoothScrollTo(0, 0);
        opened = false;
    }



    private LeftSlideView.SlidingButtonListener slidingListener;

    /**
     * 注册滑动监听
     */
    public void setSlidingButtonListener(LeftSlideView.SlidingButtonListener listener) {
        slidingListener = listener;
    }

    public interface SlidingButtonListener {

        void onMenuOpened(View view);

        void onSlideTouched(LeftSlideView leftSlideView);
    }
}
