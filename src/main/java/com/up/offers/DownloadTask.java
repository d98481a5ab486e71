package com.up.offers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;

/** Downloads an offer's file to external storage (winads/apk), one task per offer at a time. */
class DownloadTask extends AsyncTask {
	// offer id -> true while its download runs
	static HashMap downloadStates = new HashMap();

	private final Context context;
	private final String offerId;
	private final String url;
	private final String name;
	private DownloadListener listener;

	DownloadTask(Context context, String offerId, String url, String name) {
		this.context = context;
		this.offerId = offerId;
		this.url = url;
		this.name = name;
	}

	static boolean hasTask(String offerId) {
		return downloadStates.containsKey(offerId);
	}

	static File getApkFile(String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), "winads/apk");
		dir.mkdirs();
		return new File(dir, fileName);
	}

	void setListener(DownloadListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		downloadStates.put(offerId, true);
	}

	@Override
	protected Object doInBackground(Object[] params) {
		String address = (String) params[0];
		// The file takes the address's last path segment as its name: "a/b/c.apk" gives
		// winads/apk/c.apk. The address comes from params[0], not from the url field.
		File file = getApkFile(address.substring(address.lastIndexOf('/') + 1));
		// The download goes to name.part first. The final name appears only after a 200 OK
		// download and a successful rename.
		File part = new File(file.getPath() + ".part");
		try {
			if (!HttpUtil.download(address, part)) {
				return null;
			}
			// A failed rename is reported like a failed download, as null.
			return part.renameTo(file) ? file.getAbsolutePath() : null;
		} catch (Exception e) {
			part.delete();
			return null;
		}
	}

	@Override
	protected void onPostExecute(Object path) {
		// The listener hears every end: null means failure, otherwise the path goes into a
		// DownloadResult keyed by the offer id.
		downloadStates.put(offerId, false);
		if (listener == null)
			return;
		if (path == null) {
			listener.downLoadFalse();
			return;
		}
		DownloadResult result = new DownloadResult();
		result.setKey(offerId);
		result.setValue((String) path);
		listener.downLoadCompleted((String) path, result);
	}
}
