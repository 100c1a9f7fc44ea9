/*
 * Sets a new particle's starting velocity from a random whole-degree angle and a random magnitude,
 * both within fixed bounds. The polar values are then turned into x and y velocity components.
 */
package com.renrenix.particle.initializer;

import com.renrenix.particle.Particle;

import java.util.Random;

/**
 * 根据射线随机规则初始化属性
 */

public class RadialPositionInitializer implements Initializer {
    private float minRadius;
    private float maxRadius;
    private int minAngle;
    private int maxAngle;

    /**
     * @param minRadius 最小半径
     * @param maxRadius 最大半径
     * @param minAngle 最小角度
     * @param maxAngle 最大角度
     */
    public RadialPositionInitializer(float minRadius, float maxRadius, int minAngle, int maxAngle) {
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }


    /**
     * The angle comes from nextInt, so when the bounds differ it lies in [minAngle, maxAngle) and
     * maxAngle must exceed minAngle, or nextInt throws IllegalArgumentException. For example,
     * angle 60 and radius 2 give velocityX 1 and velocityY about 1.73.
     */
    @Override
    public void initialize(Particle particle, Random random) {
        // 计算射线的角度
        float angle = maxAngle == minAngle ? minAngle : random.nextInt(maxAngle - minAngle) + minAngle;
        // 计算射线的半径
        float radius = random.nextFloat() * (maxRadius - minRadius) + minRadius;
        // 根据角度和半径计算粒子的x，y速度
        double radians = (float) (angle * Math.PI / 180);
        particle.velocityX = (float) (radius * Math.cos(radians));
        particle.velocityY = (float) (radius * Math.sin(radians));
    }
}
