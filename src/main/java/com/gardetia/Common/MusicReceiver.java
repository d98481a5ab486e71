package com.gardetia.Common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.gardetia.wallpaper.WallpaperRenderer;

public class MusicReceiver extends BroadcastReceiver
{
    /**
     * Static, so the values are shared by every receiver instance in the process and remain
     * between broadcasts.
     */
    private static String trackName = null;
    private static boolean playing = false;
	final String tag = "MusicReceiver";
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (intent == null)
			return;
		
		String action = intent.getAction();
		Log.e(tag, "action = " + intent.getDataString());
		if (action.equalsIgnoreCase("com.music.metachanged"))
		{
			trackName = intent.getStringExtra("track");
			Log.e(tag, "mMusicName" + trackName);
			// Both actions set this flag. A metachanged broadcast updates only the track name and
			// leaves playing as it was.
			WallpaperRenderer.firstFrame = true;
		}
		else 	if (action.equalsIgnoreCase("com.music.playstatechanged"))
		{
			// Defaults to false when the extra is missing.
			playing = intent.getBooleanExtra("playing", false);
			trackName = intent.getStringExtra("track");
			Log.e(tag, "mMusicName" + trackName + "play = " + playing);
			WallpaperRenderer.firstFrame = true;
		}
	}
}
