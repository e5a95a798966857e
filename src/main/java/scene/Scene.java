package scene;

import com.jaltebex.impl.GLGame;
import com.jaltebex.impl.GlHolder;

import android.content.Context;

import app.core.ActivityContext;
import core.Screen;

/** A screen drawn with OpenGL: it keeps the game, its Context and the GL holder. */
public abstract class Scene extends Screen {
	protected final GLGame glGame;
	protected final Context context;
	protected final GlHolder graphics;

	public Scene(ActivityContext activityContext) {
		// The context must be a GLGame; any other ActivityContext throws ClassCastException.
		glGame = (GLGame) activityContext;
		context = glGame;
		graphics = activityContext.getGraphics();
	}
}
