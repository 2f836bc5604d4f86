package app.particles;

import app.particlesystem.Particle;

import java.util.Random;

/**
 * Interface for particle initializers.  These objects initialize some characteristic of
 * a particle.
 *
 */
public interface ParticleInitializer {
    /**
     * Initialize a single particle
     * @param particle Particle to be initialized
     * @param rnd Random number generator for any randomized initialization
     */
    void initialize(Particle particle, Random rnd);
}
