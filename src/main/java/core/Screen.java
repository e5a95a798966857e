package core;

/** A screen that GLGame runs: created once, then updated and drawn once per frame. */
public abstract class Screen {
	public abstract void update(float deltaTime);

	/**
	 * Called once, on the GL thread, when the first surface exists.
	 */
	public void init() {
	}

	// After the GL context was lost and made again.
	public void onSurfaceCreated() {
	}

	public void dispose() {
	}
}
