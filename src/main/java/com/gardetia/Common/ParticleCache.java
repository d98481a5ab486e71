/*
 * Keeps a pool of twenty recolored particle bitmaps, each paired with a GL texture, and hands them
 * to new Particle objects. Both createSprite overloads and updateSprite go through a slot lookup
 * that works in three steps. It returns a cached slot when the same resource index and target
 * color are already loaded, fills the first empty slot otherwise, and evicts the least recently
 * used slot when all are full. The per-slot arrays are parallel and indexed by slot number.
 */
package com.gardetia.Common;

import android.content.Context;
import android.graphics.Bitmap;

import com.gardetia.R;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL10;

public class ParticleCache {
	// 将图片对象池保存在这些位置里面
	private final int capacity = 20;
	private Bitmap[] bitmaps = null;
	private int[] resIds = null; // 保存原始的图片ID，-1表示无效
	private int[] tints = null; // 保存原始的图片被染了什么色彩
	private long[] lastUsed = null; // 保存原始的图片的最后使用时间
	private BitmapTexture[] textures = null;

	// 粒子图片资源ID，首尾为空位
	public final int[] particleResIds = new int[] {0,
		R.drawable.particle_square_star,
		R.drawable.particle_dot_star,
		R.drawable.particle_colorful,
		R.drawable.particle_smoke1,
		R.drawable.particle_smoke2,
		R.drawable.particle_smoke3,
		R.drawable.particle_smoke4,
		R.drawable.particle_sharpstar,
		R.drawable.particle_starflare,
		
		R.drawable.particle_pillblur,
		R.drawable.particle_blurline,
		R.drawable.particle_blurline2,
		
		R.drawable.particle_fire,
		R.drawable.particle_specks,
		R.drawable.particle_facula,
		R.drawable.particle_bubble,
		R.drawable.particle_break,
		
		R.drawable.particle_lightbeam,
		R.drawable.particle_waveleft,
		R.drawable.particle_waveright,
		R.drawable.particle_roundlight,

		0,
	};
	
	/**
	 * Every created particle is appended here, and only release clears the list.
	 */
	public ArrayList spriteList = null;
	
	public ParticleCache() {
		spriteList = new ArrayList();
	
		bitmaps = new Bitmap[capacity];
		resIds = new int[capacity];
		tints = new int[capacity];
		lastUsed = new long[capacity];
		textures = new BitmapTexture[capacity];
	}
	
	// 染色后载入图片，颜色从fromColor变化到toColor
	private int obtainTintedSlot(Context context, GL10 gl, int resId, int fromColor, int toColor, boolean linearFilter) {
		int targetSlot = 0;
		Bitmap srcBitmap = null;
		
		// Alpha bits are dropped, so the stored tint and the match below compare RGB only.
		toColor = toColor & 0xffffff;
		
		// 检查某个slot内是否有合适的图片可用
		for (int i = 0; i < capacity; i++) {
			// Slots fill from index 0 upward and only release empties them, all at once, so the
			// first null slot ends the used ones. Only resId and toColor are compared, so
			// fromColor plays no part in reuse.
			if (bitmaps[i] != null) {
				if (tints[i] == toColor && resIds[i] == resId) {
					lastUsed[i] = System.currentTimeMillis();
					return i;
				}
			} else {
				// resId is an index into particleResIds, not a drawable ID: indices 1 to 21 name
				// images, and 0 and 22 hold 0.
				srcBitmap = AppHelper.loadRawBitmap(context, particleResIds[resId]);
				bitmaps[i] = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				tints[i] = 0;
				resIds[i] = -1;
				targetSlot = i;
				break;
			}
		}

		// 如果没有找到合适的，那么就从最不常使用的地方找个位置来存放
		if (srcBitmap == null) {
			// 目标slot有且至少有一个
			targetSlot = 0;
			// The earliest lastUsed is evicted, and ties go to the lower index.
			long oldestTime = lastUsed[targetSlot];
			for (int i = 1; i < capacity; i++) {
				if (lastUsed[i] < oldestTime) {
					targetSlot = i;
					oldestTime = lastUsed[targetSlot];
				}
			}
			
			srcBitmap = AppHelper.loadRawBitmap(context, particleResIds[resId]);
			// The slot's bitmap is recycled and rebuilt, but its texture object is kept and
			// refilled further down.
			bitmaps[targetSlot].recycle();
			bitmaps[targetSlot] = null;
			System.gc();
			bitmaps[targetSlot] = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			tints[targetSlot] = 0;
			resIds[targetSlot] = -1;
		}

		int bw = srcBitmap.getWidth();
		int bh = srcBitmap.getHeight();
		int[] rawColor = new int[bw * bh];

		// 按透明度生成从fromColor到toColor的渐变颜色表
		int[] tempColor = new int[256];
		// A 256-entry RGB ramp is keyed by source alpha, where entry a weighs fromColor by (256-a)
		// and toColor by a, then shifts down 8. With red 255 to 0, a=0 gives 255, a=128 gives 127
		// and a=255 gives 0.
		int srcR = (fromColor & 0x00ff0000) >> 16;
		int srcG = (fromColor & 0x0000ff00) >> 8;
		int srcB = (fromColor & 0x000000ff);
		int desR = (toColor & 0x00ff0000) >> 16;
		int desG = (toColor & 0x0000ff00) >> 8;
		int desB = (toColor & 0x000000ff);
		for (int alpha=0; alpha<256; alpha++) {
			tempColor[alpha] = (((srcR*(256-alpha)+desR*alpha) >> 8) << 16)
				| (((srcG*(256-alpha)+desG*alpha) >> 8) << 8)
				| ((srcB*(256-alpha)+desB*alpha) >> 8)
				;
		}
		
		// 执行染色
		srcBitmap.getPixels(rawColor, 0, bw, 0, 0, bw, bh);
		for (int j = bw * bh - 1; j >= 0; j--) {
			// Each pixel keeps its own alpha and takes the ramp color for that alpha.
			int alpha = (rawColor[j] >> 24) & 0xff;
			rawColor[j] = tempColor[alpha] | (alpha << 24);
		}
		bitmaps[targetSlot].setPixels(rawColor, 0, bw, 0, 0, bw, bh);
		srcBitmap.recycle();
		tints[targetSlot] = toColor;
		lastUsed[targetSlot] = System.currentTimeMillis();
		resIds[targetSlot] = resId;
		// A slot's texture is created once and afterward only refilled through replaceBitmap.
		if (textures[targetSlot] == null) {
			textures[targetSlot] = new BitmapTexture(bitmaps[targetSlot], linearFilter);
		} else {
			textures[targetSlot].replaceBitmap(gl, bitmaps[targetSlot], linearFilter);
		}
		return targetSlot;
	}

