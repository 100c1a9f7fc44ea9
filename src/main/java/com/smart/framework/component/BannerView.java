/*
 * Shows a looping, auto-advancing image carousel. setData passes in the items, and initViews
 * builds one Fresco page view per item, plus a copy of the last item in front and a copy of the
 * first item behind, along with a row of dots that marks the selected item. A single-thread
 * scheduler ticks every five seconds, advancing currentPosition off the UI thread and posting to a
 * Handler that moves the ViewPager. The page-change listener pauses the timer while the user drags
 * and restarts it on idle. It also jumps without animation from either copy to the real page it
 * mirrors, so the carousel appears endless. Nothing is shown until setData has been given a
 * non-empty list.
 */
package com.smart.framework.component;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.smart.ezlife.R;
import com.smart.framework.component.listener.OnViewLoadListener;
import com.smart.framework.component.customseekbar.DimensionUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class BannerView extends FrameLayout
{
    /**
     * Fixed duration in milliseconds of every animated page change, handed to FixedSpeedScroller
     * in initViews.
     */
    private static final int SCROLL_DURATION = 700;
    
    private Context context;
    
    /**
     * Adapter pages, two more than items after initViews: index 0 copies the last item and the
     * final index copies the first.
     */
    private List<SimpleDraweeView> pageViews;
    
    /**
     * One dot per real item; dot i is lit when a page showing item i is selected.
     */
    private List<View> dotViews;
    
    private OnViewLoadListener viewLoadListener;
    
    /**
     * Set once the layout has been inflated into this view; later initViews calls reuse it, and
     * setAutoPlayer touches the timer only after this.
     */
    private boolean initialized;
    
    private ViewPager viewPager;
    
    private boolean autoPlay = true;
    
    /**
     * True from the start of a drag until the pager next becomes idle; timer steps and restarts
     * are held off meanwhile.
     */
    private boolean userScrolling = false;
    
    /**
     * Replaced by a new executor on each start and only shut down on stop, so onAttachedToWindow
     * can tell a stopped timer by isShutdown.
     */
    private ScheduledExecutorService scheduler;
    
    /**
     * Adapter index from 0 to items.size() + 1, written by the timer thread on each tick and by
     * scrollToPage after each settle.
     */
    private int currentPosition = 0;//当前轮播图的页码
    
    private List<BannerItem> items;
    
    private boolean loopEnabled = true;
    
    /**
     * Created with the Looper of the thread that builds the view, so page changes posted by the
     * timer thread run there.
     */
    private Handler handler = new AutoScrollHandler();
    
    private OnBannerItemClickListener itemClickListener;
    
    public static final int SCALE_FIT_CENTER = 1;
    
    public static final int SCALE_FIT_XY = 2;
    
    public static final int SCALE_CENTER_CROP = 3;
    
    private ScalingUtils.ScaleType scaleType;
    
    /**
     * A value of 0 means the attribute was absent, and getImageHierarchy then leaves that image
     * unset; the same holds for the two fields below.
     */
    private int placeholderResId;
    
    private int failureImageResId;
    
    private int retryImageResId;
    
    public BannerView(Context context)
    {
        this(context, null);
    }
    
    public BannerView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }
    
    public BannerView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        this.context = context;
        
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SBannerView);
        placeholderResId = ta.getResourceId(R.styleable.SBannerView_bannerPlaceholderImage, 0);
        failureImageResId = ta.getResourceId(R.styleable.SBannerView_bannerFailureImage, 0);
        retryImageResId = ta.getResourceId(R.styleable.SBannerView_bannerRetryImage, 0);
        // The scale type defaults to centre crop. Values other than 1 to 3 leave scaleType null.
        int scaleType = ta.getInt(R.styleable.SBannerView_bannerScaleType, SCALE_CENTER_CROP);
        if (scaleType == SCALE_FIT_CENTER)
        {
            this.scaleType = ScalingUtils.ScaleType.FIT_CENTER;
        }
        else if (scaleType == SCALE_FIT_XY)
        {
            this.scaleType = ScalingUtils.ScaleType.FIT_XY;
        }
        else if (scaleType == SCALE_CENTER_CROP)
        {
            this.scaleType = ScalingUtils.ScaleType.CENTER_CROP;
        }
        ta.recycle();
    }
    
    public void setOnViewLoadListener(OnViewLoadListener viewLoadListener)
    {
        this.viewLoadListener = viewLoadListener;
    }
    
    /**
     * 设置是否自动播放，默认自动播放
     * 
     * @param autoPlay
     */
    public void setAutoPlayer(boolean autoPlay)
    {
        // Before the first setData only the flag is stored, and setData starts playback later.
        // After that the scheduler is started or stopped here (during a drag the drag's end starts
        // it), and both paths then store the new value.
        if (this.autoPlay == autoPlay)
        {
            return;
        }
        else if (!initialized)
        {
            this.autoPlay = autoPlay;
        }
        else
        {
            // this.autoPlay still holds the old value here, so true means play is being switched
            // off.
            if (this.autoPlay)
            {
                stopAutoPlay();
            }
            else if (!userScrolling)
            {
                startAutoPlay();
            }
        }
        this.autoPlay = autoPlay;
    }
    
    /**
     * 设置轮播图数据
     * 
     * @param items
     */
    public void setData(List<BannerItem> items)
    {
        // Null or empty input keeps whatever is shown; the first non-empty list builds the views
        // and may start the timer, while later ones only rebuild the pages.
        if (items == null || items.size() == 0)
        {
            return;
        }
        
        if (this.items != null)
        {
            updateItems(items);
        }
        else
        {
            this.items = items;
            initViews(context);
            if (autoPlay)
            {
                startAutoPlay();
            }
        }
    }
    
    /**
     * 轮播图数据改变时使用，此时只需要调用这个方法刷新就可以了
     * 
     * @param items
     */
    public void updateItems(List<BannerItem> items)
    {
        if (items == null || items.size() == 0)
        {
            return;
        }
        
        // A running timer is left as it is and keeps stepping over the rebuilt pages.
        this.items = items;
        initViews(context);
    }
    
    public void setOnBannerItemClickListener(OnBannerItemClickListener itemClickListener)
    {
        this.itemClickListener = itemClickListener;
    }
    
    public void clear()
    {
        if (pageViews != null)
        {
            for (int i = 0; i < pageViews.size(); i++)
            {
                // Clearing each drawable's callback stops the drawable from holding on to its page
                // view.
                Drawable d = pageViews.get(i).getDrawable();
                if (d != null)
                {
                    d.setCallback(null);
                }
            }
            
            pageViews.clear();
        }
        
        // The timer would tick over the emptied pages, and its thread outlive the view.
        stopAutoPlay();
        itemClickListener = null;
    }
    
    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        // Plays on where a detach stopped the timer; a cleared banner has no pages to play.
        if (autoPlay && !userScrolling && scheduler != null && scheduler.isShutdown() && !pageViews.isEmpty())
        {
            startAutoPlay();
        }
    }
    
    @Override
    protected void onDetachedFromWindow()
    {
        // The timer's thread would otherwise keep running after the view is gone.
        stopAutoPlay();
        super.onDetachedFromWindow();
    }
    
    private void startAutoPlay()
    {
        // A shut-down executor cannot be reused, so each start makes a fresh one; the first tick
        // comes one second after start, then one every five seconds.
        scheduler = Executors.newSingleThreadScheduledExecutor();
        scheduler.scheduleAtFixedRate(new AutoScrollTask(), 1, 5, TimeUnit.SECONDS);
    }
    
    private void stopAutoPlay()
    {
        // Without a prior startAutoPlay there is no scheduler to stop. After shutdown, the periodic
        // task does not run again.
        if (scheduler != null)
        {
            scheduler.shutdown();
        }
    }
    
    private void initViews(Context context)
    {
        // Fresh lists on every build, so the adapter below never sees pages from an earlier data
        // set.
        pageViews = new ArrayList<SimpleDraweeView>();
        dotViews = new ArrayList<View>();
        if (!initialized)
        {
            initialized = true;
            // With attachToRoot set to true, the layout goes under this FrameLayout, where
            // findViewById then finds dotLayout and viewPager.
            LayoutInflater.from(context).inflate(R.layout.s_bannerview, this, true);
        }
        
        LinearLayout linearDotLayout = (LinearLayout)findViewById(R.id.dotLayout);
        
        linearDotLayout.removeAllViews();//移除所有小圆点
        
        LinearLayout.LayoutParams dotLp;
        
        // 将最后一个ImageView添加进来
        addItemView(items.get(items.size() - 1), items.size() - 1);
        // Example: if dpToPx returns 24, each dot is 24 px square with 12 px of margin on either
        // side.
        int dotSize = DimensionUtil.dpToPx(getContext(), 8.0F);//小圆点宽高
        int dotMargin = dotSize / 2;//小圆点左右外边距
        for (int i = 0; i < items.size(); i++)
        {
            // Page i + 1 shows item i, and the dot added beside it has index i.
            addItemView(items.get(i), i);
            
            // 动态给viewpager添加对应的下面的小圆点
            View dotView = new View(context.getApplicationContext());
            dotLp = new LinearLayout.LayoutParams(dotSize, dotSize);
            dotLp.leftMargin = dotMargin;
            dotLp.rightMargin = dotMargin;
            linearDotLayout.addView(dotView, dotLp);
            
            dotViews.add(dotView);
        }
        
        // 将第一个ImageView添加进来
        addItemView(items.get(0), 0);
        
        // 设置图片滚动监听
        viewPager = (ViewPager)findViewById(R.id.viewPager);
        // Drops page views left by an earlier adapter before the new adapter is set.
        viewPager.removeAllViews();
        viewPager.setFocusable(true);
        viewPager.setAdapter(new BannerPagerAdapter(pageViews));
        // Replaces any listener from an earlier build, so only one listener responds to page
        // changes.
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // A new scroller is swapped in on every build, so animated page changes from the timer or
        // after a swipe take SCROLL_DURATION.
        FixedSpeedScroller scroller = new FixedSpeedScroller(context);
        scroller.setDuration(SCROLL_DURATION);
        scroller.attachToViewPager(viewPager);
        
        // 设置图片轮播的起始位置
        viewPager.setCurrentItem(1);
        
        // Fires on every build, including rebuilds from updateItems.
        if (viewLoadListener != null)
        {
            viewLoadListener.onViewLoaded(this);
        }
    }
    
    private void addItemView(BannerItem item, int index)
    {
        SimpleDraweeView pageView = new SimpleDraweeView(context.getApplicationContext());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The URL is kept in the tag and only loaded when the adapter instantiates the page.
        pageView.setTag(item.imageUrl);
        pageView.setLayoutParams(lp);
        pageView.setHierarchy(getImageHierarchy());
        // Index and data are fixed here; a later updateItems makes new page views rather than
        // changing these.
        pageView.setOnClickListener(new ItemClickListener(index, item.data));
        pageViews.add(pageView);
    }
    
    private GenericDraweeHierarchy getImageHierarchy()
    {
        // Built per call so that every page view owns its own hierarchy; images fade in over 300
        // ms.
        GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources()).setFadeDuration(300).build();
        
        if (placeholderResId != 0)
        {
            hierarchy.setPlaceholderImage(placeholderResId);
        }
        
        if (failureImageResId != 0)
        {
            hierarchy.setFailureImage(failureImageResId);
        }
        
        if (retryImageResId != 0)
        {
            hierarchy.setRetryImage(retryImageResId);
        }
        
        hierarchy.setActualImageScaleType(scaleType);
        
        return hierarchy;
    }
    
    /**
     * imageUrl is parsed as a URI for Fresco when the page is created, and data is handed back
     * unchanged to OnBannerItemClickListener.
     */
    public static class BannerItem
    {
        public String imageUrl;
        
        public Object data;
        
        public BannerItem(String imageUrl, Object data)
        {
            this.imageUrl = imageUrl;
            this.data = data;
        }
    }
    
    /**
     * 利用线程池定时执行动画轮播
     */
    private class AutoScrollTask implements Runnable
    {
        
        @Override
        public void run()
        {
            synchronized (viewPager)
            {
                // Example with 3 items (5 pages): from 4 the next value is 0, but once the pager
                // settles on 4, scrollToPage resets it to 1.
                currentPosition = (currentPosition + 1) % pageViews.size();
                // Only a message is sent here; the pager itself is moved on the handler's thread.
                handler.obtainMessage().sendToTarget();
            }
        }
        
    }
    
    /**
     * 接收定时任务发送来的消息，执行切换ViewPage当前项
     */
    @SuppressLint("HandlerLeak")
    private class AutoScrollHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // If a drag began after the tick was posted, the step is dropped.
            if (!userScrolling)
            {
                viewPager.setCurrentItem(currentPosition);
            }
        }
    }
    
    /**
     * 当ViewPager中页面的状态发生改变时调用
     */
    private class PageChangeListener implements ViewPager.OnPageChangeListener
    {
        @Override
        public void onPageScrollStateChanged(int state)
        {
            switch (state)
            {
                // Runs after every settle, whether the move came from the timer or a swipe.
                case android.support.v4.view.ViewPager.SCROLL_STATE_IDLE:
                    // viewPager没有滚动
                    scrollToPage(viewPager.getCurrentItem());
                    // 如果之前用户滚动过，则重新开启自动播放
                    if (userScrolling)
                    {
                        userScrolling = false;
                        if (autoPlay)
                        {
                            startAutoPlay();
                        }
                    }
                    break;
                case android.support.v4.view.ViewPager.SCROLL_STATE_DRAGGING:
                    // viewPager由于用户的操作而滚动
                    userScrolling = true;
                    // The timer is shut down for the length of the drag, and the idle case starts
                    // a new one.
                    if (autoPlay)
                    {
                        stopAutoPlay();
                    }
                    break;
            }
        }
        
        /**
         * Example with 3 items: settling on page 0 (copy of item 3) jumps to page 3, page 4 (copy
         * of item 1) jumps to page 1, and pages 1 to 3 stay; both pages show the same image, so
         * the jump is not seen.
         */
        private void scrollToPage(int position)
        {
            int targetPosition = position;
            if (position == 0)
            {
                // 首页切换到最后一页，不带动画
                targetPosition = items.size();
            }
            else if (position == items.size() + 1)
            {
                // 末页切换到首页，不带动画
                targetPosition = 1;
            }
            
            if (position != targetPosition)
            {
                viewPager.setCurrentItem(targetPosition, false);
            }
            
            // Keeps the timer's next step relative to the page actually shown.
            currentPosition = targetPosition;
        }
        
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
        {
        }
        
        @Override
        public void onPageSelected(int position)
        {
            //当前页面的真实位置
            int realPosition = position;
            // Copies map to the real page they mirror, as in scrollToPage. Example with 3 items:
            // position 0 lights dot 2 and position 4 lights dot 0.
            if (realPosition == 0)
            {
                realPosition = items.size();
            }
            else if (realPosition == items.size() + 1)
            {
                realPosition = 1;
            }
            //改变小圆点
            for (int i = 0; i < dotViews.size(); i++)
            {
                if (i == realPosition - 1)
                {
                    dotViews.get(i).setBackgroundResource(R.drawable.dot_bg_selected);
                }
                else
                {
                    dotViews.get(i).setBackgroundResource(R.drawable.dot_bg);
                }
            }
        }
    }
    
    /**
     * 自定义ViewPager滚动速度控制器
     *
     */
    public class FixedSpeedScroller extends Scroller
    {
        /**
         * Used by both startScroll overloads; it is 2000 ms until setDuration is called, and
         * initViews sets it to SCROLL_DURATION.
         */
        private int duration = 2000;
        
        public FixedSpeedScroller(Context context)
        {
            super(context);
        }
        
        public FixedSpeedScroller(Context context, Interpolator interpolator)
        {
            super(context, interpolator);
        }
        
        public FixedSpeedScroller(Context context, Interpolator interpolator, boolean flywheel)
        {
            super(context, interpolator, flywheel);
        }
        
        public void setDuration(int duration)
        {
            this.duration = duration;
        }
        
        @Override
        public void startScroll(int startX, int startY, int dx, int dy, int duration)
        {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, this.duration);
        }
        
        @Override
        public void startScroll(int startX, int startY, int dx, int dy)
        {
            // Ignore received duration, use fixed one instead
            super.startScroll(startX, startY, dx, dy, duration);
        }
        
        public void attachToViewPager(ViewPager viewPager)
        {
            try
            {
                // Replaces ViewPager's private scroller by reflection; if the field cannot be
                // found or set, the exception is printed and the pager keeps its own scroller and
                // timing.
                Field scroller = ViewPager.class.getDeclaredField("mScroller");
                scroller.setAccessible(true);
                scroller.set(viewPager, this);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    
    private static class BannerPagerAdapter extends PagerAdapter
    {
        private List<SimpleDraweeView> views;
        
        public BannerPagerAdapter(List<SimpleDraweeView> views)
        {
            this.views = views;
        }
        
        @Override
        public int getCount()
        {
            return views.size();
        }
        
        @Override
        public void destroyItem(View container, int position, Object object)
        {
            // Only detaches the view from the pager; the view stays in the list and is added again
            // by instantiateItem.
            SimpleDraweeView view = views.get(position);
            ((ViewPager)container).removeView(view);
        }
        
        @Override
        public Object instantiateItem(View container, int position)
        {
            SimpleDraweeView img = views.get(position);
            // setImageURI is called again each time a page is re-created from the tag.
            img.setImageURI(Uri.parse((String)img.getTag()));
            ((ViewPager)container).addView(views.get(position));
            return views.get(position);
        }
        
        @Override
        public boolean isViewFromObject(View arg0, Object arg1)
        {
            // Pages are their own keys, since instantiateItem returns the view it adds.
            return arg0 == arg1;
        }
        
        @Override
        public void startUpdate(View arg0)
        {
        }
        
        @Override
        public void finishUpdate(View arg0)
        {
        }
        
        @Override
        public Parcelable saveState()
        {
            // No state is kept, so the pager restores nothing for this adapter.
            return null;
        }
        
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1)
        {
        }
    }
    
    public interface OnBannerItemClickListener
    {
        public void onItemClick(int position, Object data);
    }
    
    public class ItemClickListener implements OnClickListener
    {
        private int position;
        
        private Object data;
        
        public ItemClickListener(int position, Object data)
        {
            this.position = position;
            this.data = data;
        }
        
        @Override
        public void onClick(View v)
        {
            // The banner's listener is read at click time, so clicks after clear() or before a
            // listener is set do nothing.
            if (itemClickListener != null)
            {
                itemClickListener.onItemClick(position, data);
            }
        }
        
    }
}
