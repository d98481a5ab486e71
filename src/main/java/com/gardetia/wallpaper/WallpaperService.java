/*
 * Wallpaper service that builds a new WallpaperRenderer on each engine request and releases it
 * when the service is destroyed.
 */
package com.gardetia.wallpaper;

import android.util.Log;

public class WallpaperService extends GLWallpaperService {

	WallpaperRenderer renderer = null;

	private String tag = "WallpaperService";

	@Override
	public Engine onCreateEngine() {
		// Each call replaces the stored renderer with a new one bound to the application context.
		renderer = new WallpaperRenderer(getApplicationContext());
		return new WallpaperEngine(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(tag, "onDestroy");
		renderer.release();
		// Clearing the reference after release lets the renderer be collected.
		renderer = null;
		System.gc();
	}
}
