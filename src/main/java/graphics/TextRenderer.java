package graphics;

import java.util.HashMap;

import javax.microedition.khronos.opengles.GL10;

import com.jaltebex.impl.GLGame;
import com.jaltebex.impl.GlHolder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import app.graphics.Texture;
import app.graphics.TextureRegion;

/**
 * Draws strings through the sprite batch. Each string is drawn once per size with Android's Canvas
 * into a texture of white glyphs and kept, so the current glColor gives its colour.
 */
public class TextRenderer {
	final SpriteBatch batch;
	// Units per screen pixel: a text size in units is drawn at size / scale pixels.
	final float scale;
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	final HashMap<String, Text> cache = new HashMap<>();
	GL10 gl;

	static class Text extends Texture {
		final TextureRegion region;

		Text(Bitmap bitmap, int width, int height) {
			super(null, null);
			upload(bitmap);
			region = new TextureRegion(this, 0, 0, width, height);
		}
	}

	public TextRenderer(GLGame game, SpriteBatch batch, float scale) {
		this.batch = batch;
		this.scale = scale;
		paint.setColor(Color.WHITE);
	}

	/**
	 * size is the text's height in units. align 0 centres it on x, 1 puts its left end at x, 2 its
	 * right end; y is its middle. Sprites waiting in the batch are drawn first, and the batch keeps
	 * its texture afterwards.
	 */
	public void drawText(float x, float y, String string, int align, int size) {
		// A new GL context has dropped the textures of the old one.
		if (gl != GlHolder.gl()) {
			cache.clear();
			gl = GlHolder.gl();
		}
		// The size is part of the key, so the same string at two sizes gets two textures.
		String key = size + " " + string;
		Text text = cache.get(key);
		if (text == null) {
			// Texts that change often (scores, times) would otherwise pile up without end.
			if (cache.size() >= 500) release();
			text = make(string, size);
			cache.put(key, text);
		}
		// The batch's texture is saved and restored, so the caller's begin() stays in effect.
		Texture target = batch.target;
		batch.begin(text);
		batch.drawAligned(x, y, scale, scale, align, text.region);
		batch.end();
		batch.target = target;
	}

	Text make(String string, int size) {
		// Drawn in screen pixels: size 40 with scale 2 gives 20 px glyphs, drawn back at 40 units.
		paint.setTextSize(size / scale);
		Paint.FontMetrics metrics = paint.getFontMetrics();
		int width = Math.max(1, (int) Math.ceil(paint.measureText(string)));
		int height = Math.max(1, (int) Math.ceil(metrics.descent - metrics.ascent));
		// The bitmap is rounded up to powers of two; 300×50 text gets 512×64, and the region
		// covers only 300×50.
		Bitmap bitmap = Bitmap.createBitmap(powerOfTwo(width), powerOfTwo(height), Bitmap.Config.ARGB_8888);
		// The baseline sits at -ascent, so the top of the glyphs meets the top of the bitmap.
		new Canvas(bitmap).drawText(string, 0, -metrics.ascent, paint);
		Text text = new Text(bitmap, width, height);
		bitmap.recycle();
		return text;
	}

	static int powerOfTwo(int n) {
		int p = 1;
		while (p < n) p <<= 1;
		return p;
	}

	public void release() {
		for (Text text : cache.values()) GlHolder.gl().glDeleteTextures(1, new int[] { text.id }, 0);
		cache.clear();
	}
}
