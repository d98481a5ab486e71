/*
 * Handles a tap on an offer's download button. It first checks for a network and an SD card. It
 * then refuses to start while any stored sign-in offer was last signed in on a day of the year
 * other than today, and clicks the sign-in button instead. Otherwise it starts a DownloadTask
 * wired to the adapter's listener, reports the click to OfferStats and shows the offer's tip. If a
 * download for the same offer id is already in progress, it only shows a toast.
 */
package com.up.offers;

import android.view.View;
import android.widget.Toast;

import com.up.offers.util.StringUtil;

import java.util.ArrayList;
import java.util.Calendar;

class DownloadButtonListener implements View.OnClickListener {
	final OfferListAdapter adapter;
	final Offer offer;

	DownloadButtonListener(OfferListAdapter adapter, Offer offer) {
		this.adapter = adapter;
		this.offer = offer;
	}

	@Override
	public void onClick(View v) {
		if (!CommonUtil.isNetworkAvailable(this.adapter.context)) {
			Toast.makeText(this.adapter.context, "未检测到网络，请连接后重试",
					Toast.LENGTH_LONG).show();
			return;
		}
		if (!CommonUtil.hasSdCard()) {
			// 如果sd卡不存在，给出用户提示
			CommonUtil.showAlert(this.adapter.context, "提示",
					"请您插入SD卡后，再下载！", false);
			return;
		}
		// A new task starts when no task exists for this id, or when the id's entry in
		// downloadStates is false. A true entry takes the else branch and only shows a toast.
		if ((!DownloadTask.hasTask(offer.getId()))
				|| (!(Boolean) DownloadTask.downloadStates.get(offer
						.getId()))) {

			// 需要今天的签到全部完成才能下载app
			ArrayList offers = OffersDatabase
					.querySignIns(adapter.context);
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			int day = calendar.get(Calendar.DAY_OF_YEAR);

			// Only the day of the year is compared here, not the year. Any single stored sign-in
			// that fails the check blocks the download.
			for (int i = 0; i < offers.size(); i++) {
				Offer signIn = (Offer) offers.get(i);
				calendar.setTimeInMillis(signIn.getLastSignInTime());
				int signInDay = calendar.get(Calendar.DAY_OF_YEAR);

				if (signInDay != day) {
					Toast.makeText(adapter.context,
							"您今天还有可签到的软件没有签到，请签到后再进行下载", Toast.LENGTH_LONG)
							.show();
					// Simulating a tap on the activity's sign-in button and returning means no
					// download is started.
					OffersActivity.offerSignInButton.performClick();
					return;
				}
			}

			DownloadTask task = new DownloadTask(adapter.context,
					offer.getId(), offer.getDownloadUrl(), offer.getName());
			task.setListener(adapter.listener);
			task.execute(new String[] { offer.getDownloadUrl() });
			// Reports action 1 for this offer, together with its random code and id.
			OfferStats.report(adapter.context, offer.getRandomCode(),
					offer.getId(), 1);
			String msgStr = offer.getTip();
			// An offer without a tip falls back to the default install-and-open instruction text.
			if (StringUtil.isEmpty(msgStr)) {
				msgStr = "安装成功—>应用自动打开—>获取积分";
			}
			Toast.makeText(adapter.context, msgStr, Toast.LENGTH_LONG)
					.show();
		} else {
			String toastMsg = String.format("[%s]", new Object[] { offer.getName() });
			Toast.makeText(adapter.context, toastMsg + "正在下载中",
					Toast.LENGTH_LONG).show();
		}
	}
}
