/*
 * Draws a filled disc with a smaller filled disc on top, both centred in the view, and in
 * indeterminate mode a stroked arc over them that a self-reposting Runnable turns step by step.
 * Diameters, colours and the mode come from the CircleArcProgress styleable attributes, read once
 * in the constructor. The spinner only changes arcStartAngle and calls invalidate, and onDraw
 * reads that angle on the next frame.
 */
package com.smart.ezlife.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.smart.ezlife.R;
import com.smart.framework.util.DisplayUtil;

public class CircleArcProgressView extends View {
    private Paint paint = new Paint();

    private int initialAngle = 120;
    // 开始角度
    private int arcStartAngle = 240;
    private RectF arcBounds = new RectF();
    /**
     * Fixed arc length in degrees; drawArc adds it to arcStartAngle, going clockwise in Android's
     * angle system.
     */
    private int arcSweep = 100;
    private final int defaultSize = DisplayUtil.appDpToPx(72.0F);
    private boolean indeterminate = false;
    // 旋转圆弧
    Runnable spinner = new Runnable() {
        @Override
        public void run() {
            // Each tick moves the start back 15 degrees, so the arc turns anticlockwise. From 240
            // it reaches 0 after 16 ticks, and the next tick sets 360, which points the same way
            // as 0. A full turn then takes 25 ticks, about 1.25 s at the 50 ms delay.
            if(arcStartAngle>=1) {
                arcStartAngle -= 15;
            }else{
                arcStartAngle = 360;
            }
            invalidate();
            postDelayed(this,50);
        }
    };

    private Canvas canvas ;

    private Bitmap bitmap;

    private float innerDiameter;
    private int innerColor;

    private float arcDiameter;
    private int arcColor;

    private int outerColor;
    private float outerDiameter;

    public CircleArcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        //获取自定义属性
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CircleArcProgress, 0, 0);
        try {
            // Inner and arc diameters default to 70 px, and the outer diameter defaults to 72 dp.
            innerDiameter = a.getDimension(R.styleable.CircleArcProgress_circleArcInnerDiameter, 70f);
            innerColor = a.getColor(R.styleable.CircleArcProgress_circleArcInnerColor, Color.parseColor("#FF0000"));

            arcDiameter = a.getDimension(R.styleable.CircleArcProgress_circleArcDiameter, 70f);
            arcColor = a.getColor(R.styleable.CircleArcProgress_circleArcColor, Color.parseColor("#1A237E"));

            outerColor = a.getColor(R.styleable.CircleArcProgress_circleArcOuterColor, Color.parseColor("#009d85"));
            // Unlike the other two diameters, this one is read as a whole number of pixels.
            outerDiameter = a.getDimensionPixelOffset(R.styleable.CircleArcProgress_circleArcOuterDiameter, defaultSize);
            indeterminate = a.getBoolean(R.styleable.CircleArcProgress_circleArcIndeterminate, indeterminate);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            a.recycle();
        }


        if(indeterminate){
             post(spinner);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        this.canvas = canvas;

        // Fill style is set again because the constructor and the arc below leave the shared paint
        // in stroke mode. The outer disc is drawn first so the inner one covers its centre,
        // leaving a ring (outer - inner) / 2 wide; for example, 144 px and 70 px give a 37 px
        // ring.
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(outerColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerDiameter / 2, paint);

        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(innerColor);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerDiameter / 2, paint);


        if(indeterminate) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(arcColor);
            // The 10 px stroke is centred on the arc bounds, so it reaches 5 px inside and 5 px
            // outside the radius arcDiameter / 2.
            paint.setStrokeWidth(10f);
            arcBounds.set(
                    getWidth() / 2 - arcDiameter / 2,
                    getHeight() / 2 - arcDiameter / 2,
                    getWidth() / 2 + arcDiameter / 2,
                    getHeight() / 2 + arcDiameter / 2);

            canvas.drawArc(arcBounds, arcStartAngle, arcSweep, false, paint);
        }
    }

    public void reset() {

    }


}
