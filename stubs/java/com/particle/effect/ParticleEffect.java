/*
 * Stand-in for com.particle.effect.ParticleEffect (a particle emitter library that is not served
 * on Maven Central): a plain emitter built on the project's com.renrenix.particle classes. It
 * keeps a fixed pool of particles, emits setEmitCount() of them per cycle of setDuration()
 * milliseconds from the area set by attachTo/positionAt, moves each by its velocity (pixels per
 * millisecond, set by setSpeed/setSpeedRange), runs the added modifiers on it and drops it after
 * its time to live. They are drawn with the given drawable on a view laid over the parent.
 */
package com.particle.effect;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.renrenix.particle.Particle;
import com.renrenix.particle.initializer.Initializer;
import com.renrenix.particle.initializer.RadialPositionInitializer;
import com.renrenix.particle.modifier.TimedUpdater;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ParticleEffect {
    private final Random random = new Random();
    private final Particle[] particles;
    /** Birth time of the particle in each slot of the pool, -1 for a free slot. */
    private final long[] birthTimes;
    private final float[] rotations;
    private final Drawable drawable;
    private final long timeToLive;
    private final List<TimedUpdater> modifiers = new ArrayList<>();
    private final ParticleView particleView;
    private ViewGroup parent;
    private Initializer speedInitializer;
    private int minRotation;
    private int maxRotation;
    private int emitCount;
    private long duration;
    private int repeatCount;
    /** Time the emission started, -1 while it is stopped. */
    private long emitStartTime = -1;
    private long lastFrameTime;
    private float pendingEmits;
    private float emitterMinX;
    private float emitterMaxX;
    private float emitterMinY;
    private float emitterMaxY;

    public ParticleEffect(Activity activity, int maxParticles, int drawableResId, long timeToLive, int parentViewId) {
        this.particles = new Particle[maxParticles];
        this.birthTimes = new long[maxParticles];
        this.rotations = new float[maxParticles];
        for (int i = 0; i < maxParticles; i++) {
            particles[i] = new Particle();
            birthTimes[i] = -1;
        }
        this.drawable = activity.getResources().getDrawable(drawableResId);
        this.timeToLive = timeToLive;
        this.particleView = new ParticleView(activity);
        setParent((ViewGroup) activity.findViewById(parentViewId));
    }

    /**
     * Every new particle moves at this speed, in pixels per millisecond, at this angle in degrees
     * (0 along +x, 90 downwards).
     */
    public ParticleEffect setSpeed(float speed, int angle) {
        speedInitializer = new RadialPositionInitializer(speed, speed, angle, angle);
        return this;
    }

    /**
     * Every new particle gets a speed in [minSpeed, maxSpeed) and an angle in
     * [minAngle, maxAngle).
     */
    public ParticleEffect setSpeedRange(float minSpeed, float maxSpeed, int minAngle, int maxAngle) {
        speedInitializer = new RadialPositionInitializer(minSpeed, maxSpeed, minAngle, maxAngle);
        return this;
    }

    /**
     * Every new particle is drawn turned by an angle in [minAngle, maxAngle] degrees.
     */
    public ParticleEffect setRotation(int minAngle, int maxAngle) {
        this.minRotation = minAngle;
        this.maxRotation = maxAngle;
        return this;
    }

    /**
     * Adds a modifier that sets a particle's alpha from its age; reset() removes it again.
     */
    public ParticleEffect addAlphaModifier(TimedUpdater modifier) {
        modifiers.add(modifier);
        return this;
    }

    /**
     * Particles emitted per cycle; 0 stops new ones.
     */
    public void setEmitCount(int emitCount) {
        this.emitCount = emitCount;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * How many cycles follow the first one; -1 repeats for ever.
     */
    public void setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
    }

    /**
     * Starts emitting now, in cycles of the given duration in milliseconds.
     */
    public void start(long duration) {
        this.duration = duration;
        this.emitStartTime = SystemClock.uptimeMillis();
        this.lastFrameTime = emitStartTime;
        this.pendingEmits = 0;
        particleView.invalidate();
    }

    /**
     * Stops emitting, drops every particle and removes the modifiers.
     */
    public void reset() {
        emitStartTime = -1;
        modifiers.clear();
        for (int i = 0; i < particles.length; i++) {
            birthTimes[i] = -1;
        }
        particleView.invalidate();
    }

    /**
     * Moves the particle view into this parent; the emitter position is relative to it.
     */
    public void setParent(ViewGroup parent) {
        if (parent == this.parent) {
            return;
        }
        if (this.parent != null) {
            this.parent.removeView(particleView);
        }
        this.parent = parent;
        parent.addView(particleView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void attachTo(View emitter, int gravity) {
        positionAt(emitter, gravity, 0, 0);
    }

    /**
     * Particles start at the side or centre of the emitter view that the gravity names, or
     * anywhere across it along an axis the gravity leaves open, shifted by the offsets.
     */
    public void positionAt(View emitter, int gravity, int offsetX, int offsetY) {
        int[] emitterLocation = new int[2];
        int[] parentLocation = new int[2];
        emitter.getLocationInWindow(emitterLocation);
        parent.getLocationInWindow(parentLocation);
        float left = emitterLocation[0] - parentLocation[0] + offsetX;
        float top = emitterLocation[1] - parentLocation[1] + offsetY;
        float right = left + emitter.getWidth();
        float bottom = top + emitter.getHeight();
        switch (gravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                emitterMinX = emitterMaxX = left;
                break;
            case Gravity.RIGHT:
                emitterMinX = emitterMaxX = right;
                break;
            case Gravity.CENTER_HORIZONTAL:
                emitterMinX = emitterMaxX = (left + right) / 2;
                break;
            default:
                emitterMinX = left;
                emitterMaxX = right;
        }
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                emitterMinY = emitterMaxY = top;
                break;
            case Gravity.BOTTOM:
                emitterMinY = emitterMaxY = bottom;
                break;
            case Gravity.CENTER_VERTICAL:
                emitterMinY = emitterMaxY = (top + bottom) / 2;
                break;
            default:
                emitterMinY = top;
                emitterMaxY = bottom;
        }
    }

    /**
     * Ages and moves the living particles, drops those past their time to live, then emits the
     * share of the cycle's count that falls in the time since the last frame.
     */
    private boolean advance(long now) {
        long elapsed = now - lastFrameTime;
        lastFrameTime = now;
        boolean alive = false;
        for (int i = 0; i < particles.length; i++) {
            if (birthTimes[i] < 0) {
                continue;
            }
            long age = now - birthTimes[i];
            if (age > timeToLive) {
                birthTimes[i] = -1;
                continue;
            }
            Particle particle = particles[i];
            particle.x += particle.velocityX * elapsed;
            particle.y += particle.velocityY * elapsed;
            for (TimedUpdater modifier : modifiers) {
                modifier.update(particle, age);
            }
            alive = true;
        }
        if (emitStartTime >= 0) {
            long cycle = Math.max(1, duration);
            if (repeatCount >= 0 && now - emitStartTime >= cycle * (repeatCount + 1)) {
                emitStartTime = -1;
            } else {
                pendingEmits = Math.min(pendingEmits + emitCount * elapsed / (float) cycle, particles.length);
                for (; pendingEmits >= 1; pendingEmits--) {
                    alive |= emit(now);
                }
            }
        }
        return alive || emitStartTime >= 0;
    }

    private boolean emit(long now) {
        for (int i = 0; i < particles.length; i++) {
            if (birthTimes[i] >= 0) {
                continue;
            }
            Particle particle = particles[i];
            particle.x = emitterMinX + random.nextFloat() * (emitterMaxX - emitterMinX);
            particle.y = emitterMinY + random.nextFloat() * (emitterMaxY - emitterMinY);
            particle.velocityX = 0;
            particle.velocityY = 0;
            particle.scale = 1f;
            particle.alpha = 1f;
            if (speedInitializer != null) {
                speedInitializer.initialize(particle, random);
            }
            for (TimedUpdater modifier : modifiers) {
                modifier.update(particle, 0);
            }
            rotations[i] = minRotation + random.nextFloat() * (maxRotation - minRotation);
            birthTimes[i] = now;
            return true;
        }
        return false;
    }

    /**
     * Draws the living particles, and asks for the next frame while any live or more will come.
     */
    private class ParticleView extends View {
        ParticleView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            boolean running = advance(SystemClock.uptimeMillis());
            int halfWidth = Math.max(1, drawable.getIntrinsicWidth()) / 2;
            int halfHeight = Math.max(1, drawable.getIntrinsicHeight()) / 2;
            for (int i = 0; i < particles.length; i++) {
                if (birthTimes[i] < 0) {
                    continue;
                }
                Particle particle = particles[i];
                canvas.save();
                canvas.translate(particle.x, particle.y);
                canvas.rotate(rotations[i]);
                canvas.scale(particle.scale, particle.scale);
                drawable.setBounds(-halfWidth, -halfHeight, halfWidth, halfHeight);
                drawable.setAlpha((int) (Math.max(0f, Math.min(1f, particle.alpha)) * 255));
                drawable.draw(canvas);
                canvas.restore();
            }
            if (running) {
                postInvalidateOnAnimation();
            }
        }
    }
}
