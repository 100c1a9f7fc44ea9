/*
 * Draws a circular colour picker: a black centre disc, a white ring around it, and outside that a
 * ring of coloured sectors, one per row of colorTable, each split into five concentric bands.
 * Dragging inside the ring rotates it by changing currentAngle, and a fast swipe spins it through
 * a ValueAnimator. A short tap in the ring picks a colour with pickColorAt and then runs dismiss,
 * while a tap elsewhere reports onOutsideClick. show and dismiss animate animProgress between 0
 * and 1, and onDraw switches to a scaled drawing path while animating is set. onTouchEvent records
 * lastX, lastY and the tap timing that onClick later reads, so touch handling has to run before
 * the click callback.
 */
package com.smart.framework.component;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.smart.framework.util.ColorUtil;
import com.smart.framework.util.DisplayUtil;

/**
 * Listens to its own GestureDetector only to detect flings, and to its own clicks to tell taps
 * from drags.
 */
public class ColorPickerView extends View
        implements GestureDetector.OnGestureListener, View.OnClickListener {

    /**
     * 颜色拾取监听器
     */
    public interface OnColorPickListener {
        /**
         * 监听颜色点拾取事件
         *
         * @param color 拾取的颜色
         */
        void onColorPicked(int color);

        /**
         * 监听用户点击ColorPickerView外区域的事件
         */
        void onOutsideClick();

        /**
         * 监听颜色拾取器消失动画结束或被取消的事件
         */
        void onDismissed();
    }

    // 打印24个色系的颜色表，每个色系从淡色到饱和色
    public static void printColorTable(String[] stringArray) {
        // Row i passes 360 * (i + 1) / 24 as the first argument, so 15, 30, … 360, and column j
        // passes 0.2, 0.4, … 1.0 as the second, with the third fixed at 0.8. Each row prints as
        // "{a, b, c, d, e},".
        for (int i = 0; i < 24; i++) {
            System.out.print("{");
            for (int j = 0; j < 5; j++) {
                int color = ColorUtil.hsvToColor(360 * (i + 1) / 24.0f, (j + 1) * 0.2f, 0.8f);
                System.out.print(color);
                // The separator goes only between the five values of a row, never after the last
                // one.
                if (j < 4) System.out.print(", ");
            }
            System.out.print("},");
            System.out.println();
        }
    }

    /**
     * One Paint is shared by every draw call, so each step sets its style, colour and stroke width
     * again before drawing instead of relying on earlier values.
     */
    private Paint paint;
    //绘制的外圆半径
    private int outerRadius = DisplayUtil.appDpToPx(300.0F);
    //中心白色环的宽度
    private int ringWidth = DisplayUtil.appDpToPx(50.0F);
    //绘制的内环半径
    private int innerRadius = DisplayUtil.appDpToPx(50.0F);
    //彩色环下方的分割间隔的高度
    private int dividerWidth = DisplayUtil.appDpToPx(1.0F);
    //色环的起始旋转角度
    private float currentAngle;
    //触发切换的最小速度
    private int flingMinVelocity = 1000;
    //触发切换的最小距离
    private int flingMinDistance = DisplayUtil.appDpToPx(30.0F);
    //按下的时候的X和Y坐标
    private float downX;
    private float downY;
    //当前触摸所在的X坐标
    private float lastX;
    //当前触摸所在的Y坐标
    private float lastY;
    /**
     * Sees each touch event before the view's own handling does; of its callbacks only onFling
     * ever reports an event as handled.
     */
    private GestureDetector gestureDetector;
    //颜色拾取监听器
    private OnColorPickListener colorPickListener;
    //绘制圆弧用的矩形区域
    private RectF arcRect;
    //选中的颜色
    private Integer selectedColor;
    //点击持续的时长
    private float clickDuration;
    //点击时候的位移距离
    private float clickMoveDistance;
    //是否正在执行滚动动画
    private boolean flinging = false;
    //是否正在执行自动消失/出现动画
    private boolean animating = false;
    //动画进度
    private float animProgress;
    //是否在色块之间留出间隙（消失动画时）
    private boolean enlarged = false;

    /**
     * Twenty rows of five colours. Each row becomes one sector of 360 / 20 = 18 degrees, and
     * column 0 is the band nearest the centre. onDraw, pickColorAt and setColorCenter all take the
     * sector angle from the row count, but band widths are divided by a fixed 5, so every row must
     * keep five entries.
     */
    private int[][] colorTable = new int[][]{
            {-3362909, -3370118, -3377582, -3384791, -3392256},
            {-3359581, -3363974, -3368110, -3372247, -3376640},
            {-3356509, -3357574, -3358638, -3359703, -3360768},
            {-3879773, -4404102, -4928430, -5518295, -6042624},
            {-4666205, -6042502, -7353262, -8729559, -10040320},
            {-5518173, -7615366, -9778094, -11940823, -14038016},
            {-6042457, -8729469, -11350946, -14037959, -16724972},
            {-6042444, -8729445, -11350909, -14037910, -16724910},
            {-6042432, -8729420, -11350873, -14037861, -16724849},
            {-6042420, -8729396, -11350836, -14037812, -16724788},
            {-6045492, -8735540, -11360308, -14050356, -16740404},
            {-6048564, -8741940, -11369524, -14062900, -16756020},
            {-6051892, -8748084, -11378996, -14075444, -16771892},
            {-5528628, -7636276, -9809204, -11982388, -14090036},
            {-4676660, -6063412, -7384372, -8771124, -10092340},
            {-3890228, -4425012, -4959540, -5559860, -6094644},
            {-3365944, -3376444, -3386688, -3397188, -3407688},
            {-3365956, -3376469, -3386725, -3397237, -3407750},
            {-3365969, -3376493, -3386762, -3397286, -3407811},
            {-3365981, -3376518, -3386798, -3397335, -3407872}
    };

    /**
     * Every constructor chains to the three-argument one, so init runs once whichever one the
     * layout inflater or caller uses.
     */
    public ColorPickerView(Context context) {
        this(context, null);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPickerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Registers the view as its own click listener so that View's click handling, driven from
     * super.onTouchEvent, ends up in onClick.
     */
    private void init() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        arcRect = new RectF();
        setOnClickListener(this);
        gestureDetector = new GestureDetector(getContext(), this);
    }

    /**
     * Ignores the parent's measure specs and always asks for a square of twice outerRadius; with
     * the 300dp default that is 600dp on each side.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = outerRadius << 1;
        int heightSize = outerRadius << 1;
        int widthMode = MeasureSpec.EXACTLY;
        int heightMode = MeasureSpec.EXACTLY;
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(widthSize, widthMode),
                MeasureSpec.makeMeasureSpec(heightSize, heightMode)
        );
        // Sets the same exact size again after super.onMeasure, so the result does not depend on
        // the background or minimum size that View's default measuring would consider.
        setMeasuredDimension(widthSize, heightSize);
    }

    /**
     * Has two drawing paths. While show or dismiss is running, every radius is scaled by
     * animProgress and the selected block is drawn on top. Otherwise the full-size picker is drawn
     * from the fields directly.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int innerRadius = this.innerRadius;
        int ringWidth = this.ringWidth;
        int outerRadius = this.outerRadius;

        final int width = getWidth();
        final int height = getHeight();
        // The centre is half the laid-out size; touch code finds the same centre the same way, so
        // drawing and hit testing agree.
        final int centerX = width >> 1;
        final int centerY = height >> 1;

        if (animating) {
            // Everything shrinks in proportion to animProgress; at 0.5 with the 300, 50 and 50 dp
            // defaults, this gives 150, 25 and 25 dp.
            int outerRadiusAnim = (int) (outerRadius * animProgress);
            int ringWidthRange = (int) (ringWidth * animProgress);
            int innerRadiusRange = (int) (innerRadius * animProgress);

            // Bounding box of a circle whose radius is the outer edge of the white ring, that is,
            // the inner edge of the coloured sectors.
            int currentRingTop = centerY - ringWidthRange - innerRadiusRange;
            int currentRingBottom = centerY + ringWidthRange + innerRadiusRange;
            int currentRingLeft = centerX - ringWidthRange - innerRadiusRange;
            int currentRingRight = centerX + ringWidthRange + innerRadiusRange;

            float currentAngle = this.currentAngle;
            /*绘制彩色环*/
            int colorSectorAngle = 360 / colorTable.length;
            // Band width is the space between the white ring and the outer radius split five ways
            // with integer division; at full size the defaults give (300 - 50 - 50) / 5 = 40 dp.
            int colorBlockWidth = (outerRadiusAnim - ringWidthRange - innerRadiusRange) / 5;
            int colorHalfBlockWidth = colorBlockWidth >> 1;
            // During dismiss, enlarged makes each band stroke 80% of its slot, which opens a gap
            // between neighbouring bands.
            int colorBlockWidthInner = (int) (enlarged ? colorBlockWidth * 0.8f : colorBlockWidth);
            paint.setStyle(Paint.Style.STROKE);
            // Holds the row and column of the selected block. The block is left out of this pass
            // so it can be drawn later at its own, larger size.
            int[] selectedColorIndex = null;
            for (int i = 0; i < colorTable.length; i++) {
                final int[] colorLine = colorTable[i];
                int colorIndex = 0;
                for (int j = 0; j < colorLine.length; j++) {
                    int color = colorLine[j];
                    // The Integer is unboxed and compared by value; if a colour appears in several
                    // cells, every such cell is skipped and only the last match is kept in
                    // selectedColorIndex.
                    if (selectedColor != null && color == selectedColor) {
                        selectedColorIndex = new int[]{i, j};
                    } else {
                        // The stroke is centred on the arc path, so the path radius is the band's
                        // inner edge plus half a band; the stroke then covers exactly the band's
                        // slot.
                        arcRect.top = currentRingTop - colorIndex - colorHalfBlockWidth;
                        arcRect.bottom = currentRingBottom + colorIndex + colorHalfBlockWidth;
                        arcRect.left = currentRingLeft - colorIndex - colorHalfBlockWidth;
                        arcRect.right = currentRingRight + colorIndex + colorHalfBlockWidth;
                        paint.setColor(color);
                        paint.setStrokeWidth(colorBlockWidthInner);
                        // With enlarged set, each arc starts 1 degree later and sweeps 2 degrees
                        // less, leaving a 2-degree gap between sectors.
                        canvas.drawArc(
                                arcRect, currentAngle + (enlarged ? 1f : 0f), colorSectorAngle - (enlarged ? 2f : 0f),
                                false, paint
                        );
                    }
                    // Advances even past a skipped selected block, so the outer bands keep their
                    // positions.
                    colorIndex += colorBlockWidth;
                }
                currentAngle += colorSectorAngle;
            }

            /*绘制色块分割线*/
            currentAngle = this.currentAngle;
            // Half the divider width is used to pull each outline arc inward so its stroke stays
            // inside the block's edge.
            final int colorHalfDividerWidth = dividerWidth >> 1;
            // Distance from the centre to the inner edge of the coloured sectors at the current
            // animation scale.
            final int anim_innerRadius = ringWidthRange + innerRadiusRange;
            // When enlarged, the radial dividers run only from 10% to 90% of the band, matching
            // the 80% stroke that is centred in the band.
            final float currentColorBlockWidthDividerTop = colorBlockWidth * (enlarged ? 0.1f : 0);
            final float currentColorBlockWidthDividerBottom = colorBlockWidth * (enlarged ? 0.9f : 1f);
            paint.setStrokeWidth(dividerWidth);
            paint.setStyle(Paint.Style.STROKE);
            int sectorAngle = colorSectorAngle;
            // For every block except the selected one, draws two radial lines at its side edges
            // and two arcs along its inner and outer edges, all in white.
            for (int[] colorLine : colorTable) {
                int layerWidth = 0;
                for (int color : colorLine) {
                    if (selectedColor != null && color == selectedColor) {
                        layerWidth += colorBlockWidth;
                        continue;
                    }
                    paint.setColor(0xFFFFFFFF);
                    float angleLeft = currentAngle + (enlarged ? 1 : 0);
                    // The right edge is later computed as this angle plus the sector angle, so
                    // with enlarged it sits 1 degree inside the sector's end, mirroring the left
                    // edge.
                    float angleRight = currentAngle - (enlarged ? 1 : 0);
                    float sweepAngle = sectorAngle - (enlarged ? 2 : 0);
                    double cosLeft = cosDeg(angleLeft);
                    double sinLeft = sinDeg(angleLeft);
                    canvas.drawLine(
                            (int) (centerX + (anim_innerRadius + layerWidth + currentColorBlockWidthDividerTop) * cosLeft),
                            (int) (centerY + (anim_innerRadius + layerWidth + currentColorBlockWidthDividerTop) * sinLeft),
                            (int) (centerX + (anim_innerRadius + layerWidth + currentColorBlockWidthDividerBottom) * cosLeft),
                            (int) (centerY + (anim_innerRadius + layerWidth + currentColorBlockWidthDividerBottom) * sinLeft),
                            paint
                    );
                    double cosRight = cosDeg(angleRight + sectorAngle);
                    double sinRight = sinDeg(angleRight + sectorAngle);
                    canvas.drawLine(
                            (int) (centerX + (anim_innerRadius + layerWidth + currentColorBlockWidthDividerTop) * cosRight),
                            (int) (centerY + (anim_innerRadius + layerWidth + currentColorBlockWidthDividerTop) * sinRight),
                            (int) (centerX + (anim_innerRadius + layerWidth + currentColorBlockWidthDividerBottom) * cosRight),
                            (int) (centerY + (anim_innerRadius + layerWidth + currentColorBlockWidthDividerBottom) * sinRight),
                            paint
                    );
                    // Path radius is the band's inner edge, plus 10% of a band when enlarged,
                    // minus half a divider.
                    arcRect.top = currentRingTop - layerWidth + colorHalfDividerWidth - currentColorBlockWidthDividerTop;
                    arcRect.bottom = currentRingBottom + layerWidth - colorHalfDividerWidth + currentColorBlockWidthDividerTop;
                    arcRect.left = currentRingLeft - layerWidth + colorHalfDividerWidth - currentColorBlockWidthDividerTop;
                    arcRect.right = currentRingRight + layerWidth - colorHalfDividerWidth + currentColorBlockWidthDividerTop;
                    canvas.drawArc(arcRect, angleLeft, sweepAngle, false, paint);
                    layerWidth += colorBlockWidth;
                    // The outer arc uses the band's next edge, moved inward by 10% of a band when
                    // enlarged and by half a divider.
                    arcRect.top = currentRingTop - layerWidth + colorHalfDividerWidth + currentColorBlockWidthDividerTop;
                    arcRect.bottom = currentRingBottom + layerWidth - colorHalfDividerWidth - currentColorBlockWidthDividerTop;
                    arcRect.left = currentRingLeft - layerWidth + colorHalfDividerWidth + currentColorBlockWidthDividerTop;
                    arcRect.right = currentRingRight + layerWidth - colorHalfDividerWidth - currentColorBlockWidthDividerTop;
                    canvas.drawArc(arcRect, angleLeft, sweepAngle, false, paint);
                }
                currentAngle += sectorAngle;
            }

            // The black disc is painted after the sectors and dividers, so it covers anything
            // drawn inside innerRadiusRange.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(0xFF000000);
            canvas.drawCircle(
                    centerX, centerY,
                    innerRadiusRange,
                    paint
            );

            /*绘制被选颜色色块的高亮效果*/
            if (selectedColor != null && 0xFFFFFFFF != selectedColor && selectedColorIndex != null) {
                //被选中颜色的颜色环参数
                int ringWidthSelected;
                // Dismiss runs animProgress from 1 down to 0. The selected block keeps full size
                // until progress reaches 0.25 and then shrinks four times as fast; at 0.1 it is
                // drawn at 0.4 of full size while the rest of the picker is at 0.1.
                int outerRadiusSelected;
                if (animProgress <= 0.25f) {
                    outerRadiusSelected = (int) (outerRadius * animProgress * 4);
                    ringWidthSelected = (int) (ringWidth * animProgress * 4);
                    innerRadiusRange = (int) (innerRadius * animProgress * 4);
                } else {
                    ringWidthSelected = ringWidth;
                    innerRadiusRange = innerRadius;
                    outerRadiusSelected = outerRadius;
                }
                currentRingTop = centerY - ringWidthSelected - innerRadiusRange;
                currentRingBottom = centerY + ringWidthSelected + innerRadiusRange;
                currentRingLeft = centerX - ringWidthSelected - innerRadiusRange;
                currentRingRight = centerX + ringWidthSelected + innerRadiusRange;
                colorBlockWidth = (outerRadiusSelected - ringWidthSelected - innerRadiusRange)
                        / 5;
                colorHalfBlockWidth = colorBlockWidth >> 1;
                // The block's distance from the ring's inner edge is its column times the band
                // width, so column 2 sits two bands out.
                int selectedLayerWidth = colorBlockWidth * selectedColorIndex[1];
                // Each row before the selected one adds one sector angle to the ring's rotation.
                currentAngle = this.currentAngle + colorSectorAngle * selectedColorIndex[0];
                arcRect.top = currentRingTop - selectedLayerWidth - colorHalfBlockWidth;
                arcRect.bottom = currentRingBottom + selectedLayerWidth + colorHalfBlockWidth;
                arcRect.left = currentRingLeft - selectedLayerWidth - colorHalfBlockWidth;
                arcRect.right = currentRingRight + selectedLayerWidth + colorHalfBlockWidth;
                paint.setColor(selectedColor);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(colorBlockWidth);
                // The highlighted block is drawn with full band width and no angular gap, so it
                // stands out from the shrunken, gapped blocks around it.
                canvas.drawArc(arcRect, currentAngle, colorSectorAngle, false, paint);

                //色块分割线高亮绘制
                paint.setStrokeWidth(dividerWidth);
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(0xFFFFFFFF);
                double cosLeft = cosDeg(currentAngle);
                double cosRight = cosDeg(currentAngle + colorSectorAngle);
                double sinLeft = sinDeg(currentAngle);
                double sinRight = sinDeg(currentAngle + colorSectorAngle);

                // Inner edge radius of the selected block; the two radial lines run from here to
                // one band further out.
                int r0 = innerRadiusRange + ringWidthSelected + selectedLayerWidth;
                canvas.drawLine(
                        (int) (centerX + r0 * cosLeft),
                        (int) (centerY + r0 * sinLeft),
                        (int) (centerX + (r0 + colorBlockWidth) * cosLeft),
                        (int) (centerY + (r0 + colorBlockWidth) * sinLeft),
                        paint
                );
                canvas.drawLine(
                        (int) (centerX + r0 * cosRight),
                        (int) (centerY + r0 * sinRight),
                        (int) (centerX + (r0 + colorBlockWidth) * cosRight),
                        (int) (centerY + (r0 + colorBlockWidth) * sinRight),
                        paint
                );
                // Inner and outer outline arcs of the selected block, each moved inward by half a
                // divider like the other outlines.
                arcRect.top = currentRingTop - selectedLayerWidth + colorHalfDividerWidth;
                arcRect.bottom = currentRingBottom + selectedLayerWidth - colorHalfDividerWidth;
                arcRect.left = currentRingLeft - selectedLayerWidth + colorHalfDividerWidth;
                arcRect.right = currentRingRight + selectedLayerWidth - colorHalfDividerWidth;
                canvas.drawArc(arcRect, currentAngle, colorSectorAngle, false, paint);
                selectedLayerWidth += colorBlockWidth;
                arcRect.top = currentRingTop - selectedLayerWidth + colorHalfDividerWidth;
                arcRect.bottom = currentRingBottom + selectedLayerWidth - colorHalfDividerWidth;
                arcRect.left = currentRingLeft - selectedLayerWidth + colorHalfDividerWidth;
                arcRect.right = currentRingRight + selectedLayerWidth - colorHalfDividerWidth;
                canvas.drawArc(arcRect, currentAngle, colorSectorAngle, false, paint);
            }
            //被选颜色为白色是，额外的动画过度处理
            if (selectedColor != null && 0xFFFFFFFF == selectedColor) {
                // When white was picked, the white ring gets the same delayed shrink as a selected
                // block, staying full size until the last quarter of the dismiss.
                if (animProgress <= 0.25f) {
                    ringWidthRange = (int) (ringWidth * animProgress * 4);
                    innerRadiusRange = (int) (innerRadius * animProgress * 4);
                } else {
                    ringWidthRange = ringWidth;
                    innerRadiusRange = innerRadius;
                }
                // The stroke width is set here so that the arc below draws a ring exactly
                // ringWidthRange thick.
                paint.setStrokeWidth(ringWidthRange);
            } else {
                // Otherwise the white ring shrinks in step with everything else.
                ringWidthRange = (int) (ringWidth * animProgress);
                innerRadiusRange = (int) (innerRadius * animProgress);
                paint.setStrokeWidth(ringWidthRange);
            }
            // The box is inset by half the stroke, so the ring covers radii from innerRadiusRange
            // out to innerRadiusRange + ringWidthRange.
            arcRect.top = centerY - ringWidthRange - innerRadiusRange + (ringWidthRange >> 1);
            arcRect.bottom = centerY + ringWidthRange + innerRadiusRange - (ringWidthRange >> 1);
            arcRect.left = centerX - ringWidthRange - innerRadiusRange + (ringWidthRange >> 1);
            arcRect.right = centerX + ringWidthRange + innerRadiusRange - (ringWidthRange >> 1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            // A 360-degree sweep with no centre point is a full ring.
            canvas.drawArc(arcRect, 0, 360, false, paint);
        } else {
            //绘制背景填充
            paint.setStyle(Paint.Style.FILL);
            // Full-size path: black disc, then white ring, then coloured bands, then white
            // dividers drawn on top.
            paint.setColor(0xFF000000);
            canvas.drawCircle(centerX, centerY, innerRadius, paint);

            //白色内环
            int currentRingTop = centerY - ringWidth - innerRadius;
            int currentRingBottom = centerY + ringWidth + innerRadius;
            int currentRingLeft = centerX - ringWidth - innerRadius;
            int currentRingRight = centerX + ringWidth + innerRadius;
            // Inset by half the ring width because the stroke is centred on the path.
            arcRect.top = currentRingTop + (ringWidth >> 1);
            arcRect.bottom = currentRingBottom - (ringWidth >> 1);
            arcRect.left = currentRingLeft + (ringWidth >> 1);
            arcRect.right = currentRingRight - (ringWidth >> 1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(ringWidth);
            paint.setColor(0xFFFFFFFF);
            canvas.drawArc(arcRect, 0, 360, false, paint);

            float currentAngle = this.currentAngle;
            /*绘制彩色环*/
            int colorSectorAngle = 360 / colorTable.length;
            // Integer band width; with the defaults, 40 dp.
            int colorBlockWidth = (outerRadius - ringWidth - innerRadius) / 5;
            int colorHalfBlockWidth = colorBlockWidth >> 1;
            paint.setStrokeWidth(colorBlockWidth);
            paint.setStyle(Paint.Style.STROKE);
            for (int[] colorLine : colorTable) {
                int layerWidth = 0;
                for (int color : colorLine) {
                    // Same half-band offset as in the animated path, so the stroke fills its slot
                    // exactly.
                    arcRect.top = currentRingTop - layerWidth - colorHalfBlockWidth;
                    arcRect.bottom = currentRingBottom + layerWidth + colorHalfBlockWidth;
                    arcRect.left = currentRingLeft - layerWidth - colorHalfBlockWidth;
                    arcRect.right = currentRingRight + layerWidth + colorHalfBlockWidth;
                    paint.setColor(color);
                    canvas.drawArc(arcRect, currentAngle, colorSectorAngle, false, paint);
                    layerWidth += colorBlockWidth;
                }
                currentAngle += colorSectorAngle;
            }

            /*绘制色块分割线*/
            currentAngle = this.currentAngle;
            // Recomputed the same way as colorSectorAngle, so both give 18 degrees for twenty
            // rows.
            int sectorAngle = 360 / colorTable.length;
            final int colorHalfDividerWidth = dividerWidth >> 1;
            // Outer edge of the white ring, where each radial divider starts.
            final int anim_innerRadius = ringWidth + innerRadius;
            paint.setStrokeWidth(dividerWidth);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(0xFFFFFFFF);
            for (int[] colorLine : colorTable) {
                int layerWidth = 0;
                // One arc at the outer edge of each band; the inner edge of the first band is the
                // white ring itself, so it needs none.
                for (int color : colorLine) {
                    layerWidth += colorBlockWidth;
                    arcRect.top = currentRingTop - layerWidth + colorHalfDividerWidth;
                    arcRect.bottom = currentRingBottom + layerWidth - colorHalfDividerWidth;
                    arcRect.left = currentRingLeft - layerWidth + colorHalfDividerWidth;
                    arcRect.right = currentRingRight + layerWidth - colorHalfDividerWidth;
                    canvas.drawArc(arcRect, currentAngle, sectorAngle, false, paint);
                }
                // Each sector draws a radial line only at its start angle; the next sector's start
                // line closes it.
                double cosLeft = cosDeg(currentAngle);
                double sinLeft = sinDeg(currentAngle);

                // After the inner loop, layerWidth spans all five bands, so the line reaches the
                // outer edge of the outermost band.
                canvas.drawLine(
                        (int) (centerX + anim_innerRadius * cosLeft),
                        (int) (centerY + anim_innerRadius * sinLeft),
                        (int) (centerX + (anim_innerRadius + layerWidth) * cosLeft),
                        (int) (centerY + (anim_innerRadius + layerWidth) * sinLeft),
                        paint
                );
                currentAngle += sectorAngle;
            }
        }
    }

    /**
     * 以角度为单位计算 {@link Math#cos(double)} ，先把角度转换为弧度
     *
     * @param angle 角度
     * @return 返回的〖cos〗值
     */
    private double cosDeg(float angle) {
        return Math.cos(angle * Math.PI / 180d);
    }

    /**
     * 以角度为单位计算 {@link Math#sin(double)} ，先把角度转换为弧度
     *
     * @param angle 角度
     * @return 返回的〖sin〗值
     */
    private double sinDeg(float angle) {
        return Math.sin(angle * Math.PI / 180d);
    }

    /**
     * Returns a canvas angle in [0, 360), clockwise from three o'clock. For example, (-1, 1) gives
     * 135, (-1, -1) gives 225 and (1, -1) gives 315. A point straight below the centre gives 90,
     * straight above 270.
     */
    private float angleOf(float x, float y) {
        // The origin itself returns 0.
        float angle = 0;
        // Handles x == 0 first so the division below never divides by zero.
        if (x == 0) return y > 0 ? 90 : (y < 0 ? 270 : angle);
        // atan only gives -90 to 90 degrees, so the quadrant is restored below from the signs of x
        // and y.
        angle = (float) (Math.atan(y / x) * 180 / Math.PI);
        // First quadrant, kept as is: (1, 1) gives 45.
        if (x > 0 && y >= 0) {
        } else if (x <= 0 && y >= 0) {
            // x is already non-zero here, so this is the left half with y >= 0: (-1, 1) gives -45
            // + 180 = 135, and (-1, 0) gives 180.
            angle = 180 + angle;
        } else if (x < 0 && y < 0) {
            angle = 180 + angle;
        } else {
            // Right half with y < 0: (1, -1) gives -45 + 360 = 315.
            angle = 360 + angle;
        }
        return angle;
    }

    /**
     * Converts the point to an angle and distance from the centre, takes off the ring's rotation
     * to find the row, then walks outward band by band to find the column. The result is also
     * stored in selectedColor, which the dismiss animation draws as the highlight. Points in the
     * white ring or black disc, or beyond the last band, give white.
     */
    private int pickColorAt(float x, float y) {
        final int width = getWidth();
        final int height = getHeight();
        final int centerX = width >> 1;
        final int centerY = height >> 1;
        float x_centered = x - centerX;
        float y_centered = y - centerY;
        double angleX = angleOf(x_centered, y_centered) - currentAngle;
        // angleOf returns [0, 360) and currentAngle is kept in [0, 360], so one wrap is enough; 10
        // - 30 = -20 becomes 340.
        if (angleX > 360) {
            angleX -= 360;
        }
        if (angleX < 0) {
            angleX += 360;
        }
        int sectorAngle = 360 / colorTable.length;
        // Band width is kept as a float here, so the fractional part is not dropped.
        float colorBlockWidth = (outerRadius - ringWidth - innerRadius) / 5.0f;
        double distance = Math.sqrt(y_centered * y_centered + x_centered * x_centered);
        float angleStart = 0;
        for (int[] colorLine : colorTable) {
            // Both ends are inclusive, so a point exactly on a sector boundary matches the earlier
            // row. With 18-degree sectors, 40 degrees falls in row 2 (36 to 54).
            if (angleX >= angleStart && angleX <= sectorAngle + angleStart) {
                int layerWidth = ringWidth + innerRadius;
                // Anything within the white ring's outer radius counts as white.
                if (distance <= layerWidth) {
                    return selectedColor = 0xFFFFFFFF;
                }
                for (int color : colorLine) {
                    // With the defaults the first band ends at 100 + 40 = 140 dp, so a point at
                    // 130 dp picks column 0, and one at 150 dp picks column 1.
                    layerWidth += colorBlockWidth;
                    if (distance <= layerWidth) {
                        return selectedColor = color;
                    }
                }
            }
            angleStart += sectorAngle;
        }
        // Reached when no band in any matching sector contains the point, that is, beyond the
        // outermost band.
        return selectedColor = 0xFFFFFFFF;
    }

    /**
     * 判定指定的点是否处于颜色环范围内
     *
     * @param x 待判定点的X坐标
     * @param y 待判定点的Y坐标
     * @return true 待点处于颜色环范围内
     */
    private boolean isInRing(float x, float y) {
        // Counts a point as in the ring when it is outside the black disc and inside the outer
        // radius, so the white ring is included. Both bounds are strict.
        final int width = getWidth();
        final int height = getHeight();
        final int centerX = width >> 1;
        final int centerY = height >> 1;
        float x_centered = x - centerX;
        float y_centered = y - centerY;
        // Holds the squared distance and compares it with squared radii, so no square root is
        // needed.
        double distance = x_centered * x_centered + y_centered * y_centered;
        return distance > (innerRadius * innerRadius) && distance < (outerRadius * outerRadius);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Handles the event on the spot when onFling accepts the swipe; that UP event then never
        // updates lastX and lastY or reaches the click handling below.
        if (gestureDetector.onTouchEvent(event)) return true;
        // While show or dismiss is animating, touches are swallowed and neither rotate the ring
        // nor produce a click.
        if (animating) return true;
        // Duration and movement of the finished touch are computed before super.onTouchEvent runs,
        // because onClick uses them to decide whether this was a tap.
        if (MotionEvent.ACTION_UP == event.getAction()) {
            clickDuration = event.getEventTime() - event.getDownTime();
            float sx = event.getX() - downX;
            float sy = event.getY() - downY;
            clickMoveDistance = (float) Math.sqrt(sx * sx + sy * sy);
        } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        // Dragging inside the ring turns it by the change in angle since the previous event. A
        // crossing from 359 to 1 adds -358; with currentAngle at 100 that gives -258, which the
        // wrap below turns into 102, the expected 2-degree turn.
        if (MotionEvent.ACTION_MOVE == event.getAction() && isInRing(event.getX(), event.getY())) {
            double angleNow = angleOf(event.getX() - (getWidth() >> 1), event.getY() - (getHeight() >> 1));
            double angleLast = angleOf(lastX - (getWidth() >> 1), lastY - (getHeight() >> 1));
            currentAngle += angleNow - angleLast;
            // The change is always under 360 and currentAngle starts in [0, 360], so a single wrap
            // in each direction brings it back into range.
            if (currentAngle > 360) currentAngle -= 360;
            if (currentAngle < 0) currentAngle += 360;
            postInvalidate();
        }
        // Kept for every event that reaches this point: the next MOVE uses it as the previous
        // point, and onClick uses it as the tap position.
        lastX = event.getX();
        lastY = event.getY();
        // The base class turns DOWN and UP into the click that calls onClick.
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // A new touch clears flinging, and a running fling animator then cancels itself on its
        // next update, so touching the ring stops a spin.
        flinging = false;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    /**
     * Accepts a swipe that moves more than flingMinDistance and is faster than flingMinVelocity
     * along either axis.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //兼容横,纵切换
        if ((Math.abs(e1.getX() - e2.getX()) > flingMinDistance && Math.abs(velocityX) > flingMinVelocity) ||
                Math.abs(e1.getY() - e2.getY()) > flingMinDistance && Math.abs(velocityY) > flingMinVelocity
                ) {
            //进入滚动状态
            flinging = true;
            double angleS = angleOf(e1.getX() - (getWidth() >> 1), e1.getY() - (getHeight() >> 1));
            double angleE = angleOf(e2.getX() - (getWidth() >> 1), e2.getY() - (getHeight() >> 1));
            // Uses the shorter way round, so a swipe from 350 to 10 degrees counts as +20 rather
            // than -340.
            float angleDelta = (float) (angleE - angleS);
            if (angleDelta > 180) {
                angleDelta -= 360;
            } else if (angleDelta < -180) {
                angleDelta += 360;
            }
            // Runs to 1.2 rather than 1, so the ring turns 20% past the swipe's angle; a 20-degree
            // swipe turns it 24 degrees.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1.2f);
            valueAnimator.setInterpolator(new LinearInterpolator());
            // The 500 ms base is divided by the system animator duration scale, which defaults to
            // 1 when not set; with a scale of 2 the duration becomes 250 ms.
            valueAnimator.setDuration((long) (500 / Settings.Global.getFloat(getContext().getContentResolver(),
                    Settings.Global.ANIMATOR_DURATION_SCALE, 1f)));
            float totalDelta = angleDelta;
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                // The amount this fling has already added to currentAngle. Each update takes it
                // back out and adds the new total, so the rotation follows the animated value
                // instead of piling up.
                private float appliedDelta = 0;

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Once a new touch has cleared flinging, the next update cancels the animator.
                    if (flinging) {
                        currentAngle -= appliedDelta;
                        appliedDelta = (Float) animation.getAnimatedValue() * totalDelta;
                        currentAngle += appliedDelta;
                        if (currentAngle > 360) currentAngle -= 360;
                        if (currentAngle < 0) currentAngle += 360;
                        invalidate();
                    } else {
                        animation.cancel();
                    }
                }
            });
            valueAnimator.start();
            return true;
        }
        return false;
    }

    /**
     * A listener is required for taps to do anything; without one, onClick returns at once.
     */
    public void setOnColorPickListener(OnColorPickListener colorPickListener) {
        this.colorPickListener = colorPickListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are ignored while show or dismiss is running.
        if (colorPickListener != null && !animating) {
            // A tap means under 200 ms and under 50 pixels of movement between DOWN and UP, using
            // the values onTouchEvent stored from the last UP.
            if (clickDuration < 200 && clickMoveDistance < 50) {
                if (isInRing(lastX, lastY)) {
                    // Picking first sets selectedColor, so the dismiss animation started next can
                    // draw the chosen block as a highlight; the listener is told after the
                    // animation has been started.
                    final int selectedColor = pickColorAt(lastX, lastY);
                    dismiss();
                    colorPickListener.onColorPicked(selectedColor);
                } else {
                    colorPickListener.onOutsideClick();
                }
            }
        }
    }

    /**
     * Uses a 500 ms base duration, adjusted by the system animation scale.
     */
    public void dismiss() {
        dismiss(500);
    }

    public void dismiss(int duration) {
        // Runs animProgress from 1 down to 0; onDraw reads it as the current scale.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(1, 0);
        valueAnimator.setInterpolator(new DecelerateInterpolator());
        valueAnimator.setDuration((long) (duration / Settings.Global.getFloat(getContext().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f)));
        valueAnimator.addUpdateListener(this::onDismissUpdate);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // enlarged turns on the gaps between bands and sectors in onDraw for the whole
                // dismiss.
                animating = true;
                enlarged = true;
                ColorPickerView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                // The view is hidden and the selection cleared only when the animation finishes,
                // so the highlight stays visible until the end.
                ColorPickerView.this.setVisibility(View.GONE);
                selectedColor = null;
                if (colorPickListener != null) {
                    colorPickListener.onDismissed();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
                selectedColor = null;
                if (colorPickListener != null) {
                    colorPickListener.onDismissed();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Copies the animated value into animProgress and redraws; onDraw uses it only while animating
     * is set.
     */
    private void onDismissUpdate(ValueAnimator valueAnimator) {
        animProgress = Float.valueOf(String.valueOf(valueAnimator.getAnimatedValue()));
        invalidate();
    }

    /**
     * Grows the picker from nothing over a 300 ms base duration, adjusted by the system animation
     * scale. A new show always starts with no selection and no gaps.
     */
    public void show() {
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
        valueAnimator.setInterpolator(new AccelerateInterpolator());
        valueAnimator.setDuration((long) (300 / Settings.Global.getFloat(getContext().getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f)));
        valueAnimator.addUpdateListener(this::onShowUpdate);
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                selectedColor = null;
                animating = true;
                enlarged = false;
                ColorPickerView.this.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // With animating cleared, onDraw goes back to the full-size path, which matches
                // the final progress of 1.
                animating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                animating = false;
                selectedColor = null;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    /**
     * Same as onDismissUpdate: stores the current scale and redraws.
     */
    private void onShowUpdate(ValueAnimator valueAnimator) {
        animProgress = Float.valueOf(String.valueOf(valueAnimator.getAnimatedValue()));
        invalidate();
    }

    /**
     * Rotates the ring so that the row whose first colour has the hue nearest to the given colour
     * is centred at 270 degrees, straight up in canvas angles.
     */
    public void setColorCenter(int color) {
        //白色就不再预设颜色区间
        if ((0xFF000000 | color) == 0xFFFFFFFF) return;

        final float inputHue = ColorUtil.getHue(color);
        int index = 0;
        Float lastDelta = null;
        for (int i = 0; i < colorTable.length; i++) {
            int[] colorLine = colorTable[i];
            // Rows without colours are skipped and never chosen.
            if (colorLine.length > 0) {
                float hue = ColorUtil.getHue(colorLine[0]);
                // Hue distance goes the short way round the circle, so hues 355 and 5 count as 10
                // apart.
                float delta = Math.abs(inputHue - hue);
                delta = Math.min(delta, 360 - delta);
                // The first row sets the starting best; after that only a strictly smaller
                // distance replaces it, so on a tie the earlier row wins.
                if (lastDelta == null) {
                    index = i;
                    lastDelta = delta;
                } else {
                    if (lastDelta > delta) {
                        index = i;
                        lastDelta = delta;
                    }
                }
            }
        }
        // The sector's centre lies half a sector past its start, so row 0 becomes index 1 and
        // gives 270 - 0.5 * 18 = 261; that sector then spans 261 to 279, centred on 270.
        index++;//使之全部大于0
        currentAngle = 270 - (index - 0.5f) * (360f / colorTable.length);
        // Brings the result back into [0, 360]; for the last of twenty rows, 270 - 19.5 * 18 = -81
        // becomes 279.
        if (currentAngle > 360f) currentAngle -= 360f;
        if (currentAngle < 0) currentAngle += 360f;
        invalidate();
    }
}
