/*
 * Draws one full-screen background. The constructor loads the image, scales it by BitmapUtil's
 * factors and uploads it as a texture, and draw paints that texture. The particle, message,
 * overlay and hit methods do nothing here.
 */
package com.gardetia.Common;

import android.content.Context;
import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class RenderLayer {
	public Context context = null;
	public GL10 gl = null;

	public ParticleCache particleCache = null;

	public int screenWidth = 0;
	public int screenHeight = 0;

	// 背景图片对应的纹理
	public BitmapTexture texture = null;

	// 按屏幕缩放后的背景图片，未被回收时保留
	public Bitmap bitmap = null;

	// resIdBg参数指定了背景图片的ID，recycleBitmap为true时生成纹理后回收图片
	public RenderLayer(Context context, GL10 gl, int resIdBg, boolean recycleBitmap) {
		this.context = context;
		this.gl = gl;

		screenWidth = BitmapUtil.viewWidth;
		screenHeight = BitmapUtil.viewHeight;

		bitmap = AppHelper.loadRawBitmap(context, resIdBg);
		bitmap = BitmapUtil.scaleBitmap(bitmap, BitmapUtil.scaleX, BitmapUtil.scaleY);
		// When recycleBitmap is true, only the texture survives and bitmap ends up null.
		texture = new BitmapTexture(gl, bitmap);
		if (recycleBitmap) {
			bitmap.recycle();
			bitmap = null;
			System.gc();
		}
	}

	public void updateParticles(ParticleCache particleCache, int[] levels) {
		
	}
	
	public void onMessage(String message) {

	}

	public void release(GL10 gl) {
		if (texture != null) {
			texture.release(gl);
			texture = null;
		}

		if (bitmap != null) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	public void draw(GL10 gl, final int[] levels) {
		// texture is null after release, so draw must not be called after release.
		texture.drawTexture(gl, 255, 0, 0);
	}

	public void drawOverlay(GL10 gl, final int[] levels) {

	}

	// 默认不响应点击
	public boolean isHit(int x, int y) {
		return false;
	}
}
