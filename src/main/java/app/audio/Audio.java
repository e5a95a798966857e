/*
 * Opens asset files by name as playable audio: short effects all share one SoundPool of up to 20
 * streams, while each music file gets its own prepared player. A sound that fails to load throws,
 * but music that fails returns null.
 */
package app.audio;

import java.io.IOException;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

/** Loads sounds (SoundPool) and music (MediaPlayer) from assets/. */
public class Audio {
	final AssetManager assets;
	final SoundPool soundPool;

	public Audio(Activity activity) {
		// Makes the hardware volume keys control the music stream while this activity is in front.
		activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		assets = activity.getAssets();
		soundPool = new SoundPool.Builder().setMaxStreams(20).build();
	}

	public Sound newSound(String file) {
		try (AssetFileDescriptor descriptor = assets.openFd(file)) {
			return new Sound(soundPool, soundPool.load(descriptor, 1));
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load sound '" + file + "'", e);
		}
	}

	// null when the file cannot be read.
	public Music newMusic(String file) {
		try (AssetFileDescriptor descriptor = assets.openFd(file)) {
			return new Music(descriptor);
		} catch (IOException e) {
			return null;
		}
	}
}
