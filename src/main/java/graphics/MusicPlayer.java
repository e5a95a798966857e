package graphics;

import javax.microedition.khronos.opengles.GL10;

import com.jaltebex.impl.GlHolder;

/**
 * The 2D camera: the viewport over the whole surface and an orthographic projection with the
 * origin at the screen centre, y downward and 800 units across the long side. It is the inverse of
 * BoardView.onTouch's mapping of touches.
 */
public class MusicPlayer {
	final GlHolder graphics;
	// true: the height spans 800 units (device in portrait, BoardView.isPortrait true).
	boolean portrait = true;

	public MusicPlayer(GlHolder graphics) {
		this.graphics = graphics;
	}

	// Applies the viewport and the projection of the current orientation.
	public void applyProjection() {
		graphics.begin();
		GL10 gl = GlHolder.gl();
		float w = GlHolder.getWidth();
		float h = GlHolder.getHeight();
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		if (portrait)
			gl.glOrthof(-400f * w / h, 400f * w / h, 400f, -400f, 1, -1);
		else
			gl.glOrthof(-400f, 400f, 400f * h / w, -400f * h / w, 1, -1);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		// The modelview is reset, so sprite coordinates are these units unchanged.
		gl.glLoadIdentity();
	}

	public void layoutPortrait() {
		portrait = true;
		applyProjection();
	}

	public void layoutLandscape() {
		portrait = false;
		applyProjection();
	}
}
