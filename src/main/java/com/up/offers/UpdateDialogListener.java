/*
 * Handles the confirm button of the update dialog. When a network is available and external
 * storage is mounted, it starts a DownloadTask for the new version with a DownloadCallback built
 * on this listener, then tells the user the download began. In every other case it only shows a
 * toast.
 */
package com.up.offers;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.widget.Toast;

class UpdateDialogListener implements DialogInterface.OnClickListener {
	final Context context;
	final String url;
	final String appName;

	final UpdateMessageHandler owner;

	UpdateDialogListener(UpdateMessageHandler owner, Context context, String url,
			String appName) {
		this.owner = owner;
		this.context = context;
		this.url = url;
		this.appName = appName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (!CommonUtil.isNetworkAvailable(context)) {
			Toast.makeText(context, "没有可用的网络，请连接后重试", Toast.LENGTH_LONG)
					.show();
			return;
		}
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			DownloadTask task = new DownloadTask(context,
					"WinadupdateAppid", url, appName);
			task.setListener(new DownloadCallback(this));
			task.execute(new String[] { url });
			Toast.makeText(context, "开始下载新版本", Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(context, "请插入您的储存卡", Toast.LENGTH_LONG).show();
		}
	}

}
