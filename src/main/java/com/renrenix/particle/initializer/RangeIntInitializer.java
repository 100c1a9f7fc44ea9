/*
 * Gives each new particle a random integer index between fixed bounds, through the Initializer
 * callback.
 */
package com.renrenix.particle.initializer;

import com.renrenix.particle.Particle;

import java.util.Random;

/**
 * 在指定范围内初始化整数属性的初始化器
 */

public class RangeIntInitializer implements Initializer {

    private int minValue;
    private int maxValue;

    public RangeIntInitializer(int minValue, int maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public void initialize(Particle particle, Random random) {
        // Equal bounds skip nextInt, which needs a positive span; otherwise the upper bound is
        // excluded, so min 1 and max 4 yield 1, 2 or 3.
        particle.index = (minValue == maxValue ? minValue : random.nextInt(maxValue - minValue) + minValue);
    }
}
