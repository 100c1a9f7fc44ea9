package com.renrenix.particle;

/**
 * State of one particle, written by the initializers and modifiers.
 */
public class Particle {
    public float x;
    public float y;
    public float velocityX;
    public float velocityY;
    public float scale = 1f;
    public float alpha = 1f;
    public int index;
    public int level;
}
