/*
 * Holds one shared table of screen regions laid out on a 720 by 1280 base and scaled to the device
 * once, when the instance is first built. Static helpers do three jobs on a region. They load its
 * texture for a state on first request and cache it in the region, they free those textures, and
 * they test whether a point hits a clickable region. releaseRange frees textures for a run of
 * table entries by index.
 */
package com.gardetia.Common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.gardetia.R;

import javax.microedition.khronos.opengles.GL10;

public class UiLayout {
	private static volatile UiLayout instance = null;

	public UiRegion[] regions = null;

	private UiLayout() {
		// Index 0 is an empty region and the last entry is null, which releaseRegion skips.
		// Regions 1 and 2 have all image IDs 0, and the rect-only entries carry no images.
		regions = new UiRegion[] {
			new UiRegion(),
				
			new UiRegion(false, false, new Rect(0, 0, 720, 1280), new Rect(0, 0, 720, 1280), 0, 0, 0),
			new UiRegion(true, false, new Rect(0, 100, 700, 700), new Rect(0, 100, 720, 700), 0, 0, 0),

			new UiRegion(true, false, new Rect(0, 0, 256, 256), new Rect(0, 0, 256, 256),
				R.drawable.tab_enter, R.drawable.tab_enter_light, 0),

			new UiRegion(true, false, new Rect(464, 0, 720, 256), new Rect(464, 0, 720, 256),
				R.drawable.tab_right_back, R.drawable.tab_right_back_light, 0),
			new UiRegion(true, false, new Rect(0, 1000, 256, 1256), new Rect(0, 1000, 256, 1256),
				R.drawable.choose_left, R.drawable.choose_left_light, 0),
			new UiRegion(true, false, new Rect(464, 1000, 720, 1256), new Rect(464, 1000, 720, 1256),
				R.drawable.choose_right, R.drawable.choose_right_light, 0),

			new UiRegion(false, false, new Rect(20, 800, 148, 1056), new Rect(20, 800, 148, 1056),
				R.drawable.dance_stage5_left),
			new UiRegion(false, false, new Rect(572, 800, 700, 1056), new Rect(572, 800, 700, 1056),
				R.drawable.dance_stage5_right),

			new UiRegion(false, false, new Rect(0, 450, 720, 1280), null),
			new UiRegion(false, false, new Rect(70, 950, 120, 1000), null),
			new UiRegion(false, false, new Rect(80, 900, 110, 930), null),
			new UiRegion(false, false, new Rect(90, 855, 105, 870), null),
			new UiRegion(false, false, new Rect(600, 950, 650, 1000), null),
			new UiRegion(false, false, new Rect(610, 900, 640, 930), null),
			new UiRegion(false, false, new Rect(615, 855, 630, 870), null),
			
            null
		};
	}

	public static UiLayout getInstance() {
		if (instance == null) {
			// The volatile field lets the unlocked first check see only a fully built, already
			// scaled layout.
			synchronized (UiLayout.class) {
				if (instance == null) {
					UiLayout layout = new UiLayout();
					// Scaling happens only inside the creation branch, so the rectangles are
					// scaled exactly once, never again on later calls, and before the layout is
					// published to other threads.
					for (UiRegion r : layout.regions) {
						if (r != null) {
							r.scale(BitmapUtil.scaleX, BitmapUtil.scaleY);
						}
					}
					instance = layout;
				}
			}
		}

		return instance;
	}

	// 这是一个辅助函数，按需加载UiRegion中指定状态的图片并生成纹理
	public static BitmapTexture loadRegionTexture(GL10 gl, Context context, UiRegion region, int state) {
		BitmapTexture returnTexture = null;
		// state selects idle 0, pressed 1 or focused 2; a zero resource ID for that state
		// returns null.
		if (region.textures != null && region.resIds != null && region.resIds[state] != 0) {
			// Each state's bitmap is loaded, scaled and uploaded once and then recycled, so later
			// calls return the cached texture.
			if (region.textures[state] == null) {
				Bitmap loadedBitmap = BitmapUtil.scaleBitmap(AppHelper.loadRawBitmap(context,
					region.resIds[state]), BitmapUtil.scaleX, BitmapUtil.scaleY);
				region.textures[state] = new BitmapTexture(gl, loadedBitmap);
				loadedBitmap.recycle();
			}

			returnTexture = region.textures[state];
		}

		return returnTexture;
	}

	// 这是一个辅助函数，把UiRegion中的纹理对象进行销毁，当某些场景的资源不再被需要时使用
	public static void releaseRegion(GL10 gl, UiRegion region) {
		if (region != null && region.textures != null) {
			for (int i = 0; i <= 2; i++) {
				if (region.textures[i] != null) {
					region.textures[i].release(gl);
					region.textures[i] = null;
				}
			}
		}
	}

	// 碰撞检测
	public static boolean hitTest(Context context, UiRegion region, int x, int y) {
		// The test uses drawRect, not hitRect, and includes left and top but not right and bottom.
		// For a span of 0 to 256, x=255 hits and x=256 misses.
		if (region.clickable && region.drawRect != null) {
			Rect drawRect = region.drawRect;
			if (x >= drawRect.left && y >= drawRect.top && x < drawRect.right && y < drawRect.bottom) {
				return true;
			}
		}

		return false;
	}

	// 释放从idStart到idEnd（含）各区域的纹理
	public void releaseRange(GL10 gl, int idStart, int idEnd) {
		// Both ends are inclusive and must lie within the table; 3 to 6 frees the four button
		// regions.
		for (int i = idStart; i <= idEnd; i++) {
			UiLayout.releaseRegion(gl, regions[i]);
		}

		System.gc();
	}
}
