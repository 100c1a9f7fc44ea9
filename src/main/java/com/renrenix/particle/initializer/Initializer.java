package com.renrenix.particle.initializer;

import com.renrenix.particle.Particle;

import java.util.Random;

/**
 * 属性初始化器，使用该类对需要在创建粒子时随机初始化的属性初始化
 */
public interface Initializer {
    /**
     *
     * @param particle 粒子
     * @param random 随机数生成器
     */
    abstract void initialize(Particle particle, Random random);
}
