/*
 * Moves a particle's integer level from a start value to an end value over a time window offset
 * from the particle's start. It clamps to the endpoints outside the window and interpolates inside
 * it.
 */
package com.renrenix.particle.modifier;

import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import com.renrenix.particle.Particle;

/**
 * 实现在给定时间范围内在起始值和结束值直接变化的模型
 */

public class InterpolatedIntModule implements TimedUpdater {
    private int startValue;
    private int endValue;
    private long startTime;
    private long endTime;
    private Interpolator interpolator;
    /**
     * Held as floats so the fraction in update is computed in floating point rather than integer
     * division.
     */
    private float duration;
    private float delta;

    public InterpolatedIntModule(int startValue, int endValue, long startTime, long endTime, Interpolator interpolator) {
        this.startValue = startValue;
        this.endValue = endValue;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = this.endTime - this.startTime;
        this.delta = endValue - startValue;
        this.interpolator = interpolator;
    }

    public InterpolatedIntModule(int startValue, int endValue, long startTime, long endTime) {
        this(startValue, endValue, startTime, endTime, new LinearInterpolator());
    }

    /**
     * Before startTime the level stays at startValue, and after endTime it stays at endValue.
     */
    @Override
    public void update(Particle particle, long millsSinceStart) {
        if (millsSinceStart < startTime) {
            particle.level = startValue;
        } else if (millsSinceStart > endTime) {
            particle.level = endValue;
        } else {
            float adjustedTime = interpolator.getInterpolation((millsSinceStart - startTime) * 1.0f / duration);
            // The cast truncates toward zero; going from 0 to 10 with an adjusted fraction of 0.37
            // gives 3.7, stored as 3.
            particle.level = (int)(startValue + (delta * adjustedTime));
        }
    }
}
