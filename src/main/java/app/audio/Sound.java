package app.audio;

import android.media.SoundPool;

/** A short sound held by a SoundPool. */
public class Sound {
	final SoundPool soundPool;
	final int soundId;

	Sound(SoundPool soundPool, int soundId) {
		this.soundPool = soundPool;
		this.soundId = soundId;
	}

	public void play(float volume) {
		// The same volume on both channels, priority 0, no loop, normal rate.
		soundPool.play(soundId, volume, volume, 0, 0, 1);
	}
}
