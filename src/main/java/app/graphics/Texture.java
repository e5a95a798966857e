package app.graphics;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

import com.jaltebex.impl.GLGame;
import com.jaltebex.impl.GlHolder;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLUtils;

/**
 * A GL texture made from a PNG in assets/. reload() uploads it again after the GL context was
 * lost. With no file name nothing is loaded.
 */
public class Texture {
	final GLGame game;
	final String file;
	public int id;
	public int width;
	public int height;

	public Texture(GLGame game, String file) {
		this.game = game;
		this.file = file;
		// With a null file nothing is read; a subclass uploads its own bitmap, as
		// TextRenderer.Text does.
		if (file != null) reload();
	}

	public void reload() {
		Bitmap bitmap;
		try (InputStream in = game.getAssets().open(file)) {
			bitmap = BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			throw new RuntimeException("Couldn't load texture '" + file + "'", e);
		}
		upload(bitmap);
		// The pixels are in GL after upload, so the bitmap is freed at once.
		bitmap.recycle();
	}

	// Gives the bitmap a new GL id; its colours are premultiplied, as the blend function expects.
	protected void upload(Bitmap bitmap) {
		GL10 gl = GlHolder.gl();
		int[] ids = new int[1];
		// Each call takes a new id; the previous id is not deleted here.
		gl.glGenTextures(1, ids, 0);
		id = ids[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, id);
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// TextureRegion turns pixel rectangles into texture coordinates with these.
		width = bitmap.getWidth();
		height = bitmap.getHeight();
	}

	public void bind() {
		GlHolder.gl().glBindTexture(GL10.GL_TEXTURE_2D, id);
	}
}
