/*
 * Moves one particle toward a target and tracks its remaining life in two modes. moveTowards, used
 * by Burst.update, eases toward a fixed target and burns life only near it. decay, used by
 * Burst.step, eases at a per-particle speed, drains life steadily and calls respawn near the
 * origin from setOrigin once life reaches 0. launch and launchAt pick a random short horizontal
 * path.
 */
package app.effects;

import com.jaltebex.spidersolitaire.GameActivity;

public class Particle {

	public float[] trail;

	// --- Position and movement ---
	public float x;
	public float y;
	public float originX;
	public float originY;
	public float targetX;
	public float targetY;
	public float angle;
	public float startX;
	public int state;

	// --- Visual properties ---
	public float particleScale;
	public float speedFactor;
	public float fadeRate;

	// --- Timing ---
	public float life;

	public Particle() {
		x = -1f;
		y = -1f;
		targetX = -1f;
		targetY = -1f;
		angle = 0f;
		trail = new float[2];
	}

	public void setOrigin(float originX, float originY) {
		this.originX = originX;
		this.originY = originY;
	}

	public void launch() {
		state = 0;
		// launch() starts from startX, which is set by launchAt(). Before any launchAt() call it
		// starts from 0.
		x = startX;
		// The target x lies 10 to 29 units right of the start and y is -13 to 13. Life is 0.4 to
		// 0.9 and scale 0.2 to 0.4, while targetY is left as it was.
		targetX = x + GameActivity.random.nextInt(20) + 10;
		y = GameActivity.random.nextInt(27) - 13;
		life = (GameActivity.random.nextInt(6) + 4) * 0.1f;
		particleScale = (GameActivity.random.nextInt(3) + 2) * 0.1f;
	}

	public void launchAt(float px) {
		state = 1;
		startX = px;
		x = startX;
		y = GameActivity.random.nextInt(27) - 13;
		targetX = startX + GameActivity.random.nextInt(20) + 10;
		life = (GameActivity.random.nextInt(6) + 4) * 0.1f;
		particleScale = (GameActivity.random.nextInt(3) + 2) * 0.1f;
	}

	public void clear() {
		x = -1f;
		y = -1f;
		targetX = -1f;
		targetY = -1f;
		angle = 0f;
		life = 1f;
		for (int i = 0; i < 2; i++)
			trail[i] = -1f;
	}

	public void moveTowards(float dt) {
		// Each call closes 3 * dt of the gap, 4.8% at dt 0.016. Life drops by 1.07 per second only
		// once both truncated coordinates are within 5 units, so a distant particle keeps its full
		// life. At 0, life is clamped while the particle keeps moving.
		x += (targetX - x) * dt * 3;
		y += (targetY - y) * dt * 3;
		if (life <= 0f)
			life = 0f;
		else if (Math.abs((int) targetX - (int) x) < 5
				&& Math.abs((int) targetY - (int) y) < 5)
			life -= (dt * 1.07f);
	}

	public void decay(float dt) {
		// speedFactor and fadeRate are set only by respawn, so a particle with life above 0 that
		// has never respawned does not move or fade here.
		x += (targetX - x) * dt * speedFactor;
		y += (targetY - y) * dt * speedFactor;
		if (life <= 0f) {
			life = 0f;
			respawn();
		} else {
			angle += dt;
			life -= dt * fadeRate;
		}
	}

	public void respawn() {
		// The same horizontal offset is used for start and target
		int offset = GameActivity.random.nextInt(45) * 2;
		x = originX + offset;
		y = originY + 15f + GameActivity.random.nextInt(10);
		targetX = originX + offset;
		targetY = originY + (GameActivity.random.nextInt(30) + 20);
		angle = GameActivity.random.nextInt(360);
		particleScale = (GameActivity.random.nextInt(2) + 1) * 0.1f + 0.07f;
		fadeRate = GameActivity.random.nextInt(3) + 1;
		speedFactor = GameActivity.random.nextInt(5) + 1;
		life = (GameActivity.random.nextInt(7) + 3) * 0.1f;
	}

	/**
	 * setPath keeps the current particleScale and restores full life.
	 */
	public void setPath(final float sx, final float sy, final float ex,
			final float ey) {
		x = sx;
		y = sy;
		targetX = ex;
		targetY = ey;
		life = 1f;
	}

	public void setPathScaled(final float sx, final float sy, final float ex,
			final float ey, final float scale) {
		x = sx;
		y = sy;
		targetX = ex;
		targetY = ey;
		particleScale = scale;
		life = 0.7f;
	}
}
