/*
 * Gives each new particle a random alpha drawn uniformly between a fixed minimum and maximum,
 * through the Initializer callback.
 */
package com.renrenix.particle.initializer;

import com.renrenix.particle.Particle;

import java.util.Random;

/**
 * 在一个范围内初始化透明度的初始化器
 */

public class AlphaRangeInitializer implements Initializer {
    private float minValue;
    private float maxValue;

    public AlphaRangeInitializer(float minValue, float maxValue) {
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    @Override
    public void initialize(Particle particle, Random random) {
        // nextFloat is in [0, 1), so alpha lands in [minValue, maxValue); for example, min 0.2,
        // max 0.8 and a draw of 0.5 give 0.5.
        particle.alpha = random.nextFloat() * (maxValue - minValue) + minValue;
    }
}
