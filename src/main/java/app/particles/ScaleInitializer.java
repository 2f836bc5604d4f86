/*
 * Sets a particle's scale to a uniform random value between minScale and maxScale.
 */
package app.particles;

import app.particlesystem.Particle;

import java.util.Random;

public class ScaleInitializer implements ParticleInitializer {
    private float minScale;
    private float maxScale;

    public ScaleInitializer(float minScale, float maxScale) {
        this.minScale = minScale;
        this.maxScale = maxScale;
    }

    @Override
    public void initialize(Particle particle, Random rnd) {

        // nextFloat is in [0, 1), so maxScale itself is never reached when the two differ.
        particle.scale = minScale + rnd.nextFloat() * (maxScale - minScale);
    }
}
