package com.smart.framework.component.customseekbar;

/**
 * Supported shape for thumb
 *
 */
public interface ThumbShape {
    /**
     * Circled round as the default thumb shape
     */
    int SHAPE_ROUND = 0;
    /**
     * Square for thumb
     */
    int SHAPE_SQUARE = 1;
    /**
     * Arrow for thumb
     */
    int SHAPE_ARROW = 2;
}
