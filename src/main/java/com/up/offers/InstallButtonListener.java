/*
 * Handles a tap on an offer's install button. It takes the APK file name from the last path
 * segment of the download URL and asks PackageManager to parse that file. If parsing succeeds, it
 * shows the offer's tip and opens the system installer on the file. If parsing fails, it deletes
 * any file there, sets the offer back to NOT_INSTALLED in both the adapter and OffersDatabase, and
 * asks the user to download again.
 */
package com.up.offers;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.up.offers.util.StringUtil;

import java.io.File;

class InstallButtonListener implements View.OnClickListener {
	final OfferListAdapter adapter;
	final Offer offer;

	InstallButtonListener(OfferListAdapter adapter, Offer offer) {
		this.adapter = adapter;
		this.offer = offer;
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		String url = offer.getDownloadUrl();
		// For example, a URL ending in /files/app.apk gives app.apk, and a URL with no slash gives
		// the whole string.
		String fileName = url
				.substring(url.lastIndexOf('/') + 1, url.length());
		File file = DownloadTask.getApkFile(fileName);
		intent.setDataAndType(Uri.parse("file://" + file.getAbsolutePath()),
				"application/vnd.android.package-archive");
		PackageManager pm = adapter.context.getPackageManager();
		// getPackageArchiveInfo returns null for a missing or unparseable file, and that null is
		// what chooses the failure branch.
		PackageInfo info = pm.getPackageArchiveInfo(file.getAbsolutePath(),
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			String toastMsg = "";
			if (Integer.parseInt(offer.getUseSeconds()) > 0) {
				toastMsg = String.format("请安装并使用%s秒以获得%s,重复安装不会获得%s",
						new Object[] {
								offer.getUseSeconds(), adapter.currencyUnit,
								adapter.currencyUnit });
			} else {
				toastMsg = String.format("请安装并使用以获得%s,重复安装不会获得%s",
						new Object[] { adapter.currencyUnit,
								adapter.currencyUnit });
			}
			String msgStr = offer.getTip();
			if (StringUtil.isEmpty(msgStr)) {
				msgStr = "安装成功—>应用自动打开—>获取积分";
			}
			Toast.makeText(adapter.context, msgStr, Toast.LENGTH_LONG)
					.show();
			adapter.context.startActivity(intent);
		} else {
			if (file.exists()) {
				file.delete();
			}
			// The status change is made in memory, shown through notifyDataSetChanged, and
			// persisted, so the row offers a download again.
			offer.setStatus("NOT_INSTALLED");
			adapter.notifyDataSetChanged();
			OffersDatabase.updateAdStatus(adapter.context, offer.getId(),
					offer.getStatus());
			Toast.makeText(adapter.context, offer.getName() + "安装失败,请您从新下载！",
					Toast.LENGTH_LONG).show();
		}
	}
}
