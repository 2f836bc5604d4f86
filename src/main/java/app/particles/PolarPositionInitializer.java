/*
 * Places a particle at a random point on a ring sector around the origin by drawing a radius and a
 * whole-degree angle and converting them from polar to x/y.
 */
package app.particles;

import app.particlesystem.Particle;

import java.util.Random;

public class PolarPositionInitializer implements ParticleInitializer {
    private float minRadius;
    private float maxRadius;
    private int minAngle;
    private int maxAngle;

    public PolarPositionInitializer(float minRadius, float maxRadius,
                                    int minAngle, int maxAngle) {
        this.minRadius = minRadius;
        this.maxRadius = maxRadius;
        this.minAngle = minAngle;
        this.maxAngle = maxAngle;
        // Negative angles get whole turns added, so -90 becomes 270, and the pair is then swapped
        // so minAngle never exceeds maxAngle.
        while (this.minAngle < 0)
            this.minAngle += 360;
        while (this.maxAngle < 0)
            this.maxAngle += 360;
        if (this.minAngle > this.maxAngle) {
            int ang = this.minAngle;
            this.minAngle = this.maxAngle;
            this.maxAngle = ang;
        }
    }

    @Override
    public void initialize(Particle particle, Random rnd) {
        float radius;
        float ang;
        double rad;
        radius = minRadius + rnd.nextFloat() * (maxRadius - minRadius);
        // nextInt excludes its bound, so maxAngle itself is never drawn unless both ends are
        // equal.
        if (maxAngle != minAngle)
            ang = (float)(minAngle + rnd.nextInt(maxAngle - minAngle));
        else
            ang = minAngle;
        rad = (float)(ang * Math.PI / 180.0);
        particle.positionX = (float)(Math.cos(rad) * radius);
        particle.positionY = (float)(Math.sin(rad) * radius);
    }
}
