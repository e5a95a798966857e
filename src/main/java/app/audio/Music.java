/*
 * Wraps one MediaPlayer prepared from an asset's offset and length. play and pause act only when
 * the playing state differs, and dispose stops, releases and nulls the player, so later play and
 * pause calls do nothing.
 */
package app.audio;

import java.io.IOException;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

/** A music file played by a MediaPlayer. After dispose() it is silent. */
public class Music {
	MediaPlayer player;

	Music(AssetFileDescriptor descriptor) throws IOException {
		player = new MediaPlayer();
		player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		player.prepare();
	}

	public void play() {
		if (player != null && !player.isPlaying()) player.start();
	}

	public void pause() {
		if (player != null && player.isPlaying()) player.pause();
	}

	/**
	 * Call before dispose(), which leaves the player null.
	 */
	public void setLooping(boolean looping) {
		player.setLooping(looping);
	}

	public void setVolume(float volume) {
		player.setVolume(volume, volume);
	}

	public void dispose() {
		if (player == null) return;
		if (player.isPlaying()) player.stop();
		player.release();
		player = null;
	}
}
