/*
 * Shows score-related events from the offer list. Code 1 displays msg.obj as text. Code 2 tells
 * the user the offer was used for less than its required seconds. Every other code credits the
 * offer's score through AdManager.requestScore, updates the activity, shows a success toast and
 * marks the ad as scored in OffersDatabase.
 */
package com.up.offers;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class ScoreMessageHandler extends Handler {

	final OfferListAdapter adapter;

	ScoreMessageHandler(OfferListAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void handleMessage(Message msg) {
		// The currency unit is read from the AdScore preferences on every message.
		String unit = CommonUtil.getPreference(this.adapter.context, "AdScore",
				"unit");
		switch (msg.what) {
			case 1:
				Toast.makeText(this.adapter.context, msg.obj.toString(), Toast.LENGTH_LONG)
						.show();
				break;
			case 2:
				// For codes other than 1, msg.obj must be an Offer, or the cast throws.
				Offer offer = (Offer) msg.obj;
				String toast = String
						.format(
								offer.getName()
										+ "使用时间不足%s秒,无法为您增加%s,请进入积分墙页面重新打开,继续使用获得积分",
								new Object[] { offer.getUseSeconds(), unit });
				Toast.makeText(this.adapter.context, toast, Toast.LENGTH_LONG)
						.show();
				break;
			default:
				Offer scoredOffer = (Offer) msg.obj;
				String score = scoredOffer.getScore();
				// Integer.parseInt throws NumberFormatException if the offer's score is not a
				// whole number, and then none of the later steps run.
				AdManager.requestScore(this.adapter.context, Integer
						.parseInt(score), 2, true, scoredOffer, null, null);
				OffersActivity.updateScoreAfterInstall(this.adapter.context,
						scoredOffer.getId(), scoredOffer.getId());
				Toast.makeText(this.adapter.context,
						"恭喜您成功获取" + score + unit + "!",
						Toast.LENGTH_LONG).show();
				OffersDatabase.markAdScored(this.adapter.context, scoredOffer
						.getId());
				break;
		}
	}

}
