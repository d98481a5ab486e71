/*
 * Wallpaper service whose onCreateEngine returns a plain Engine; subclasses override it to supply
 * their own.
 */
package com.gardetia.wallpaper;

public class GLWallpaperService extends android.service.wallpaper.WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new Engine();
	}
}
