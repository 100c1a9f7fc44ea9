/*
 * Collects the display and behaviour settings of the countdown view into an immutable-looking
 * config built by the nested Builder. Callers chain Builder setters and optionally attach an
 * Indicator, then call build(), which runs validate() once and wraps the builder. validate() sets
 * out-of-range values to null so getters report them as unset: non-positive widths and sizes, an
 * Indicator with no setter called, indicator fields that depend on a disabled endVisible or hollow
 * flag, and a mode outside CountdownMode. The config's getters then read the builder's fields
 * directly, and most return boxed values where null means unset.
 */
package com.smart.ezlife.component.countdownView;

/**
 * 倒计时控件的配置类。通过Builder构建实例。
 */
public class CountdownViewConfig {
    /**
     * The Builder itself is kept, not copied, so every getter reads live builder fields. Setter
     * calls on that builder after build() change what an existing config returns.
     */
    private Builder params;

    /**
     * Private, so instances come only from Builder.build(), after validate() has run.
     */
    private CountdownViewConfig(Builder builder){
        this.params = builder;
    }

    /**
     * Null when never set, or when validate() cleared a non-positive width. For example,
     * setProgressWidth(0f) gives null here, and setProgressWidth(4f) gives 4.0.
     */
    public Float getProgressWidth() {
        return params.progressWidth;
    }

    public Integer getProgressColor() {
        return params.progressColor;
    }

    public Boolean isRoundCap() {
        return params.roundCap;
    }

    /**
     * Null when unset or when validate() cleared a non-positive size. For example,
     * setTextSize(-1f) yields null.
     */
    public Float getTextSize() {
        return params.textSize;
    }

    public Integer getTextColor() {
        return params.textColor;
    }

    public Boolean isClockwise() {
        return params.clockwise;
    }

    public String getPrefixText() {
        return params.prefixText;
    }

    public String getSuffixText() {
        return params.suffixText;
    }

    public String getDayUnit() {
        return params.dayUnit;
    }

    public String getHourUnit() {
        return params.hourUnit;
    }

    public String getMinuteUnit() {
        return params.minuteUnit;
    }

    public String getSecondUnit() {
        return params.secondUnit;
    }

    /**
     * Null when unset or when validate() found it outside MODE_COUNTDOWN..MODE_CLOCK. For example,
     * setMode(5) leaves this null, and setMode(1) returns 1.
     */
    public Integer getMode() {
        return params.mode;
    }

    public Float getPaddingTop() {
        return params.paddingTop;
    }

    public Float getPaddingBottom() {
        return params.paddingBottom;
    }

    public Float getPaddingLeft() {
        return params.paddingLeft;
    }

    public Float getRadius() {
        return params.radius;
    }

    public Float getGlowRadius() {
        return params.glowRadius;
    }

    public Float getShadowRadius() {
        return params.shadowRadius;
    }

    public Float getBorderWidth() {
        return params.borderWidth;
    }

    public Float getMarginStart() {
        return params.marginStart;
    }

    public Float getMarginEnd() {
        return params.marginEnd;
    }

    public Float getSpacing() {
        return params.spacing;
    }

    /**
     * Backed by a primitive boolean in the builder, so this is never null and is false unless
     * setAutoStart(true) was called.
     */
    public Boolean isAutoStart() {
        return params.autoStart;
    }

    public Boolean isShowHour() {
        return params.showHour;
    }

    public Boolean isShowMinute() {
        return params.showMinute;
    }

    public Boolean isShowSecond() {
        return params.showSecond;
    }

    public Boolean isShowDay() {
        return params.showDay;
    }

    public Boolean isShowMillis() {
        return params.showMillis;
    }

    /**
     * Null when no Indicator was set, or when the one set had none of its setters called before
     * build().
     */
    public Indicator getIndicator() {
        return params.indicator;
    }

