/*
 * Gives a particle a random speed along a random whole-degree direction, resolved into x and y
 * velocity components.
 */
package app.particles;

import app.particlesystem.Particle;

import java.util.Random;

public class PolarVelocityInitializer implements ParticleInitializer {
    private float minSpeed;
    private float maxSpeed;
    private int minAngle;
    private int maxAngle;

    public PolarVelocityInitializer(float minSpeed, float maxSpeed,
                                    int minAngle, int maxAngle) {
        this.minSpeed = minSpeed;
        this.maxSpeed = maxSpeed;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
    }

    @Override
    public void initialize(Particle particle, Random rnd) {
        float ang;
        double rad;
        // Angles are used as given, so maxAngle must not be below minAngle: nextInt throws
        // IllegalArgumentException for a negative bound, and since the bound is excluded, maxAngle
        // is never drawn.
        if (maxAngle != minAngle)
            ang = (float)(minAngle + rnd.nextInt(maxAngle - minAngle));
        else
            ang = minAngle;
        rad = (float)(ang * Math.PI / 180.0);
        float velocity = minSpeed + rnd.nextFloat() * (maxSpeed - minSpeed);

        particle.velocityX = (float)(Math.cos(rad) * velocity);
        particle.velocityY = (float)(Math.sin(rad) * velocity);
    }
}
