package com.jaltebex.impl;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.SystemClock;

import app.audio.Audio;
import app.core.ActivityContext;
import core.Screen;

/**
 * The game's Activity: it shows a GLSurfaceView, is its renderer, and runs the current screen once
 * per frame on the GL thread.
 */
public abstract class GLGame extends Activity implements GLSurfaceView.Renderer, ActivityContext {
	protected GLSurfaceView glView;
	GlHolder graphics;
	Audio audio;
	Screen screen;
	long lastFrameTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		glView = new GLSurfaceView(this);
		// GLSurfaceView takes its renderer only once; its GL thread starts here.
		glView.setRenderer(this);
		setContentView(glView);
		// GlHolder keeps the view statically, so the size can be read before the first
		// onSurfaceChanged.
		graphics = new GlHolder(glView);
		audio = new Audio(this);
	}

	public abstract Screen getStartScreen();

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		// Set before any screen code runs, so screens use the GL10 of the new context.
		GlHolder.gl = gl;
		// The first surface makes the start screen; a later one means the GL context was lost,
		// so the screen sets its GL state up again.
		if (screen == null) {
			screen = getStartScreen();
			screen.init();
		} else {
			screen.onSurfaceCreated();
		}
		// Reset so the first frame after a new surface does not count the time spent without one.
		lastFrameTime = SystemClock.elapsedRealtimeNanos();
	}

	@Override
	public void onSurfaceChanged(GL10 gl, int width, int height) {
		GlHolder.width = width;
		GlHolder.height = height;
		gl.glViewport(0, 0, width, height);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		long now = SystemClock.elapsedRealtimeNanos();
		// Nanoseconds to seconds: 16,666,667 ns gives about 0.0167.
		float deltaTime = (now - lastFrameTime) / 1000000000.0f;
		lastFrameTime = now;
		// Runs on the GL thread; the screen both updates and draws here.
		screen.update(deltaTime);
	}

	@Override
	public void onPause() {
		// glView.onPause waits for the GL thread to pause, so no frame runs during dispose().
		glView.onPause();
		// A plain pause keeps the screen for onResume; it is disposed only when the activity is
		// finishing.
		if (isFinishing() && screen != null) screen.dispose();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		glView.onResume();
	}

	// The fullscreen theme already fits both orientations and the projection follows
	// onSurfaceChanged, so the window needs no change here.
	public void applyOrientation(boolean portrait) {
	}

	public Audio getAudio() {
		return audio;
	}

	public GlHolder getGraphics() {
		return graphics;
	}
}
