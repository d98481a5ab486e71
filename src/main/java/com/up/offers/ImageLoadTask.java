package com.up.offers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.up.offers.util.ResourceLoader;

import java.io.File;

/** Fetches an offer icon into the cache (name.ddle) and shows it in the request's view. */
class ImageLoadTask extends AsyncTask {
	private ImageRequest request;

	private static Drawable scaledIcon(Context context, int dp) {
		Bitmap bitmap = ((BitmapDrawable) ResourceLoader.loadDrawable(context,
				"winad_offer_default_icon.png")).getBitmap();
		// dp is turned into pixels by OffersActivity.dpToPx, and the bitmap is scaled to that size
		// square.
		int size = OffersActivity.dpToPx(context, dp);
		return new BitmapDrawable(context.getResources(),
				Bitmap.createScaledBitmap(bitmap, size, size, true));
	}

	static Drawable getDefaultIcon(Context context) {
		return scaledIcon(context, 48);
	}

	static Drawable getLargeDefaultIcon(Context context) {
		return scaledIcon(context, 72);
	}

	static void fitIconSize(ImageView view) {
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setAdjustViewBounds(true);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		request = (ImageRequest) params[0];
		String fileName = request.url.substring(request.url.lastIndexOf('/') + 1);
		// The cache name is the file name up to its first dot: "x/a.b.png" gives "a.ddle". A name
		// with no dot throws.
		File file = CommonUtil.getCacheFile(fileName.substring(0, fileName.indexOf('.')) + ".ddle");
		// Attempts are counted on the request, so one request gets at most 3 tries.
		while (request.attempts < 3) {
			request.attempts++;
			try {
				if (HttpUtil.download(request.url, file)) {
					Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
					if (bitmap != null)
						return bitmap;
				}
				// A file that failed or did not decode is removed before the next try.
				file.delete();
			} catch (Exception e) {
				file.delete();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object bitmap) {
		// The view may be gone by now; then the bitmap is dropped.
		ImageView view = (ImageView) request.viewRef.get();
		if (bitmap != null && view != null) {
			view.setImageBitmap((Bitmap) bitmap);
			fitIconSize(view);
		}
	}
}
