package app.ui;

import com.jaltebex.impl.GLGame;

import app.graphics.Texture;

public class GameScreen extends Texture {
	protected GameScreen() {
		// Both constructor arguments are null, so the instance carries no game or asset name of
		// its own.
		super((GLGame)null, (String)null);
	}
}
