package app.effects;

/**
 * A fixed set of 10 particles is allocated once in the constructor and reused. Particles are
 * relaunched rather than replaced, so no allocation happens per frame.
 */
public class ParticleSystem {
    public final Particle[] particles = new Particle[10];
    public boolean active;

    public ParticleSystem() {
        for (int i = 0; i < 10; i++) {
            particles[i] = new Particle();
        }
    }

    /**
     * Launches every particle at 0, then sets active, so update does nothing until this has been
     * called.
     */
    public void reset() {
        for (int i = 0; i < 10; i++) {
            particles[i].launchAt(0.0F);
        }
        active = true;
    }

    /**
     * Treats dt as elapsed time. Life drops by 0.5 per unit, so a life of 1 lasts 2 units, and x
     * closes 2*dt of its remaining gap to targetX each call. For example, dt=0.1 closes 20 percent.
     */
    public void update(float dt) {
        if (!active) {
            return;
        }
        for (int i = 0; i < 10; i++) {
            // A particle whose life has run out is relaunched before moving, so every particle
            // keeps cycling while the system is active.
            if (particles[i].life <= 0.0F) {
                particles[i].launch();
            }
            particles[i].x += (particles[i].targetX - particles[i].x) * dt * 2.0F;
            particles[i].life -= dt * 0.5F;
        }
    }
}
