package com.renrenix.particle.modifier;

import com.renrenix.particle.Particle;

/**
 * 基于时间的数据更新器
 */

public interface TimedUpdater {
    /**
     * 在每个粒子生命周期的每一周期都需要调用update(Particle, long)方法
     * 比如
     * void myUpdate(Particle particle, long millsSinceStart) {
     *      // do something with the particle...
     * }
     */
    void update(Particle particle, long millSinceStart);
}