    /**
     * 倒计时运行模式。
     */
    public static class CountdownMode {
        /**
         * validate() uses the first and last constants as the inclusive bounds 0 and 2. A new mode
         * must fall inside them, or that check must change with it.
         */
        public static final int MODE_COUNTDOWN = 0;
        public static final int MODE_STOPWATCH = 1;
        public static final int MODE_CLOCK = 2;
    }

    /**
     * Options for the progress indicator, set through chained setters that each return this.
     * Fields stay null until set. validate() may later null the end fields or the hollow-style
     * fields, depending on endVisible and hollow.
     */
    public static class Indicator {

        private Integer startColor;
        private Float startSize;
        private Float endSize;
        private Boolean endVisible;
        private Integer endColor;
        private Float endOffset;
        private Boolean hollow;
        private Integer endStyle;

        private Float upperOffset;
        private Float lowerOffset;

        /**
         * Set by every setter, even one passed null. This flag is the only way validate() tells an
         * untouched Indicator apart from a configured one.
         */
        private boolean configured = false;

        public Indicator setStartColor(Integer startColor) {
            configured = true;
            this.startColor = startColor;
            return this;
        }

        public Indicator setStartSize(Float startSize) {
            configured = true;
            this.startSize = startSize;
            return this;
        }

        public Indicator setEndSize(Float endSize) {
            configured = true;
            this.endSize = endSize;
            return this;
        }

        public Indicator setEndVisible(Boolean endVisible) {
            configured = true;
            this.endVisible = endVisible;
            return this;
        }

        /**
         * endOffset, like endColor, survives build() only when endVisible is TRUE. Otherwise
         * validate() sets it back to null.
         */
        public Indicator setEndOffset(Float endOffset) {
            configured = true;
            this.endOffset = endOffset;
            return this;
        }

        public Indicator setEndColor(Integer endColor) {
            configured = true;
            this.endColor = endColor;
            return this;
        }

        public Indicator setHollow(Boolean hollow) {
            configured = true;
            this.hollow = hollow;
            return this;
        }

        /**
         * lowerOffset, upperOffset and endStyle survive build() only when hollow is TRUE. A null
         * or false hollow clears all three.
         */
        public Indicator setLowerOffset(Float lowerOffset) {
            configured = true;
            this.lowerOffset = lowerOffset;
            return this;
        }

        public Indicator setEndStyle(Integer endStyle) {
            configured = true;
            this.endStyle = endStyle;
            return this;
        }

        public Indicator setUpperOffset(Float upperOffset) {
            configured = true;
            this.upperOffset = upperOffset;
            return this;
        }


        public Integer getStartColor() {
            return startColor;
        }

        public Integer getEndColor() {
            return endColor;
        }

        public Float getEndOffset() {
            return endOffset;
        }

        public Boolean isEndVisible() {
            return endVisible;
        }

        public Float getEndSize() {
            return endSize;
        }

        public Float getStartSize() {
            return startSize;
        }

        public Boolean isHollow() {
            return hollow;
        }

        public Integer getEndStyle() {
            return endStyle;
        }

        public Float getLowerOffset() {
            return lowerOffset;
        }

        public Float getUpperOffset() {
            return upperOffset;
        }
    }

    /**
     * 构建者，用于构建{@link com.smart.ezlife.component.countdownView.CountdownViewConfig}实例
     */
    public static class Builder {
        /**
         * Boxed types, so null marks a setting the caller never gave. validate() also uses null to
         * discard invalid values.
         */
        private Float progressWidth;
        private Integer progressColor;
        private Boolean roundCap;
        private Float textSize;
        private Integer textColor;

        private String prefixText;
        private String suffixText;

        private Float paddingTop;
        private Float paddingBottom;
        private Float paddingLeft;
        private Float radius;
        private Float glowRadius;
        private Float shadowRadius;
        private Float marginStart;
        private Float marginEnd;
        private Float spacing;
        private Indicator indicator;

