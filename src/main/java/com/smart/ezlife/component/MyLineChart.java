/*
 * Line chart that, once per touch gesture, calls the chart library's disableScroll when the finger
 * has moved mostly sideways, asking the parent not to intercept the rest of that gesture.
 */
package com.smart.ezlife.component;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;

public class MyLineChart extends LineChart {
    /**
     * chart touch state
     * X,Y
     */
    private int downX;
    private int downY;
    private boolean scrollLocked;

    public MyLineChart(Context context) {
        super(context);
    }

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLineChart(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction() ;
        switch( action ) {
            case MotionEvent.ACTION_DOWN:
                this.downX= (int) event.getX();
                this.downY= (int) event.getY();
                // A new gesture clears the lock so the test below can run again.
                this.scrollLocked=false;
                break;
            case MotionEvent.ACTION_MOVE:
                if(!scrollLocked) {
                    // Sideways movement must exceed twice the vertical movement: from (100, 100),
                    // a move to (130, 110) gives 30 > 20 and locks, while (115, 110) gives 15 >
                    // 20, which is false.
                    boolean friendlyScroll = (Math.abs(event.getX() - this.downX) > Math.abs(event
                            .getY() - downY)*2) ;
                    if ( friendlyScroll ) {
                        //左右滚动
                        disableScroll();
                        this.scrollLocked=true;
                    }
                }
            default :
                break ;
        }
        return super.onTouchEvent(event);
    }



}
