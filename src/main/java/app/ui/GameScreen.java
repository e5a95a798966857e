/*
 * A Texture subclass whose protected constructor passes null for both superclass arguments.
 */
package app.ui;

import app.graphics.Texture;

public class GameScreen extends Texture {
	protected GameScreen() {
		super(null, null);
	}
}