        private String dayUnit;
        private String hourUnit;
        private String minuteUnit;
        private String secondUnit;
        private Float borderWidth;
        private Boolean clockwise;
        private Boolean showSecond;
        private Boolean showDay;
        private Boolean showMinute;
        private Boolean showHour;
        private Boolean showMillis;
        private Integer mode;
        /**
         * A primitive, unlike its neighbours, so it defaults to false rather than null.
         */
        private boolean autoStart;

        /**
         * 设置进度条的宽度
         *
         * @param width 宽度，不大于0时忽略
         */
        public Builder setProgressWidth(float width){
            // Stored as given. The "ignored when not above 0" rule from the doc comment is applied
            // later by validate() during build().
            progressWidth = width;
            return this;
        }

        /**
         * 设置进度条的颜色
         */
        public Builder setProgressColor(int color){
            progressColor = color;
            return this;
        }

        /**
         * 设置进度条Cap是否为圆角
         */
        public Builder setRoundCap(boolean isRound) {
            roundCap = isRound;
            return this;
        }

        /**
         * 设置中间文字的大小
         *
         * @param textSize 文字大小，不大于0时忽略
         */
        public Builder setTextSize(float textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * 设置中间文字的颜色
         */
        public Builder setTextColor(int color) {
            textColor = color;
            return this;
        }

        /**
         * 设置进度是否顺时针
         */
        public Builder setClockwise(boolean isClockwise) {
            clockwise = isClockwise;
            return this;
        }

        /**
         * 设置前缀文本
         */
        public Builder setPrefixText(String prefix) {
            prefixText = prefix;
            return this;
        }

        /**
         * 设置后缀文本
         */
        public Builder setSuffixText(String suffix) {
            suffixText = suffix;
            return this;
        }

        /**
         * 设置"天"单位文本
         */
        public Builder setDayUnit(String unit) {
            dayUnit = unit;
            return this;
        }

        /**
         * 设置"小时"单位文本
         */
        public Builder setHourUnit(String unit) {
            hourUnit = unit;
            return this;
        }

        /**
         * 设置"分钟"单位文本
         */
        public Builder setMinuteUnit(String unit) {
            minuteUnit = unit;
            return this;
        }

        /**
         * 设置"秒"单位文本
         */
        public Builder setSecondUnit(String unit) {
            secondUnit = unit;
            return this;
        }

        /**
         * 控件顶部内边距
         */
        public Builder setPaddingTop(float padding) {
            paddingTop = padding;
            return this;
        }

        /**
         * 控件底部内边距
         */
        public Builder setPaddingBottom(float padding) {
            paddingBottom = padding;
            return this;
        }

        /**
         * 控件左侧内边距
         */
        public Builder setPaddingLeft(float padding) {
            paddingLeft = padding;
            return this;
        }

        /**
         * 控件半径
         */
        public Builder setRadius(float radius) {
            this.radius = radius;
            return this;
        }

        /**
         * 内光晕矩形范围
         *
         * @param glowRadius 光晕半径
         */
        public Builder setGlowRadius(float glowRadius) {
            this.glowRadius = glowRadius;
            return this;
        }

        /**
         * 外阴影矩形范围
         *
         * @param shadowRadius 阴影半径
         */
        public Builder setShadowRadius(float shadowRadius) {
            this.shadowRadius = shadowRadius;
            return this;
        }

        /**
         * 边框宽度
         *
         * @param borderWidth 宽度
         */
        public Builder setBorderWidth(float borderWidth) {
            this.borderWidth = borderWidth;
            return this;
        }

        /**
         * 前导文本的边距
         *
         * @param marginLeft 边距
         */
        public Builder setMarginStart(float marginLeft) {
            this.marginStart = marginLeft;
            return this;
        }

        /**
         * 尾随文本见的边距
         *
         * @param marginRight 间距
         */
        public Builder setMarginEnd(float marginRight) {
            this.marginEnd = marginRight;
            return this;
        }

        /**
         * 分隔文本之间的间距
         *
         * @param spacing 间距
         */
        public Builder setSpacing(float spacing) {
            this.spacing = spacing;
            return this;
        }

        /**
         * 设置倒计时运行模式
         *
         * @param mode 可参考 {@link CountdownMode}
         */
        public Builder setMode(int mode){
            // Any int is accepted here. Values outside 0..2 are turned into null by validate().
            this.mode = mode;
            return this;
        }

        /**
         * 设置是否自动启动倒计时
         * @param autoStart TRUE：自动启动
         */
        public Builder setAutoStart(Boolean autoStart){
            // The Boolean is unboxed into the primitive field, so the argument must not be null.
            this.autoStart = autoStart;
            return this;
        }

        /**
         * 设置是否显示"小时"数字
         */
        public Builder setShowHour(Boolean showHour){
            this.showHour = showHour;
            return this;
        }

        /**
         * 设置是否显示"分钟"数字
         */
        public Builder setShowMinute(Boolean showMinute){
            this.showMinute = showMinute;
            return this;
        }

        /**
         * 设置是否显示"秒"数字
         */
        public Builder setShowSecond(Boolean showSecond){
            this.showSecond = showSecond;
            return this;
        }

        /**
         * 设置是否显示"天"数字
         */
        public Builder setShowDay(Boolean showDay){
            this.showDay = showDay;
            return this;
        }

        /**
         * 设置是否显示"毫秒"数字
         */
        public Builder setShowMillis(Boolean showMillis){
            this.showMillis = showMillis;
            return this;
        }

        /**
         * 设置进度指示器
         */
        public Builder setIndicator(Indicator indicator){
            // Held by reference. validate() edits this same object in place, so the caller's
            // Indicator also loses the fields it clears.
            this.indicator = indicator;
            return this;
        }

        /**
         * Runs inside each build() and rewrites builder fields in place. It turns invalid or
         * meaningless values into null, so the config's getters report them as unset.
         */
        private void validate(){
            if(this.progressWidth != null && this.progressWidth <= 0){
                this.progressWidth = null;
            }
            if(this.textSize != null && this.textSize <= 0){
                this.textSize = null;
            }
            // An Indicator with no setter called is dropped entirely, so getIndicator() returns
            // null.
            if(this.indicator != null && !this.indicator.configured){
                this.indicator = null;
            }
            if(this.indicator != null){
                // A null endVisible counts as false. For example, setEndColor(c) without
                // setEndVisible(true) loses the colour and the offset.
                Boolean endVisible = this.indicator.isEndVisible();
                if(endVisible == null || !endVisible){
                    this.indicator.setEndColor(null);
                    this.indicator.setEndOffset(null);
                }
                // A null hollow counts as false. Then endStyle and both vertical offsets are
                // cleared, whatever was set.
                Boolean hollow = this.indicator.isHollow();
                if(hollow == null || !hollow){
                    this.indicator.setEndStyle(null);
                    this.indicator.setUpperOffset(null);
                    this.indicator.setLowerOffset(null);
                }
                // Same rule as progressWidth: a start size of 0 or less becomes null.
                if(indicator.getStartSize() != null && indicator.getStartSize() <= 0){
                    indicator.setStartSize(null);
                }
            }
            // The bounds come from CountdownMode, 0 through 2 inclusive. For example, -1 or 3
            // becomes null.
            if(mode != null && (mode < CountdownMode.MODE_COUNTDOWN || mode > CountdownMode.MODE_CLOCK)){
                mode = null;
            }
        }

        /**
         * Each call validates and wraps the same builder. Two configs built from one builder
         * therefore share and see the same state.
         */
        public CountdownViewConfig build(){
            validate();
            return new CountdownViewConfig(this);
        }

    }
}
