package com.smart.framework.component.customseekbar;

/**
 * Plain int constants; only 0 to 3 are defined, and nothing rejects other ints.
 */
public interface SeekBarAlign {
    /**
     * Align to start
     */
    int ALIGN_START = 0;
    /**
     * Align to end
     */
    int ALIGN_END = 1;
    /**
     * Align to center of seekbar of leftView and rightView
     */
    int ALIGN_CENTER = 2;
    /**
     * Align to edge of seekbar of leftView and rightView
     */
    int ALIGN_EDGE = 3;
}
