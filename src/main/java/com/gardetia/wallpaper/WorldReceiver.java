package com.gardetia.wallpaper;

/**
 * Holds the fee-check flag: raised at start, so the first surface change of the wallpaper checks
 * whether the current stage is paid for; WallpaperRenderer lowers it when it checks.
 */
public class WorldReceiver {
	public static boolean needsFeeCheck = true;
}
