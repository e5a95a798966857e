package app.effects;

import com.jaltebex.spidersolitaire.GameActivity;

import util.Angles;

/**
 * A radial burst of 16 particles. It also carries the position and flags used as a layout anchor.
 */
public class Burst {

	// --- Particle system ---
	public final Particle[] particles;
	public float x;
	public float y;
	public float age;
	public float delayTimer;
	public boolean active;
	public boolean visible;
	public boolean pressed;
	public boolean delayed;
	public boolean finished;

	public Burst() {
		visible = false;
		pressed = false;
		particles = new Particle[16];
		for (int i = 0; i < 16; i++)
			particles[i] = new Particle();
	}

	public void tickDelay(float dt) {
		if (!delayed)
			return;
		delayTimer += dt;
		// The delay flag clears about 3 s after start().
		if (delayTimer > 3f)
			delayed = false;
	}

	public void update(float dt) {
		if (!active)
			return;

		age += dt;
		// Past 0.3 s the burst is marked finished. Past 2 s it fully resets.
		if (age > 2f)
			reset();
		else if (age > 0.3f)
			finished = true;

		for (int i = 0; i < 16; i++)
			particles[i].moveTowards(dt);
	}

	public void start() {
		delayTimer = 0f;
		delayed = true;
	}

	public void burstAt(float cx, float cy) {
		// Inner offset
		float ix = cx - 7f;
		float iy = cy + 7f;
		for (int i = 0; i < 16; i++) {
			particles[i].setPath(cx, cy,
					(float) (cx + (cx - ix) * (i % 2 == 0 ? 6 : 4)
							* Math.cos((i * 22.5f) * Angles.degToRad)),
					(float) (cy + (cy - iy) * (i % 2 == 0 ? 6 : 4)
							* Math.sin((i * 22.5f) * Angles.degToRad)));
		}
		age = 0f;
		finished = false;
		active = true;
	}

	public void burstRandom(float cx, float cy) {
		float ix = (cx - 7f);
		float iy = (cy + 7f);
		for (int i = 0; i < 16; i++) {
			// Random radius of 6..13 times 7, i.e. 42..91.
			int spread = GameActivity.random.nextInt(8) + 6;
			particles[i].setPathScaled(cx, cy,
					(float) (cx + (cx - ix) * spread
							* Math.cos((i * 22.5f) * Angles.degToRad)),
					(float) (cy + (cy - iy) * spread
							* Math.sin((i * 22.5f) * Angles.degToRad)),
					(GameActivity.random.nextInt(2) + 3) * 0.1f);
		}
		age = 0f;
		finished = false;
		active = true;
	}

	public void reset() {
		active = false;
		finished = false;
		age = 0f;
		for (int i = 0; i < 16; i++)
			particles[i].clear();
	}

	public void step(float dt) {
		for (int i = 0; i < 16; i++)
			particles[i].decay(dt);
	}
}
