/*
 * Handles a tap on an offer's open button by launching the package whose name is the offer id. If
 * a launch intent exists but starting it throws, the offer becomes NOT_INSTALLED. If there is no
 * launch intent, the offer becomes DOWNLOADED when its APK is still on disk and NOT_INSTALLED when
 * it is not. Each status change is shown in the adapter, saved to OffersDatabase and followed by a
 * toast asking the user to install or download again.
 */
package com.up.offers;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import java.io.File;

class OpenButtonListener implements View.OnClickListener {
	final OfferListAdapter adapter;
	final Offer offer;

	OpenButtonListener(OfferListAdapter adapter, Offer offer) {
		this.adapter = adapter;
		this.offer = offer;
	}

	@Override
	public void onClick(View v) {
		// getLaunchIntentForPackage returns null when the package is not installed or has no
		// launcher activity.
		Intent intent = adapter.context.getPackageManager()
				.getLaunchIntentForPackage(offer.getId());
		if (intent != null) {
			try {
				adapter.context.startActivity(intent);
			} catch (Exception e) {
				offer.setStatus("NOT_INSTALLED");
				adapter.notifyDataSetChanged();
				OffersDatabase.updateAdStatus(adapter.context, offer.getId(),
						offer.getStatus());
				Toast.makeText(adapter.context,
						offer.getName() + "打开失败,请您从新下载并安装！",
						Toast.LENGTH_LONG).show();
			}
		} else {
			String url = offer.getDownloadUrl();
			// The file name is found the same way as in InstallButtonListener: the last path
			// segment of the download URL.
			String fileName = url.substring(url.lastIndexOf('/') + 1, url
					.length());
			File file = DownloadTask.getApkFile(fileName);
			if (file.exists()) {
				offer.setStatus("DOWNLOADED");
				adapter.notifyDataSetChanged();
				OffersDatabase.updateAdStatus(adapter.context, offer.getId(),
						offer.getStatus());
				Toast.makeText(adapter.context,
						offer.getName() + "打开失败,请您从新安装！",
						Toast.LENGTH_LONG).show();
			} else {
				offer.setStatus("NOT_INSTALLED");
				adapter.notifyDataSetChanged();
				OffersDatabase.updateAdStatus(adapter.context, offer.getId(),
						offer.getStatus());
				Toast.makeText(adapter.context,
						offer.getName() + "打开失败,请您从新下载并安装！",
						Toast.LENGTH_LONG).show();
			}
		}
	}
}
