package com.smart.framework.component.customseekbar;

/**
 * States of Custom SeekBar
 *
 */
public interface SeekBarState {

    /**
     * Normal state
     */
    int STATE_IDLE = 0;

    /**
     * Active state
     */
    int STATE_ACTIVE = 1;

    /**
     * Dragging thumb state
     */
    int STATE_DRAGGING = 2;

    /**
     * Released from dragging state
     */
    int STATE_RELEASED = 3;

    /**
     * Disabled state
     */
    int STATE_DISABLED = 4;
}
