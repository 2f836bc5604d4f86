// Stand-in for the Leonids particle library (com.plattysoft.leonids.ParticleSystem), which no
// registry here serves: a plain stand-in that keeps the settings and the emitting state so that the
// app's confetti code runs; it draws no particles.
package com.plattysoft.leonids;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.view.ViewGroup;

public class ParticleSystem {
    private final ViewGroup parentView;
    private final int maxParticles;
    private final AnimationDrawable animation;
    private final long timeToLive;
    private float speedMin, speedMax;
    private int minAngle, maxAngle;
    private float rotationSpeed;
    private float acceleration;
    private int accelerationAngle;
    private boolean emitting;
    private int emitterX, emitterY, particlesPerSecond;

    public ParticleSystem(Activity activity, int maxParticles, AnimationDrawable animation, long timeToLive, int parentViewId) {
        this.parentView = (ViewGroup) activity.findViewById(parentViewId);
        this.maxParticles = maxParticles;
        this.animation = animation;
        this.timeToLive = timeToLive;
    }

    public ParticleSystem setSpeedModuleAndAngleRange(float speedMin, float speedMax, int minAngle, int maxAngle) {
        this.speedMin = speedMin;
        this.speedMax = speedMax;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        return this;
    }

    public ParticleSystem setRotationSpeed(float rotationSpeed) {
        this.rotationSpeed = rotationSpeed;
        return this;
    }

    public ParticleSystem setAcceleration(float acceleration, int angle) {
        this.acceleration = acceleration;
        this.accelerationAngle = angle;
        return this;
    }

    /** Starts emitting from a point of the parent view. */
    public void emit(int emitterX, int emitterY, int particlesPerSecond) {
        this.emitterX = emitterX;
        this.emitterY = emitterY;
        this.particlesPerSecond = particlesPerSecond;
        emitting = true;
    }

    public void stopEmitting() {
        emitting = false;
    }

    public boolean isEmitting() {
        return emitting;
    }
}
