package com.renrenix.particle.modifier;

import com.renrenix.particle.Particle;

/**
 * 运动模型，根据给定的大小和角度设定粒子的速度，使粒子匀速直线运动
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
     * Sets the particle's velocity, which the emitter adds to its position each frame, so the
     * particle moves in a straight line at a steady speed whatever the elapsed time.
     */
    @Override
    public void update(Particle particle, long timeSinceStart) {
        particle.velocityX = velocityX;
        particle.velocityY = velocityY;
    }
}