	// 载入图片，并将所有像素染成同一颜色，保留透明度
	private int obtainSlot(Context context, GL10 gl, int resId, int toColor, boolean linearFilter) {
		int targetSlot = 0;
		Bitmap srcBitmap = null;
		
		toColor = toColor & 0xffffff;
		
		// 检查某个slot内是否有合适的图片可用
		for (int i = 0; i < capacity; i++) {
			if (bitmaps[i] != null) {
				if (tints[i] == toColor && resIds[i] == resId) {
					lastUsed[i] = System.currentTimeMillis();
					return i;
				}
			} else {
				srcBitmap = AppHelper.loadRawBitmap(context, particleResIds[resId]);
				bitmaps[i] = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
				tints[i] = 0;
				resIds[i] = -1;
				targetSlot = i;
				break;
			}
		}

		// 如果没有找到合适的，那么就从最不常使用的地方找个位置来存放
		if (srcBitmap == null) {
			// 目标slot有且至少有一个
			targetSlot = 0;
			long oldestTime = lastUsed[targetSlot];
			for (int i = 1; i < capacity; i++) {
				if (lastUsed[i] < oldestTime) {
					targetSlot = i;
					oldestTime = lastUsed[targetSlot];
				}
			}
			
			srcBitmap = AppHelper.loadRawBitmap(context, particleResIds[resId]);
			bitmaps[targetSlot].recycle();
			bitmaps[targetSlot] = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
			tints[targetSlot] = 0;
			resIds[targetSlot] = -1;
		}

		// 执行染色
		int bw = srcBitmap.getWidth();
		int bh = srcBitmap.getHeight();
		int[] rawColor = new int[bw * bh];
		srcBitmap.getPixels(rawColor, 0, bw, 0, 0, bw, bh);
		for (int j = bw * bh - 1; j >= 0; j--) {
			// Only RGB changes: 0x80FF0000 with toColor 0x00FF00 becomes 0x8000FF00.
			rawColor[j] = (rawColor[j] & 0xff000000) | toColor;
		}
		bitmaps[targetSlot].setPixels(rawColor, 0, bw, 0, 0, bw, bh);
		srcBitmap.recycle();
		System.gc();
		// The slot is tagged with the same fields obtainTintedSlot uses, so either method can
		// return a slot built by the other.
		tints[targetSlot] = toColor;
		lastUsed[targetSlot] = System.currentTimeMillis();
		resIds[targetSlot] = resId;
		if (textures[targetSlot] == null) {
			textures[targetSlot] = new BitmapTexture(bitmaps[targetSlot], linearFilter);
		} else {
			textures[targetSlot].replaceBitmap(gl, bitmaps[targetSlot], linearFilter);
		}
		return targetSlot;
	}
	
	// 这是一个快速创建粒子的辅助函数
	public Particle createSprite(Context context, GL10 gl, int resId, int fromColor, int toColor, boolean linearFilter) {
		// The particle is given the slot's bitmap and texture objects, which it shares with other
		// particles on that slot.
		int targetSlot = obtainTintedSlot(context, gl, resId, fromColor, toColor, linearFilter);
		Particle newSprite = new Particle(resId, toColor & 0xffffff,
			bitmaps[targetSlot], textures[targetSlot]);
		spriteList.add(newSprite);
		return newSprite;
	}
	
	public Particle createSprite(Context context, GL10 gl, int resId, int color, boolean linearFilter) {
		int targetSlot = obtainSlot(context, gl, resId, color, linearFilter);
		Particle newSprite = new Particle(resId, color & 0xffffff,
			bitmaps[targetSlot], textures[targetSlot]);
		spriteList.add(newSprite);
		return newSprite;
	}
	
	// 更换粒子的图片资源，沿用粒子原有的颜色
	public void updateSprite(Context context, GL10 gl, Particle s, int resId, boolean linearFilter) {
		// This takes the single-color path with the stored tint, so a particle first made with a
		// ramp becomes one flat color.
		int targetSlot = obtainSlot(context, gl, resId, s.tint, linearFilter);
		s.bitmap = bitmaps[targetSlot];
		s.texture = textures[targetSlot];
		s.type = resId;
	}
	
	public void release(GL10 gl) {
		for (int i = 0; i < capacity; i++) {
			if (bitmaps[i] != null) {
				bitmaps[i].recycle();
				bitmaps[i] = null;
			}
			
			if (textures[i] != null) {
				textures[i].release(gl);
				textures[i] = null;
			}

			// With bitmaps null, the next lookup refills from slot 0, and the stale tints and
			// resIds are overwritten before use.
			lastUsed[i] = 0;
		}

		spriteList.clear();
	}
}
