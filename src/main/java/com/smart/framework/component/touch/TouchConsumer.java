package com.smart.framework.component.touch;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swallows every touch on the view it is set on, so the views beneath it get none, e.g. while
 * a "device not available" cover is shown.
 */
public class TouchConsumer implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
