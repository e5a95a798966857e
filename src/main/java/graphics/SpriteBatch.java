package graphics;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.jaltebex.impl.GlHolder;

import app.graphics.Texture;
import app.graphics.TextureRegion;

/**
 * Collects quads cut from one texture and draws them in one call. A sprite is centred on (x, y)
 * and is the region's pixel size times the scale factors; a negative scale mirrors it. The current
 * glColor tints it. The batch is drawn when it is full and on end(); the texture stays the target
 * after end(), so more sprites may follow before the next end().
 */
public class SpriteBatch {
	public Texture target;
	final int maxSprites;
	final float[] vertices;
	final FloatBuffer vertexBuffer;
	final ShortBuffer indexBuffer;
	int count;

	public SpriteBatch(GlHolder graphics, int maxSprites) {
		this.maxSprites = maxSprites;
		// Four corners per sprite, each x, y, u, v.
		vertices = new float[maxSprites * 16];
		// A direct buffer in native byte order, as GL10 array pointers need.
		vertexBuffer = ByteBuffer.allocateDirect(vertices.length * Float.BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer();
		short[] indices = new short[maxSprites * 6];
		// Two triangles per quad, over corners 0-1-2 and 2-3-0; maxSprites must stay at or below
		// 16384 so that 4 × maxSprites - 1 fits an unsigned short.
		for (int i = 0, j = 0; i < indices.length; i += 6, j += 4) {
			indices[i] = (short) j;
			indices[i + 1] = (short) (j + 1);
			indices[i + 2] = (short) (j + 2);
			indices[i + 3] = (short) (j + 2);
			indices[i + 4] = (short) (j + 3);
			indices[i + 5] = (short) j;
		}
		indexBuffer = ByteBuffer.allocateDirect(indices.length * Short.BYTES).order(ByteOrder.nativeOrder()).asShortBuffer();
		// flip() leaves position 0 and the limit at the end, ready for glDrawElements.
		indexBuffer.put(indices).flip();
	}

	public void begin(Texture texture) {
		// Sprites of the previous texture are drawn before the switch.
		end();
		target = texture;
	}

	public void end() {
		// With nothing waiting there are no GL calls, and target may still be null.
		if (count == 0) return;
		GL10 gl = GlHolder.gl();
		target.bind();
		vertexBuffer.clear();
		// Only the filled part is copied: 3 sprites copy 48 floats.
		vertexBuffer.put(vertices, 0, count * 16);
		gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
		gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
		vertexBuffer.position(0);
		// The stride is 16 bytes, four floats x, y, u, v; positions start at float 0 and texture
		// coordinates at float 2.
		gl.glVertexPointer(2, GL10.GL_FLOAT, 16, vertexBuffer);
		vertexBuffer.position(2);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 16, vertexBuffer);
		// GL reads the index buffer from its current position.
		indexBuffer.position(0);
		gl.glDrawElements(GL10.GL_TRIANGLES, count * 6, GL10.GL_UNSIGNED_SHORT, indexBuffer);
		count = 0;
	}

	public void draw(float x, float y, float scaleX, float scaleY, TextureRegion region) {
		add(x, y, region.width * scaleX, region.height * scaleY, 0, 0, region.u1, region.v1, region.u2, region.v2);
	}

	// Rotated by angle degrees about its centre.
	public void drawRotated(float x, float y, float scaleX, float scaleY, float angle, TextureRegion region) {
		add(x, y, region.width * scaleX, region.height * scaleY, angle, 0, region.u1, region.v1, region.u2, region.v2);
	}

	// Placed by align as drawAligned does, then rotated about its centre.
	public void drawRotated(float x, float y, float scaleX, float scaleY, int align, float angle, TextureRegion region) {
		float width = region.width * scaleX;
		add(alignedCentre(x, width, align), y, width, region.height * scaleY, angle, 0, region.u1, region.v1, region.u2, region.v2);
	}

