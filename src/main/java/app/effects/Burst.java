/*
 * Holds sixteen particles that burstAt or burstRandom send outward in a ring from a centre, plus a
 * position and flags that Layout and Table also use as plain anchor or button points. update ages
 * an active burst, sets finished after 0.3 s, calls reset after 2 s and moves each particle toward
 * its target. step instead lets each particle decay and respawn. startFlash and updateFlash run a
 * separate timer that does not depend on active.
 */
package app.effects;

import com.jaltebex.spidersolitaire.GameActivity;

import util.Angles;

/**
 * A radial burst of 16 particles. It also carries the position of a layout anchor and its flash.
 */
public class Burst {

	// --- Particle system ---
	public final Particle[] particles;
	public float x;
	public float y;
	public float age;
	public float flashTime;
	public boolean active;
	public boolean checked;
	public boolean pressed;
	public boolean flashing;
	public boolean finished;

	public Burst() {
		checked = false;
		pressed = false;
		particles = new Particle[16];
		for (int i = 0; i < 16; i++)
			particles[i] = new Particle();
	}

	public void updateFlash(float dt) {
		if (!flashing)
			return;
		flashTime += dt;
		// The flash ends about 3 s after startFlash().
		if (flashTime > 3f)
			flashing = false;
	}

	public void update(float dt) {
		if (!active)
			return;

		age += dt;
		if (age > 2f)
			reset();
		else if (age > 0.3f)
			finished = true;

		for (int i = 0; i < 16; i++)
			particles[i].moveTowards(dt);
	}

	public void startFlash() {
		flashTime = 0f;
		flashing = true;
	}

	/**
	 * The offset from the centre is (-7, 7), so the x factor is 7 and the y factor is -7. Even
	 * particles travel 42 units and odd ones 28, giving alternating long and short rays 22.5
	 * degrees apart around the full circle. Example: i = 4 is 90 degrees and even, so its target
	 * is (cx, cy - 42).
	 */
	public void burstAt(float cx, float cy) {
		// Inner offset
		float innerX = cx - 7f;
		float innerY = cy + 7f;
		for (int i = 0; i < 16; i++) {
			particles[i].setPath(cx, cy,
					(float) (cx + (cx - innerX) * (i % 2 == 0 ? 6 : 4)
							* Math.cos((i * 22.5f) * Angles.degToRad)),
					(float) (cy + (cy - innerY) * (i % 2 == 0 ? 6 : 4)
							* Math.sin((i * 22.5f) * Angles.degToRad)));
		}
		age = 0f;
		finished = false;
		active = true;
	}

	public void burstRandom(float cx, float cy) {
		float innerX = (cx - 7f);
		float innerY = (cy + 7f);
		for (int i = 0; i < 16; i++) {
			// spread is 6 to 13, so each ray is 42 to 91 units long. Particle scale is 0.3 or 0.4.
			int spread = GameActivity.random.nextInt(8) + 6;
			particles[i].setPathScaled(cx, cy,
					(float) (cx + (cx - innerX) * spread
							* Math.cos((i * 22.5f) * Angles.degToRad)),
					(float) (cy + (cy - innerY) * spread
							* Math.sin((i * 22.5f) * Angles.degToRad)),
					(GameActivity.random.nextInt(2) + 3) * 0.1f);
		}
		age = 0f;
		finished = false;
		active = true;
	}

	/**
	 * reset leaves x, y and the flash state untouched, so an anchor's position survives it.
	 */
	public void reset() {
		active = false;
		finished = false;
		age = 0f;
		for (int i = 0; i < 16; i++)
			particles[i].clear();
	}

	/**
	 * Unlike update, step neither checks active nor ages the burst.
	 */
	public void step(float dt) {
		for (int i = 0; i < 16; i++)
			particles[i].decay(dt);
	}
}
