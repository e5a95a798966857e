package com.jaltebex.impl;

import javax.microedition.khronos.opengles.GL10;

import android.opengl.GLSurfaceView;

/**
 * The GL10 of the current surface and the surface size in pixels. GLGame fills them from its
 * renderer callbacks; until the first onSurfaceChanged the size is the view's own.
 */
public class GlHolder {
	/**
	 * These are static, so there is one surface at a time, and each new GlHolder replaces the
	 * view.
	 */
	static GL10 gl;
	static int width;
	static int height;
	static GLSurfaceView view;

	GlHolder(GLSurfaceView glView) {
		view = glView;
		// Zero means no surface size yet, and getWidth then asks the view.
		width = 0;
		height = 0;
	}

	public static GL10 gl() {
		return gl;
	}

	public static int getWidth() {
		return width != 0 ? width : view.getWidth();
	}

	public static int getHeight() {
		return height != 0 ? height : view.getHeight();
	}

	// The viewport covers the whole surface.
	public void begin() {
		gl.glViewport(0, 0, getWidth(), getHeight());
	}
}
