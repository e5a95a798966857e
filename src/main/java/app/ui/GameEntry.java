package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.effects.AssetManager;

import com.google.android.gms.common.images.ImageManager;
import com.jaltebex.spidersolitaire.BoardView;

/**
 * Holds the display fields for one listed game, and receives image-load callbacks as an
 * ImageManager listener.
 */
public class GameEntry implements ImageManager.OnImageLoadedListener {
	private Bitmap bitmap = null;
	public Uri imageUri = null;
	public int number, difficulty, stars, hints, level, moves, dayIndex;
	public String title, subtitle, timestampText, numberLabel;
	public boolean loaded, uriSet;
	public long timestamp;
	public final CardSlotLayout timer;
	public int index = -1;
	
	public GameEntry() {
		title = "";
		subtitle = "";
		// This starts as true and is cleared only when a null image Uri is set, so a fresh entry
		// counts as loaded even though it has no image.
		loaded = true;
		uriSet = false;
		timer = new CardSlotLayout();
	}
	
	public void setMovesAndTime(int moves, int time) {
		this.moves = moves;
		this.timestamp = time;
	}
	
	public void setTitles(String title, String subtitle) {
		this.title = title;
		this.subtitle = subtitle;
	}
	
	/**
	 * uriSet becomes true even when uri is null. In that case loaded is false, so uriSet records
	 * that setImage was called, not that an image exists.
	 */
	public void setImage(String title, String subtitle, Uri uri) {
		loaded = true;
		this.title = title;
		this.subtitle = subtitle;
		imageUri = uri;
		uriSet = true;
		if (imageUri == null)
			loaded = false;
	}
	
	public void populate(String title, String subtitle, String metadata, long t, int n, Uri uri, int levels) {
		this.title = title;
		this.subtitle = subtitle;
		timestamp = t;
		timestampText = String.valueOf(t);
		number = n;
		// The long timestamp is narrowed to int before bucketing, so values outside the int range
		// wrap around.
		dayIndex = BoardView.ratingTier((int)timestamp);
		numberLabel = String.valueOf(number) + ".";
		imageUri = uri;
		
		// metadata is "level-stars-hints-difficulty-moves"
		if (metadata != null) {
			// The parts are parsed in order, and any failure stops parsing without resetting
			// anything. For example, "3-2-1" sets level, stars and hints, then hits an index error
			// at parts[3], leaving difficulty and moves unchanged and the timer not configured.
			// Fields parsed before the failure keep their new values.
			try {
				String[] parts = metadata.split("-");
				level = Integer.parseInt(parts[0]);
				stars = Integer.parseInt(parts[1]);
				hints = Integer.parseInt(parts[2]);
				difficulty = Integer.parseInt(parts[3]);
				// The second argument scales with levels, for example 4 levels give 360.
				timer.configureCompact(difficulty, levels * 90);
				moves = Integer.parseInt(parts[4]);
			} catch (Exception ex) {}
		}
		if (imageUri == null)
			loaded = false;
	}

	@Override
	public void onImageLoaded(Uri uri, Drawable drawable, boolean isRequestedDrawable) {
		// An index of -1, the default, means the entry has no slot in the texture pool, so the
		// callback does nothing.
		int id = index;
		if (id < 0)
			return;
		if (id >= AssetManager.texturePool.length)
			return;
		GameScreen ref = AssetManager.texturePool[id];
	}
}
