package com.up.offers.util;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/** Finds the offer wall's layouts and images by their file names ("winad_x.xml", "y.9.png"). */
public class ResourceLoader {

	private static int findId(Context context, String fileName, String type) {
		// The resource name is the file name up to its first dot: "y.9.png" gives "y". A name with
		// no dot throws.
		String name = fileName.substring(0, fileName.indexOf('.'));
		// Returns 0 for an unknown name, and the lookups below then throw
		// Resources.NotFoundException.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static XmlResourceParser loadLayout(Context context, String fileName) {
		return context.getResources().getLayout(findId(context, fileName, "layout"));
	}

	public static Drawable loadDrawable(Context context, String fileName) {
		return context.getResources().getDrawable(findId(context, fileName, "drawable"));
	}

	/** An icon for beside a text: scaled to 20 dp square. */
	public static Drawable loadIconDrawable(Context context, String fileName) {
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
				findId(context, fileName, "drawable"));
		// 20 dp becomes pixels, truncated: density 1.5 gives 30.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density);
		return new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(bitmap, size, size, true));
	}
}
