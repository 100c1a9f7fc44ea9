package com.smart.framework.component.customseekbar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * A configuration that holds the attributes of the custom seek bar
 *
 */
class SeekBarConfig {
    /**
     * Kept so other components built from this config, such as BubbleView, use the same context.
     */
    Context context;
    /**
     * Min progress allowed selected, 0 by default
     */
    int minValue = 0;
    /**
     * Max progress allowed selected, 100 by default
     */
    float maxValue = 100;
    /**
     * Expecting current position of seekbar must large than minValue and less
     * than maxValue. 0 by default
     */
    float currentValue = 0;
    /**
     * Scale of seekbar. 0 by default.
     */
    float stepValue = 0;
    /**
     * Set SeekBar reversed or not
     */
    boolean reversed = false;
    /**
     * Set SeekBar touchable statue
     */
    boolean touchEnabled = false;
    /**
     * Track if label is supposed to be position above or below track.
     */
    int gravity = 0;
    /**
     * Whether ticks are shown
     */
    boolean showTick = true;
    /**
     * @see #showTick
     */
    boolean showLabel = false;
    /**
     * Color of the seek track greater than thumb position, also the color of
     * the bubble.
     */
    int activeColor = Color.parseColor("#FF4081");
    /**
     * Color of the thumb, also the text color of the bubble.
     */
    int thumbColor = Color.parseColor("#FFFFFF");
    /**
     * Size of text of label, bubble popped above thumb
     *
     * @see BubbleView
     */
    int textSize;
    /**
     * Left view that located in the left side of the seekbar
     */
    View leftView = null;
    /**
     * Right view that located in the right side of the seekbar
     */
    View rightView = null;
    /**
     * Padding start of the seekbar
     */
    int paddingStart;
    /**
     * Padding end of the seekbar
     */
    int paddingEnd;
    /**
     * Color of the track less than thumb position
     */
    int inactiveColor = Color.parseColor("#D7D7D7");
    /**
     * The color of tick
     */
    int tickColor = Color.parseColor("#FF4081");
    /**
     * Current state of SeekBar
     */
    boolean enabled = true;
    /**
     * Number of ticks.
     *
     * @see #tickDrawable
     */
    int tickCount = 5;
    /**
     * @see #tickCount
     */
    int tickInterval = 1;
    /**
     * Distance between text and thumb.
     */
    int textPadding;
    /**
     * Text color of label
     *
     * @see #thumbColor
     */
    int textColor = Color.parseColor("#FF4081");
    /**
     * Vertical orientation of the seekbar.
     */
    boolean vertical = false;
    /**
     * True if want bubble invisible when finger loses contact
     */
    boolean autoHide = false;
    /**
     * Background drawable of the seekbar.
     */
    Drawable backgroundDrawable = null;
    /**
     * Progress drawable of the seekbar.
     */
    Drawable progressDrawable = null;
    /**
     * Color of the shadow.
     */
    int shadowColor = Color.parseColor("#FF4081");
    /**
     * The prefix of bubble text.
     */
    String prefixText = null;
    /**
     * The suffix of bubble text.
     */
    String suffixText = null;
    /**
     * Texts of the labels.
     */
    CharSequence[] labels = null;
    /**
     * @see #labels
     */
    int labelColor = Color.parseColor("#FF4081");
    /**
     * @see #labels
     */
    int labelTextSize;
    /**
     * The size of Thumb.
     */
    int thumbSize;
    /**
     * The drawable of tick in discrete mode.
     *
     * @see #tickCount
     */
    Drawable tickDrawable = null;
    /**
     * Support animation for thumb moving directly. False by default.
     */
    boolean animated = false;
    /**
     * Drawable instead of shape drawable for thumb.
     */
    Drawable thumbIcon;

    SeekBarConfig(Context context) {
        this.context = context;
        // Text sizes are stored in pixels, so 13 sp at scaledDensity 3 is 39 px. The values are
        // tied to this context's display metrics.
        this.textSize = DimensionUtil.spToPx(context, 13f);
        this.paddingStart = 0;
        this.paddingEnd = 0;
        // dp sizes are truncated, so 10 dp at density 2.625 gives 26 px.
        this.textPadding = DimensionUtil.dpToPx(context, 10f);
        this.labelTextSize = DimensionUtil.spToPx(context, 13f);
        this.thumbSize = DimensionUtil.dpToPx(context, 14f);
    }

    /**
     * Shallow copy: the Views, Drawables and labels array are shared with other, not duplicated.
     * Every new field must be added here too, or copies silently keep its default. Returns this
     * for chaining.
     */
    SeekBarConfig copyFrom(SeekBarConfig other) {
        this.context = other.context;

        this.minValue = other.minValue;
        this.maxValue = other.maxValue;
        this.currentValue = other.currentValue;
        this.stepValue = other.stepValue;

        this.reversed = other.reversed;
        this.touchEnabled = other.touchEnabled;
        this.gravity = other.gravity;

        this.showTick = other.showTick;
        this.showLabel = other.showLabel;
        this.activeColor = other.activeColor;
        this.thumbColor = other.thumbColor;
        this.textSize = other.textSize;

        this.leftView = other.leftView;
        this.rightView = other.rightView;
        this.paddingStart = other.paddingStart;
        this.paddingEnd = other.paddingEnd;

        this.inactiveColor = other.inactiveColor;
        this.tickColor = other.tickColor;
        this.enabled = other.enabled;
        this.tickCount = other.tickCount;
        this.tickInterval = other.tickInterval;
        this.textPadding = other.textPadding;
        this.textColor = other.textColor;
        this.vertical = other.vertical;
        this.autoHide = other.autoHide;

        this.backgroundDrawable = other.backgroundDrawable;
        this.progressDrawable = other.progressDrawable;
        this.labelTextSize = other.labelTextSize;

        this.shadowColor = other.shadowColor;
        this.prefixText = other.prefixText;
        this.suffixText = other.suffixText;
        this.labels = other.labels;
        this.labelColor = other.labelColor;

        // Pixel sizes come over as already converted with other's display metrics, not recomputed
        // for the copied context.
        this.thumbSize = other.thumbSize;
        this.tickDrawable = other.tickDrawable;
        this.animated = other.animated;
        this.thumbIcon = other.thumbIcon;
        return this;
    }
}
