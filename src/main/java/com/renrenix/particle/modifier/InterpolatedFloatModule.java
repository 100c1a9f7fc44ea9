/*
 * Moves a particle's alpha from a start value to an end value over a time window measured from the
 * particle's start. Before the window the start value holds, after it the end value holds, and
 * inside it an Interpolator shapes progress. Duration and delta are cached at construction and
 * recomputed by setRange, so update only divides and scales each frame.
 */
package com.renrenix.particle.modifier;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.renrenix.particle.Particle;

/**
 * 在一段时间内实现在起点和终点之间动画的模型
 */

public class InterpolatedFloatModule implements TimedUpdater {
    private float startValue;
    private float endValue;
    private long startTime;
    private long endTime;
    private long duration;
    private Interpolator interpolator;
    private float delta;

    public InterpolatedFloatModule(float startValue, float endValue, long startTime, long endTime, Interpolator interpolator) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.startTime = startTime;
        this.endTime = endTime;
        // Cached so update needs no subtraction; both caches must change together with the bounds,
        // which setRange also does.
        this.duration = this.endTime - startTime;
        this.delta = this.endValue - this.startValue;
        this.interpolator = interpolator;
    }

    public InterpolatedFloatModule(float startValue, float endValue, long startTime, long endTime) {
        this(startValue, endValue, startTime, endTime, new LinearInterpolator());
    }

    /**
     * 重置粒子的属性范围
     */
    public void setRange(float startValue, float endValue, long startTime, long endTime) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = this.endTime - this.startTime;
        this.delta = this.endValue - this.startValue;
    }

    @Override
    public void update(Particle particle, long millsSinceStart) {
        if (millsSinceStart < startTime) {
            particle.alpha = startValue;
        } else if (millsSinceStart > endTime) {
            particle.alpha = endValue;
        } else {
            // Fraction of the window elapsed, in [0, 1]. For example, start 1, end 0, window 1000
            // to 3000 ms and t = 2000 give 0.5, and the linear interpolator gives alpha 0.5.
            float adjustedTime = interpolator.getInterpolation((millsSinceStart - startTime) * 1.0f / duration);
            particle.alpha = startValue + (delta * adjustedTime);
        }
    }

}
