/*
 * Holds one card's rank, suit, position and animation state, with rank and suit of -1 marking an
 * empty slot as set by reset. animateShake jiggles the card sideways until four reversals are
 * done. animateFlip steps through an eight-frame table of scale and offset values and plays the
 * flip sound once near the start. startShake, startFlip and stopFlip set up or end those runs.
 */
package app.effects;

import com.jaltebex.spidersolitaire.GameActivity;

public class Card {

	// --- Card identity and flip frame ---
	public int rank;
	public int suit;
	public float flipScale;
	public float flipOffset;
	public int flipFrame;

	// --- State flags ---
	public boolean faceUp;
	public boolean inFlight;
	public boolean highlighted;
	public boolean hidden;
	public boolean shaking;
	public boolean shakeDirection;
	public boolean movable;
	public boolean flipping;
	public boolean locked;

	// --- Animation ---
	public float x;
	public float y;
	public float delay;
	public float shakeTime;
	public float flipProgress;

	// --- Shake counter ---
	public int shakeCount;

	public boolean dirty;

	// --- Flip animation lookup tables ---
	private static final float[] FLIP_SCALES = {1f, 1f, 1.1f, 0.7f, 0f, 1.1f, 1f, 1f};
	/**
	 * Both tables are indexed by flipFrame 0 to 7. Frame 4 collapses the scale to 0.
	 */
	private static final float[] FLIP_OFFSETS = {0f, 3f, 10f, 23f, 0f, -10f, -3f, 0f};

	/**
	 * The shake reverses direction once the fractional part of shakeTime passes 0.035. After four
	 * reversals it stops. Returns whether the card is still shaking.
	 */
	public boolean animateShake(float dt) {
		// Shaking pauses while inFlight and moves x by 150 units per second toward the side set by
		// shakeDirection. Since shakeTime is zeroed at each reversal, each swing lasts about 0.035
		// s, roughly 5.25 units. The call after the fourth reversal clears shaking.
		if (shaking && !inFlight) {
			shakeTime += dt;
			if (shakeCount > 3)
				shaking = false;
			else if (shakeTime - (int) shakeTime > 0.035f) {
				shakeTime = 0f;
				shakeCount += 1;
				shakeDirection = !shakeDirection;
			} else {
				if (!shakeDirection)
					x += (dt * 150f);
				else
					x -= (dt * 150f);
			}
		}
		return shaking;
	}

	public void animateFlip(float dt) {
		if (flipping) {
			float prev = flipProgress;
			// Progress advances 20 frames per second, so the eight frames take about 0.4 s. The
			// sound plays only on the call that crosses 0.1. Once flipFrame passes 7, stopFlip
			// pins it back to 7 before the lookups, which keeps the index inside the 8-entry
			// tables.
			flipProgress += (dt * 20f);
			if (prev < 0.1f && flipProgress >= 0.1f) {
				if (GameActivity.saveData.effectSound)
					AssetManager.flipSound.play(0.3f);
			}
			flipFrame = (int) flipProgress;
			if (flipFrame > 7) {
				stopFlip();
			}
			flipScale = FLIP_SCALES[flipFrame];
			flipOffset = FLIP_OFFSETS[flipFrame];
		}
	}

	/**
	 * reset does not touch flipping, shakeDirection, locked or the timers, so callers that reuse a
	 * card clear locked themselves, as Table does.
	 */
	public void reset(float x, float y) {
		this.rank = -1;
		this.suit = -1;
		this.flipScale = 0f;
		this.flipOffset = 0f;
		this.flipFrame = 0;
		this.faceUp = false;
		this.inFlight = false;
		this.highlighted = false;
		this.hidden = false;
		this.shaking = false;
		this.movable = false;
		this.delay = 0f;
		this.dirty = false;
		this.x = x;
		this.y = y;
	}

	/**
	 * Frames 0 and 7 both give scale 1 and offset 0, so the card looks the same before and after a
	 * flip.
	 */
	public void startFlip() {
		flipFrame = 0;
		flipProgress = 0f;
		flipScale = FLIP_SCALES[0];
		flipOffset = FLIP_OFFSETS[0];
		flipping = true;
	}

	public void startShake() {
		shakeDirection = false;
		shakeTime = 0f;
		shakeCount = 0;
		shaking = true;
	}

	public void stopFlip() {
		flipProgress = 0f;
		flipFrame = 7;
		flipScale = FLIP_SCALES[7];
		flipOffset = FLIP_OFFSETS[7];
		flipping = false;
	}

}
