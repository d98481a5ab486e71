/*
 * Static view size and scale values read by other classes, e.g. BitmapTexture uses viewHeight to
 * flip y, plus a bitmap rescaler.
 */
package com.gardetia.Common;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class BitmapUtil {

	public static int viewWidth;
	public static int viewHeight;
	public static float scaleX;
	public static float scaleY;
	public static int offsetX = 0;
	
	public static Bitmap scaleBitmap(Bitmap bitmap, float sx, float sy) {
		if(sx != 1.0f || sy != 1.0f) {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.postScale(sx, sy);
			Bitmap scaledBitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			// Scaling recycles the input, so only the returned bitmap stays usable; with both
			// factors 1 the same object comes back.
			bitmap.recycle();
			bitmap = scaledBitmap;
		}
		return bitmap;
	}

}
