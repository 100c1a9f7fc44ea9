package com.renrenix.particle.modifier;

import com.renrenix.particle.Particle;

/**
 * 运动模型，根据给定的大小和角度，按经过时间的平方累加粒子的位置
 */

public class LinearMotionModule implements TimedUpdater {
    private float velocityX;
    private float velocityY;

    /**
     * Angle is in degrees: 0 points along +x and 90 along +y.
     */
    public LinearMotionModule(float velocity, float angle) {
        angle = (float) (angle * Math.PI / 180);
        this.velocityX = (float) (velocity * Math.cos(angle));
        this.velocityY = (float) (velocity * Math.sin(angle));
    }

    /**
     * Each call adds velocity times elapsed time squared, so position accumulates across calls
     * instead of being set.
     */
    @Override
    public void update(Particle particle, long timeSinceStart) {
        particle.x += velocityX * timeSinceStart * timeSinceStart;
        particle.y += velocityY * timeSinceStart * timeSinceStart;
    }
}
