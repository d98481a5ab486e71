/*
 * Describes one screen region: whether it is clickable, a hit rectangle, a draw rectangle, and up
 * to three image IDs with matching texture slots for the idle, pressed and focused states.
 */
package com.gardetia.Common;

import android.graphics.Rect;

public class UiRegion {
	// 能否被点击
	public boolean clickable = false;

	public boolean sticky = false;

	// 用于碰撞侦测的区域
	public Rect hitRect = null;

	// 绘制时候的区域
	public Rect drawRect = null;

	// 各状态下的图片资源ID
	public int[] resIds = null;

	// 该区域对应于不同的资源所对应的不同纹理
	public BitmapTexture[] textures = null;

	// 每个区域的状态数
	private int stateCount = 3;

	public UiRegion() {
		clickable = false;
		sticky = false;
	}

	public UiRegion(boolean clickable, boolean sticky, Rect hitRect, Rect drawRect) {
		this.clickable = clickable;
		this.sticky = sticky;
		this.hitRect = hitRect;
		this.drawRect = drawRect;
	}

	public UiRegion(boolean clickable, boolean sticky, Rect hitRect, Rect drawRect, int resId) {
		this.clickable = clickable;
		this.sticky = sticky;
		this.hitRect = hitRect;
		this.drawRect = drawRect;
		// A zero resId leaves resIds and textures null, which UiLayout treats as a region with no
		// image.
		if (resId != 0) {
			// 只有一种状态，图片ID存放在resIds[0]
			this.resIds = new int[stateCount];
			this.resIds[0] = resId;
			this.textures = new BitmapTexture[stateCount];
		}
	}

	public UiRegion(boolean clickable, boolean sticky, Rect hitRect, Rect drawRect, 
		int resIdIdle, int resIdPressed, int resIdFocused) {
		this.clickable = clickable;
		this.sticky = sticky;
		this.hitRect = hitRect;
		this.drawRect = drawRect;
		this.resIds = new int[stateCount];
		this.resIds[0] = resIdIdle;
		this.resIds[1] = resIdPressed;
		this.resIds[2] = resIdFocused;
		// The textures array exists only when the idle image is set, so the other states cannot
		// load without it.
		if (resIdIdle != 0) {
			this.textures = new BitmapTexture[stateCount];
		}
	}
	
	// 按屏幕缩放比例缩放两个区域
	public void scale(float scaX, float scaY) {
		// Both rectangles are scaled in place with truncation toward zero, so repeated calls
		// compound. For example, top 855 at scale 0.75 gives 641.
		if (hitRect != null) {
			hitRect.set((int) (hitRect.left * scaX), (int) (hitRect.top * scaY),
				(int) (hitRect.right * scaX), (int) (hitRect.bottom * scaY));
		}

		if (drawRect != null) {
			drawRect.set((int) (drawRect.left * scaX), (int) (drawRect.top * scaY),
				(int) (drawRect.right * scaX), (int) (drawRect.bottom * scaY));
		}
	}
}
