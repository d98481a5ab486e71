/*
 * Reacts to sign-in results for the sign-in list. Code 1 counts one more sign-in, saves it and
 * stamps the listed offer with the current time. Code 2 removes the offer from the list and the
 * database. Code 3 shows the failure toast, and also removes the offer when the error code is
 * 500006. After any message, it rereads the stored sign-ins and clicks the activity's download
 * button if all of them were signed today.
 */
package com.up.offers;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;

class SignInHandler extends Handler{

	final SignInListAdapter adapter;

	SignInHandler(SignInListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		// msg.obj must be the Offer that was signed, for every code.
		final Offer offer = (Offer) msg.obj;
		boolean allSigned = true;
		switch (msg.what) {
		case 1:// 签到完成
			Toast.makeText(
					adapter.context,
					"签到成功获得" + offer.getSignInPoints() + "积分，"+ "您还可以在明天再次签到获得积分！", Toast.LENGTH_LONG)
					.show();
			offer.setSignInCount(offer.getSignInCount() + 1);
			OffersDatabase.updateSignIn(adapter.context, offer);

			// The time is set on the element the adapter holds at the position indexOf finds. If
			// the offer is not in the list, no time is set.
			int position = adapter.offers.indexOf(offer);
			if (position != -1) {
				Offer adapterOffer = (Offer) adapter.offers.get(position);
				adapterOffer.setLastSignInTime(System.currentTimeMillis());
			}

			OffersActivity.refreshPoints(adapter.context);

			break;
		case 2:
			adapter.offers.remove(offer);
			Toast.makeText(adapter.context, "签到成功获得" + offer.getSignInPoints() + "积分！", Toast.LENGTH_LONG).show();
			OffersDatabase.deleteSignIn(adapter.context, offer.getId());
			OffersActivity.refreshPoints(adapter.context);
			break;
		case 3://签到失败
			Bundle data = msg.getData();
			String errorCode = data.getString("errorCode");
			String toast = data.getString("toast");
			Toast.makeText(adapter.context, toast, Toast.LENGTH_LONG).show();
			if (errorCode.equals("500006")) {
				OffersDatabase.deleteSignIn(adapter.context, offer.getId());
				adapter.offers.remove(offer);
			}
			OffersActivity.refreshPoints(adapter.context);
			break;
		}

		// check if all signed, if true, switch to the download list
		ArrayList offers = OffersDatabase.querySignIns(adapter.context);
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(System.currentTimeMillis());
		int day = calendar.get(Calendar.DAY_OF_YEAR);
		int year = calendar.get(Calendar.YEAR);

		for (int i = 0; i < offers.size(); i++) {
			Offer signIn = (Offer) offers.get(i);
			calendar.setTimeInMillis(signIn.getLastSignInTime());
			int signInDay = calendar.get(Calendar.DAY_OF_YEAR);

			// Both the day of the year and the year must match today. A sign-in on the same day of
			// last year counts as unsigned. An empty table leaves allSigned true, so the download
			// list is opened.
			if (signInDay != day || calendar.get(Calendar.YEAR) != year) {
				allSigned = false;
				break;
			}
		}

		if (allSigned) {
			Toast.makeText(adapter.context, "签到完成，可以下载新的应用",
					Toast.LENGTH_LONG).show();
			OffersActivity.offerDownloadButton.performClick();
		}
	}
}
