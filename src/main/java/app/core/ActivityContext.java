package app.core;

import com.jaltebex.impl.GlHolder;

import app.audio.Audio;

/** What a screen is given: the game's audio and GL holder. GLGame implements it. */
public interface ActivityContext {
	/**
	 * Created once in GLGame.onCreate and shared by every screen.
	 */
	Audio getAudio();

	GlHolder getGraphics();
}
