/*
 * Gives each new particle a random scale drawn uniformly between a fixed minimum and maximum,
 * through the Initializer callback.
 */
package com.renrenix.particle.initializer;

import com.renrenix.particle.Particle;

import java.util.Random;

/**
 * 在一个范围内随机初始化浮点属性的初始化器
 */

public class RangeFloatInitializer implements Initializer {
    private float minValue;
    private float maxValue;

    public RangeFloatInitializer(float minValue, float maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public void initialize(Particle particle, Random random) {
        // nextFloat is in [0, 1), so scale lands in [minValue, maxValue); min 1 and max 3 with a
        // draw of 0.25 give 1.5.
        particle.scale = random.nextFloat() * (maxValue - minValue) + minValue;
    }
}
