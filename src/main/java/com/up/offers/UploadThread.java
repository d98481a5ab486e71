/*
 * Uploads the ids, names and versions of a list of UpgradeItems to the upadact endpoint, trying up
 * to three times five seconds apart. The reply's a field decides what happens to tabel_package. If
 * a is 100000 and removeAfter is false, the table is cleared. If the upload did not succeed and
 * removeAfter is true, the first item is stored.
 */
package com.up.offers;

import android.content.Context;

import java.util.ArrayList;
import java.util.Iterator;

// 上传数据
class UploadThread extends Thread {

	private Context context;

	private boolean removeAfter = false;

	private ArrayList items;

	private String ids = "";
	private String names = "";
	private String versions = "";

	public UploadThread(Context context, ArrayList items,
			boolean removeAfter) {
		this.context = context;
		this.items = items;
		this.removeAfter = removeAfter;
	}

	@Override
	public void run() {
		super.run();
		// With several items, each value is followed by a comma; for example, ids "a" and "b" give
		// "a,b,". A single item is sent without a comma, and an empty list sends empty strings.
		if (items.size() > 1) {
			StringBuffer sbIds = new StringBuffer();
			StringBuffer sbNames = new StringBuffer();
			StringBuffer sbVersions = new StringBuffer();
			Iterator iterator = items.iterator();
			while (iterator.hasNext()) {
				UpgradeItem item = (UpgradeItem) iterator.next();
				sbIds.append(item.getId()).append(",");
				sbNames.append(item.getName()).append(",");
				sbVersions.append(item.getVersion()).append(",");
			}
			ids = sbIds.toString();
			names = sbNames.toString();
			versions = sbVersions.toString();
		} else if (items.size() > 0) {
			ids = ((UpgradeItem) items.get(0)).getId();
			names = ((UpgradeItem) items.get(0)).getName();
			versions = ((UpgradeItem) items.get(0)).getVersion();
		}

		String url = ApiUrls.baseUrl + "a/u/upadact.action";
		final byte[] bytes = AdManager.buildUploadData(context, ids,
				names, versions);
		String response = null;
		String ok;
		try {
			for (int i = 0; i < 3; i++) {
				response = HttpUtil.postBytes(context, url, bytes);
				if (response != null) {
					break;
				}
				// An interrupted sleep ends the retries and lands in the catch below, which sets
				// ok to null.
				sleep(5000);
			}

			// A null response after three failures yields "0", which counts as failure below.
			ok = JsonParser.getJsonValueOrDefault(response, "a");
		} catch (Exception e) {
			e.printStackTrace();
			ok = null;
		}
		try {
			// When removeAfter is true, only the first item is stored, even when more were
			// uploaded.
			if ("100000".equals(ok) && this.removeAfter == false) {
				OffersDatabase.clearTable(context, "tabel_package");
			} else if (!"100000".equals(ok) && this.removeAfter
					&& items.size() > 0) {
				OffersDatabase.insertPackage(context, (UpgradeItem) items
						.get(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
