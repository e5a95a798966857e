package app.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import app.effects.AssetManager;

import com.google.android.gms.common.images.ImageManager;
import com.jaltebex.spidersolitaire.BoardView;

/**
 * Holds the display fields for one listed player, and receives image-load callbacks as an
 * ImageManager listener.
 */
public class GameEntry implements ImageManager.OnImageLoadedListener {
	private Bitmap bitmap = null;
	public Uri imageUri = null;
	public int rank, playerLevel, losses, draws, wins, countryIndex, rankIndex;
	public String playerName, playerId, scoreText, rankLabel;
	public boolean loaded, uriSet;
	public long score;
	public final CardSlotLayout levelBadge;
	public int index = -1;
	
	public GameEntry() {
		playerName = "";
		playerId = "";
		// This starts as true and is cleared only when a null image Uri is set, so a fresh entry
		// counts as loaded even though it has no image.
		loaded = true;
		uriSet = false;
		levelBadge = new CardSlotLayout();
	}
	
	public void setCountryAndScore(int countryIndex, int points) {
		this.countryIndex = countryIndex;
		this.score = points;
	}
	
	public void setNameAndId(String playerName, String playerId) {
		this.playerName = playerName;
		this.playerId = playerId;
	}
	
	/**
	 * uriSet becomes true even when uri is null. In that case loaded is false, so uriSet records
	 * that setImage was called, not that an image exists.
	 */
	public void setImage(String playerName, String playerId, Uri uri) {
		loaded = true;
		this.playerName = playerName;
		this.playerId = playerId;
		imageUri = uri;
		uriSet = true;
		if (imageUri == null)
			loaded = false;
	}
	
	public void populate(String playerName, String playerId, String tag, long t, int n, Uri uri, int row) {
		this.playerName = playerName;
		this.playerId = playerId;
		score = t;
		scoreText = String.valueOf(t);
		rank = n;
		// The long score is narrowed to int before bucketing, so values outside the int range
		// wrap around.
		rankIndex = BoardView.ratingTier((int)score);
		rankLabel = String.valueOf(rank) + ".";
		imageUri = uri;
		
		// tag is "wins-losses-draws-playerLevel-countryIndex"
		if (tag != null) {
			// The parts are parsed in order, and any failure stops parsing without resetting
			// anything. For example, "3-2-1" sets wins, losses and draws, then hits an index error
			// at parts[3], leaving playerLevel and countryIndex unchanged and the badge not configured.
			// Fields parsed before the failure keep their new values.
			try {
				String[] parts = tag.split("-");
				wins = Integer.parseInt(parts[0]);
				losses = Integer.parseInt(parts[1]);
				draws = Integer.parseInt(parts[2]);
				playerLevel = Integer.parseInt(parts[3]);
				// The second argument is the row's y, 90 per row; for example row 4 gives 360.
				levelBadge.configureCompact(playerLevel, row * 90);
				countryIndex = Integer.parseInt(parts[4]);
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
