/*
 * Static helpers shared by the other classes: int preferences kept in a private SharedPreferences
 * file named after the package, raw-resource bitmap loading, an integer HSL-to-RGB conversion, and
 * one GL element buffer of quad indices. createIndexBuffer stores that buffer's name in
 * indexBuffer, which BitmapTexture.draw binds, so it must run on a GL11 context before any such
 * draw.
 */
package com.gardetia.Common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.nio.CharBuffer;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;

public class AppHelper {

	public static String appName = "UP MUSIC";
	public static String copyrightYear = "2013";
	public static String versionName = "1.0";
	public static int defaultCellWidth = 40;
	public static int defaultCellHeight = 40;
	public static float defaultScale = 2.0f;
	/**
	 * Two triangles, 0-1-2 and 1-3-2, spanning the four corners of a quad; chars serve as 16-bit
	 * unsigned indices.
	 */
	public static final char[] indexData = {0, 1, 2, 1, 3, 2};
	public static int indexBuffer = -1;

	/**
	 * Linear ramp from min to max over 0–60, max up to 180, ramp back down over 180–240, min
	 * beyond; e.g. hue 30 with min 0 and max 200 gives 100.
	 */
	private static int hueChannel(int hue,int minChannelValue, int maxChannelValue) {
		hue = (hue + 360) % 360;
		if (hue < 60) {
			return (minChannelValue + (maxChannelValue - minChannelValue) * hue / 60);
		}
		if (hue < 180) {
			return maxChannelValue;
		}
		if (hue < 240) {
			return (minChannelValue + (maxChannelValue - minChannelValue) * (240 - hue) / 60);
		}
		return minChannelValue;
	}

	public static int getPrefInt(Context context, String key,int defaultIntData) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		return preferences.getInt(key, defaultIntData);
	}

	public static Bitmap loadRawBitmap(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		InputStream inputStream = context.getResources().openRawResource(resId);
		try {
			// Returns null if decoding fails; the stream is closed either way and close errors are
			// ignored.
			return BitmapFactory.decodeStream(inputStream, null, options);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
	}

	public static void hslToRgb(int hue, int sat, int lum, int[] resultColor) {
		int temp1;
		int temp2;

		if (sat == 0) {
			resultColor[0] = lum;
			resultColor[1] = lum;
			resultColor[2] = lum;
			return;
		}
		// Inputs are 0–255 and >> 8 divides by 256; e.g. lum 100 and sat 128 give temp2 150 and
		// temp1 50.
		if (lum < 128) {
			temp2 = (lum * sat >> 8) + lum;
		} else {
			temp2 = lum + sat - (lum * sat >> 8);
		}
		temp1 = lum * 2 - temp2;
		// Red and blue read the ramp 120 degrees either side of green.
		resultColor[0] = hueChannel(hue + 120, temp1, temp2);
		resultColor[1] = hueChannel(hue, temp1, temp2);
		resultColor[2] = hueChannel(hue - 120, temp1, temp2);
	}

	public static void createIndexBuffer(GL10 gl) {
		int[] bufferArray = new int[1];
		((GL11) gl).glGenBuffers(1, bufferArray, 0);
		indexBuffer = bufferArray[0];
		((GL11) gl).glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, indexBuffer);
		((GL11) gl).glBufferData(GL11.GL_ELEMENT_ARRAY_BUFFER, 12,CharBuffer.wrap(indexData), GL11.GL_STATIC_DRAW);
		((GL11) gl).glBindBuffer(GL11.GL_ELEMENT_ARRAY_BUFFER, 0);
	}

	public static void putPrefInt(Context context, String key, int value) {
		SharedPreferences preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(key, value);
		editor.commit();
	}

}