	/**
	 * align 0 centres the sprite on x, 1 puts its left edge at x, 2 its right edge. A negative
	 * scaleX mirrors the sprite to the other side of x.
	 */
	public void drawAligned(float x, float y, float scaleX, float scaleY, int align, TextureRegion region) {
		float width = region.width * scaleX;
		add(alignedCentre(x, width, align), y, width, region.height * scaleY, 0, 0, region.u1, region.v1, region.u2, region.v2);
	}

	/**
	 * Only the first fractionX of the region across (and fractionY down) is drawn, each held to
	 * 0..1, as a bar filling from its left edge at x.
	 */
	public void drawClipped(float x, float y, float scaleX, float scaleY, float fractionX, float fractionY, TextureRegion region) {
		// Clamped, so values beyond the range draw a full or an empty bar.
		fractionX = Math.max(0, Math.min(1, fractionX));
		fractionY = Math.max(0, Math.min(1, fractionY));
		float width = region.width * scaleX * fractionX;
		float height = region.height * scaleY;
		// The left edge stays at x and the top edge at y - height / 2, and u and v shrink by the
		// same fraction, so the texture is cropped rather than squeezed. For example, fractionX
		// 0.5 of a 100-wide region gives a 50-wide quad centred at x + 25.
		add(x + width / 2, y - height / 2 + height * fractionY / 2, width, height * fractionY, 0, 0,
				region.u1, region.v1, region.u1 + (region.u2 - region.u1) * fractionX, region.v1 + (region.v2 - region.v1) * fractionY);
	}

	/**
	 * A card turning about its vertical axis: scaleX narrows it, and skew tilts its vertical edges
	 * by that many degrees, one up and one down, for the look of depth. angle rotates it.
	 */
	public void drawFlipped(float x, float y, float scaleX, float scaleY, float angle, float skew, TextureRegion region) {
		add(x, y, region.width * scaleX, region.height * scaleY, angle, skew, region.u1, region.v1, region.u2, region.v2);
	}

	static float alignedCentre(float x, float width, int align) {
		// For example, align 1 with width 100 at x 10 gives centre 60; a negative width moves the
		// centre the other way.
		if (align == 1) return x + width / 2;
		if (align == 2) return x - width / 2;
		return x;
	}

	// One quad of the given (signed) size centred on (x, y); y grows downward, so the top takes v1.
	void add(float x, float y, float width, float height, float angle, float skew, float u1, float v1, float u2, float v2) {
		// A full batch is drawn before the new sprite goes in, so the new sprite starts again at
		// index 0.
		if (count == maxSprites) end();
		float halfWidth = width / 2;
		float halfHeight = height / 2;
		float cos = (float) Math.cos(Math.toRadians(angle));
		float sin = (float) Math.sin(Math.toRadians(angle));
		// skew 0 gives tilt 0; towards 90 degrees the tangent grows without bound.
		float tilt = (float) Math.tan(Math.toRadians(skew));
		int i = count * 16;
		i = corner(i, x, y, -halfWidth, -halfHeight, cos, sin, tilt, u1, v1);
		i = corner(i, x, y, halfWidth, -halfHeight, cos, sin, tilt, u2, v1);
		i = corner(i, x, y, halfWidth, halfHeight, cos, sin, tilt, u2, v2);
		corner(i, x, y, -halfWidth, halfHeight, cos, sin, tilt, u1, v2);
		count++;
	}

	int corner(int i, float x, float y, float dx, float dy, float cos, float sin, float tilt, float u, float v) {
		// The skew comes before the rotation and grows with dx: the right edge shifts by halfWidth
		// × tilt and the left edge by the opposite.
		dy += dx * tilt;
		// A plain 2D rotation of the offset; with y downward, a positive angle turns clockwise on
		// screen.
		vertices[i] = x + dx * cos - dy * sin;
		vertices[i + 1] = y + dx * sin + dy * cos;
		vertices[i + 2] = u;
		vertices[i + 3] = v;
		return i + 4;
	}
}
