/*
 * Wraps a bitmap as an OpenGL ES 1.x texture padded to power-of-two sizes and draws it in several
 * ways. The constructors and replaceBitmap copy the source into a padded bitmap and record uScale
 * and vScale, the share of the texture the image covers; bind creates and uploads the GL texture
 * lazily on first use. draw uses cached vertex buffers plus AppHelper.indexBuffer,
 * drawScaledInRect uses client-side arrays, and the drawTexture methods use the OES draw-texture
 * extension in window coordinates. The static blend setters share additiveBlend, which decides how
 * each draw scales its tint by alpha.
 */
package com.gardetia.Common;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.opengl.GLUtils;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;
import java.nio.FloatBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public class BitmapTexture {

	/**
	 * Shared by every instance and set by the three blend setters, so the tint maths in the draw
	 * methods follows the last glBlendFunc chosen through them.
	 */
	public static boolean additiveBlend = false;
	private static String logTag = "Texture";

	private float red = 1;
	private float green = 1;
	private float blue = 1;
	private int width;
	private int height;
	private int paddedWidth;
	private int paddedHeight;
	/**
	 * Share of the padded texture the image covers, e.g. width 100 padded to 128 gives 0.78125;
	 * used as the far texture coordinate.
	 */
	private float uScale = 1.0f;
	private float vScale = 1.0f;
	private int[] textureIds;
	/**
	 * 0 means no GL texture yet; bind creates one and release returns to 0.
	 */
	private int textureId = 0;
	/**
	 * -1 until the first draw builds the vertex and texture-coordinate buffers; release resets
	 * both.
	 */
	private int texCoordBuffer = -1;
	private int vertexBuffer = -1;
	private Bitmap bitmap = null;
	private boolean linearFilter = false;
	private Canvas canvas = null;
	/**
	 * When false, bind recycles the bitmap right after upload, so it cannot be uploaded again once
	 * released.
	 */
	private boolean keepBitmap = false;

	/**
	 * Does not touch GL; the texture is created on the first bind or draw with a current context.
	 */
	public BitmapTexture(Bitmap bitmap, boolean linearFilter) {
		loadBitmap(bitmap);
		this.linearFilter = linearFilter;
	}

	/**
	 * Binds at once, before linearFilter is ever set, so this texture uses nearest filtering.
	 */
	public BitmapTexture(GL10 gl, Bitmap bitmap) {
		loadBitmap(bitmap);
		bind(gl);
	}

	/**
	 * Filtering and keepBitmap are assigned before bind so they apply to the upload.
	 */
	public BitmapTexture(GL10 gl, int[] pixels, int width, int height,
			boolean hasAlpha, boolean linearFilter, boolean keepBitmap) {
		loadPixels(pixels, width, height, hasAlpha);
		this.linearFilter = linearFilter;
		this.keepBitmap = keepBitmap;
		bind(gl);
	}

	/**
	 * Floor of log2 gives a candidate power; if it falls short the next one is used, e.g. 100
	 * gives 64, too small, so 128, while 64 gives 64.
	 */
	private int nextPowerOfTwo(int value) {
		int power = (int) (Math.log(value) / Math.log(2.0f));
		int result = 1 << power;
		if (result >= value)
			return result;
		power++;
		result = 1 << power;
		return result;
	}

	/**
	 * Power-of-two images are copied as mutable bitmaps; any other is drawn at the top-left of a
	 * new padded bitmap, the padding left as created. Returns false if no bitmap results; the
	 * source is left for the caller to manage.
	 */
	private boolean loadBitmap(Bitmap bitmap) {
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		Log.e(logTag, "mWidth = " + width + "mHeight =" + height);
		paddedHeight = nextPowerOfTwo(height);
		paddedWidth = nextPowerOfTwo(width);

		uScale = (float) width / paddedWidth;
		vScale = (float) height / paddedHeight;

		if (uScale == 1 && vScale == 1) {
			this.bitmap = bitmap.copy(
					bitmap.hasAlpha() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565,
					true);
			if (this.bitmap == null) {
				Log.e(logTag, "Texture Bitmap = null");
				return false;
			}
		} else {
			Bitmap textureBitmap = Bitmap.createBitmap(paddedWidth,
					paddedHeight, bitmap.hasAlpha() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			if (textureBitmap == null) {
				Log.e(logTag, "Texture Bitmap = null");
				return false;
			}
			// One Canvas is kept per texture and retargeted on later loads.
			if (canvas == null) {
				canvas = new Canvas(textureBitmap);
			} else {
				canvas.setBitmap(textureBitmap);
			}
			canvas.drawBitmap(bitmap, 0, 0, null);
			this.bitmap = textureBitmap;
		}

		return true;
	}

	/**
	 * Unlike loadBitmap, an existing bitmap field is reused rather than replaced; the pixel
	 * array's row stride is taken as width.
	 */
	private boolean loadPixels(int[] pixels, int width, int height,
			boolean hasAlpha) {
		this.width = width;
		this.height = height;
		paddedHeight = nextPowerOfTwo(this.height);
		paddedWidth = nextPowerOfTwo(this.width);

		uScale = (float) this.width / paddedWidth;
		vScale = (float) this.height / paddedHeight;

		if (uScale == 1 && vScale == 1) {
			if (bitmap == null) {
				bitmap = Bitmap.createBitmap(pixels, width, height,
						hasAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			}
			if (bitmap == null) {
				return false;
			}
		} else {
			if (bitmap == null) {
				bitmap = Bitmap.createBitmap(paddedWidth, paddedHeight,
							 hasAlpha ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
			}
			if (bitmap == null)
				return false;
			if (canvas == null) {
				canvas = new Canvas(bitmap);
			} else {
				canvas.setBitmap(bitmap);
			}
			canvas.drawBitmap(pixels, 0, width, 0, 0, width, height, hasAlpha,
					null);
			if (pixels == null)
				return false;
		}
		return true;

	}

	public static void setNormalBlend(GL10 gl) {
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE_MINUS_SRC_ALPHA);
		additiveBlend = false;
	}

	public static void setPremultipliedBlend(GL10 gl) {
		gl.glBlendFunc(GL10.GL_ONE, GL10.GL_ONE_MINUS_SRC_ALPHA);
		additiveBlend = false;
	}

	/**
	 * In additive mode the draw methods leave the tint unscaled and pass alpha only, since the
	 * destination is added at full weight.
	 */
	public static void setAdditiveBlend(GL10 gl) {
		gl.glBlendFunc(GL10.GL_SRC_ALPHA, GL10.GL_ONE);
		additiveBlend = true;
	}

	/**
	 * Channels 0–255 are stored as 0–1 and multiplied into texels by GL_MODULATE set in bind.
	 */
	public void setColor(int r, int g, int b) {
		red = r / 255.0f;
		green = g / 255.0f;
		blue = b / 255.0f;
	}

	/**
	 * Each resource is checked before it is freed, so a second call frees nothing more; afterwards
	 * bind does nothing until new data is loaded.
	 */
	public void release(GL10 gl) {
		if (textureId != 0) {
			gl.glDeleteTextures(1, textureIds, 0);
			textureId = 0;
		}
		Log.e(logTag, "Texture Bitmap = recycle");
		if (bitmap != null) {
			if (!bitmap.isRecycled())  {
				bitmap.recycle();
			}
			bitmap = null;
		}
		if (texCoordBuffer != -1) {
			// Both buffers came from one glGenBuffers call in draw and are deleted together.
			int[] buffers = { texCoordBuffer, vertexBuffer };
			((GL11) gl).glDeleteBuffers(2, buffers, 0);
			texCoordBuffer = -1;
			vertexBuffer = -1;
		}
		canvas = null;
	}

	/**
	 * Draws the image centred on (x, y), rotated angle degrees about z and scaled uniformly; the
	 * identity load means the caller's modelview is ignored, and the pop restores it.
	 */
	public void draw(GL10 gl, int alpha, float x, float y, float angle,
			float scale) {
		bind(gl);
		float n = alpha / 255.0f;
		if (additiveBlend) {
			gl.glColor4f(red, green, blue, n);
		} else {
			gl.glColor4f(red * n, green * n, blue * n, n);
		}
		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(x, y, 0);
		if (angle != 0) {
			gl.glRotatef(angle, 0, 0, 1);
		}
		if (scale != 1) {
			gl.glScalef(scale, scale, 1);
		}

		// Built once with the quad at ±width/2 and ±height/2; the upper vertices take v = vScale
		// and the lower v = 0, so sizes stay fixed until replaceBitmap or release drops the
		// buffers.
		if (texCoordBuffer == -1) {
			FloatBuffer vbuf = FloatBuffer.wrap(new float[] { -width / 2,
					height / 2, width / 2, height / 2, -width / 2,
					-height / 2, width / 2, -height / 2 });
			FloatBuffer tbuf = FloatBuffer.wrap(new float[] { 0, vScale,
					uScale, vScale, 0, 0, uScale, 0 });
			int[] buffers = new int[2];
			((GL11) gl).glGenBuffers(2, buffers, 0);
			texCoordBuffer = buffers[0];
			((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBuffer);
			((GL11) gl).glBufferData(GL11.GL_ARRAY_BUFFER, 8 * 4, tbuf,
					GL11.GL_STATIC_DRAW);
			vertexBuffer = buffers[1];
			((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBuffer);
			((GL11) gl).glBufferData(GL11.GL_ARRAY_BUFFER, 8 * 4, vbuf,
					GL11.GL_STATIC_DRAW);
			((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		}
		((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, vertexBuffer);
		((GL11) gl).glVertexPointer(2, GL11.GL_FLOAT, 0, 0);
		((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, texCoordBuffer);
		((GL11) gl).glTexCoordPointer(2, GL11.GL_FLOAT, 0, 0);
		((GL11) gl).glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER,
				AppHelper.indexBuffer);
		((GL11) gl).glDrawElements(GL11.GL_TRIANGLES, 6,
				GL10.GL_UNSIGNED_SHORT, 0);
		((GL11) gl).glBindBuffer(GL11.GL_ARRAY_BUFFER, 0);
		((GL11) gl).glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
		gl.glPopMatrix();
	}

	/**
	 * Computes the scaled quad's edges, clips them to rect and maps the clipped edges back to
	 * texture space, so only the visible part is drawn; e.g. width 100 at x 50, scale 1, rect from
	 * 20 to 80 gives u from 20/128 to 80/128. Nothing is drawn when the clip is empty.
	 */
	public void drawScaledInRect(GL10 gl, int alpha, float x, float y,
			float scaleX, float scaleY, Rect rect) {
		float left = x - width * scaleX / 2;
		float r = x + width * scaleX / 2;
		float t = y + height * scaleY / 2;
		float bottom = y - height * scaleY / 2;
		float l;
		float b;
		if (rect != null) {
			l = Math.max(rect.left, left);
			r = Math.min(rect.right, r);
			// The top edge t is capped by rect.bottom and the lower edge b by rect.top.
			t = Math.min(rect.bottom, t);
			b = Math.max(rect.top, bottom);
			if (r <= l || t <= b) {
				return;
			}
		} else {
			l = left;
			b = bottom;
		}

		bind(gl);
		float n = alpha / 255.0f;
		if (additiveBlend) {
			gl.glColor4f(red, green, blue, n);
		} else {
			gl.glColor4f(red * n, green * n, blue * n, n);
		}

		gl.glPushMatrix();
		gl.glLoadIdentity();
		gl.glTranslatef(x, y, 0);
		gl.glScalef(scaleX, scaleY, 1);

		// The padded size in scaled units, so dividing an offset from the unclipped edge by it
		// yields a texture coordinate.
		float tx = paddedWidth * scaleX;
		float ty = paddedHeight * scaleY;
		float[] vertices = { (l - x) / scaleX, (t - y) / scaleY,
				(r - x) / scaleX, (t - y) / scaleY, (l - x) / scaleX,
				(b - y) / scaleY, (r - x) / scaleX, (b - y) / scaleY };

		// texture coordinates are measured from the unclipped lower left corner
		float[] textures = { (l - left) / tx,
				(t - bottom) / ty, (r - left) / tx,
				(t - bottom) / ty, (l - left) / tx,
				(b - bottom) / ty, (r - left) / tx,
				(b - bottom) / ty };

		// Direct native-order buffers are built on every call, as GL reads client arrays from
		// native memory.
		CharBuffer indexBuffer = ByteBuffer
				.allocateDirect(AppHelper.indexData.length * 2)
				.order(ByteOrder.nativeOrder()).asCharBuffer();
		FloatBuffer vertexBuffer = ByteBuffer
				.allocateDirect(vertices.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		FloatBuffer texCoordBuffer = ByteBuffer
				.allocateDirect(textures.length * 4)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		// Absolute puts keep each buffer's position at 0, where GL starts reading.
		for (int i = 0; i < AppHelper.indexData.length; i++) {
			indexBuffer.put(i, AppHelper.indexData[i]);
		}
		for (int i = 0; i < vertices.length; i++) {
			vertexBuffer.put(i, vertices[i]);
		}
		for (int i = 0; i < textures.length; i++) {
			texCoordBuffer.put(i, textures[i]);
		}
		gl.glVertexPointer(2, GL10.GL_FLOAT, 0, vertexBuffer);
		gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, texCoordBuffer);
		gl.glDrawElements(GL10.GL_TRIANGLES, AppHelper.indexData.length,
				GL10.GL_UNSIGNED_SHORT, indexBuffer);
		gl.glPopMatrix();
	}

	/**
	 * Draws the whole image unscaled with its top-left at (x, y) in y-down coordinates, converted
	 * through BitmapUtil.viewHeight, e.g. viewHeight 800, y 100 and height 50 give window y 650.
	 * The negative crop height flips the rows; textureId is bound directly, so bind must already
	 * have created it.
	 */
	public void drawTexture(GL10 gl, int alpha, int x, int y) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		float n = alpha / 255.0f;
		if (additiveBlend) {
			gl.glColor4f(red, green, blue, n);
		} else {
			gl.glColor4f(red * n, green * n, blue * n, n);
		}
		int[] cropRect = { 0, height, width, -height };
		((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D, GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
		((GL11Ext) gl).glDrawTexfOES(x, BitmapUtil.viewHeight - y - height, 0, width, height);
	}

	public void drawTextureInRect(GL10 gl, int alpha, int x, int y,
			Rect rect) {
		if (rect == null) {
			drawTexture(gl, alpha, x, y);
			return;
		}
		// Draws only when the image overlaps rect.
		if (width + x > rect.left && height + y > rect.top && x < rect.right
				&& y < rect.bottom) {
			bind(gl);
			float n = alpha / 255.0f;
			if (additiveBlend) {
				gl.glColor4f(red, green, blue, n);
			} else {
				gl.glColor4f(red * n, green * n, blue * n, n);
			}

			int[] cropRect = new int[4];
			// Overlap size, e.g. x 10, width 100 and rect from 50 to 80 give w 30 with the crop
			// starting 40 texels in.
			int w = Math.min(width + x, rect.right) - Math.max(x, rect.left);
			int h = Math.min(height + y, rect.bottom) - Math.max(y, rect.top);
			cropRect[0] = Math.max(0, rect.left - x);
			// The crop starts at the lowest visible row, measured from the image top, and the
			// negative height reads upward from there.
			cropRect[1] = Math.min(rect.bottom - y, height);
			cropRect[2] = w;
			cropRect[3] = -h;
			((GL11) gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
					GL11Ext.GL_TEXTURE_CROP_RECT_OES, cropRect, 0);
			((GL11Ext) gl).glDrawTexfOES(Math.max(x, rect.left),
					BitmapUtil.viewHeight - Math.max(y, rect.top) - h, 0, w, h);
		}
	}

	/**
	 * Frees the current texture and loads the new bitmap; the GL texture is made on the next bind,
	 * and false means no bitmap could be built.
	 */
	public boolean replaceBitmap(GL10 gl, Bitmap bitmap, boolean linearFilter) {
		release(gl);
		if (texCoordBuffer != -1) {
			int[] buffers = { texCoordBuffer, vertexBuffer };
			((GL11) gl).glDeleteBuffers(2, buffers, 0);
			texCoordBuffer = -1;
			vertexBuffer = -1;
		}
		this.linearFilter = linearFilter;
		return loadBitmap(bitmap);
	}

	/**
	 * First call creates, configures and uploads the texture; later calls only bind it. With no
	 * texture and no bitmap it returns and leaves the current binding.
	 */
	public void bind(GL10 gl) {
		if (textureId == 0) {
			if (bitmap == null) {
				return;
			}
			textureIds = new int[1];
			gl.glGenTextures(1, textureIds, 0);
			textureId = textureIds[0];
			gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
			if (linearFilter) {
				gl.glTexParameterx(GL10.GL_TEXTURE_2D,
								   GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
								   GL10.GL_LINEAR);
			} else {
				gl.glTexParameterx(GL10.GL_TEXTURE_2D,
								   GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
				gl.glTexParameterx(GL10.GL_TEXTURE_2D,
								   GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_NEAREST);
			}
			// Clamping keeps linear filtering at the image edges from blending in texels from the
			// opposite edge.
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
					GL10.GL_CLAMP_TO_EDGE);
			gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
					GL10.GL_CLAMP_TO_EDGE);

			gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE,
					GL10.GL_MODULATE);

			GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);
			if (!keepBitmap) {
				bitmap.recycle();
				bitmap = null;
			}
		}
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
	}

}
