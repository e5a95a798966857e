package app.graphics;

/** A rectangle of a texture: its size in pixels and its texture coordinates. */
public class TextureRegion {
	public final float width;
	public final float height;
	public final float u1, v1, u2, v2;

	public TextureRegion(Texture texture, float x, float y, float width, float height) {
		// The texture's width and height must already be set; they are read once here.
		this(texture.width, texture.height, x, y, width, height);
	}

	// The same rectangle on a texture known only by its size.
	public TextureRegion(float textureWidth, float textureHeight, float x, float y, float width, float height) {
		this.width = width;
		this.height = height;
		// Normalised to 0..1: x 64 on a 256-wide texture gives u1 0.25.
		u1 = x / textureWidth;
		v1 = y / textureHeight;
		u2 = (x + width) / textureWidth;
		v2 = (y + height) / textureHeight;
	}
}
