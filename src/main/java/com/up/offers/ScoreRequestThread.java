/*
 * Sends one score request on a background thread. Action 1 queries the balance, 2 adds the given
 * score for the offer, and 3 records a sign-in with the next sign-in count. The request is posted
 * up to three times, and the reply is decrypted with AdManager.desKey and read by
 * AdManager.parseScore. A non-negative balance is saved to the AdScore preferences and reported to
 * the handler, the spend listener and the sign-in listener. Otherwise, the error fields from
 * parseAppDetails go to the sign-in and spend listeners.
 */
package com.up.offers;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.up.offers.parameter.SpendScoreListener;

final class ScoreRequestThread extends Thread {

	final int action;
	final Context context;
	final int score;
	final Offer offer;
	final Handler handler;
	final SpendScoreListener listener;

	ScoreRequestThread(int action, Context context, int score, Offer offer,
			Handler handler, SpendScoreListener listener) {
		this.action = action;
		this.context = context;
		this.score = score;
		this.offer = offer;
		this.handler = handler;
		this.listener = listener;
	}

	@Override
	public void run() {
		String content = null;
		String data = null;
		String url = null;
		if (action == 1) {
			url = ApiUrls.baseUrl + "a/r/cs.action";
			data = AdManager.buildQueryScoreData(context, "0");
		} else if (action == 2) {
			url = ApiUrls.baseUrl + "a/u/ops.action";
			data = AdManager.buildAddScoreData(context, score, offer.getId());
		} else if(action == 3){
			url = ApiUrls.baseUrl + "a/u/ssore.action";
			// For a sign-in, the count sent is one more than the offer's stored count.
			data = AdManager.buildSignInData(context, score, offer.getId(), offer.getSignInCount() + 1);
		}
		
		// Each failed try is followed by a five-second sleep, including the last one. A request
		// that always fails therefore takes about 15 seconds and then ends with no callback at
		// all.
		for (int i = 0; i < 3; ++i) {
			content = HttpUtil.post(context, url, data);
			if (content != null) {
				break;
			}

			try {
				sleep(5000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		if (content != null) {
			content = DesUtil.decryptHex(content, AdManager.desKey);
			System.out.println("sr: " + content);
			// The sign of parseScore's result picks the branch: zero or more is the new balance,
			// and a negative value means failure.
			final int balance = AdManager.parseScore(content, action);
			if (balance >= 0) {
				CommonUtil.savePreference(context, "AdScore", "score", balance
						+ "");
				if (handler != null) {
					// The handler only learns of success, through an empty message 3.
					handler.sendEmptyMessage(3); // 请求积分成功
				}
				if (listener != null) {
					Message message = new Message();
					message.what = 3;
					Bundle bundle = new Bundle();
					// The amount is sent negated, so a spend of score 50 arrives at the listener
					// as -50. The message goes through AdManager.messageHandler rather than to the
					// listener field directly.
					bundle.putInt("spendScore", -this.score);
					message.setData(bundle);
					AdManager.messageHandler.sendMessage(message);
				}
				if (AdManager.signInListener != null && action == 3) {
					AdManager.signInListener.onSignInSuccess(offer);
				}
			} else {
				// Slots 0 and 1 hold the reply's a and b fields, which are passed on as the error
				// code and message.
				final String[] appDetails = JsonParser.parseAppDetails(content);
				if (AdManager.signInListener != null && action == 3) {
					String errorCode = "";
					String errorMessage = "";
					if (appDetails != null) {
						errorCode = appDetails[0];
						errorMessage = appDetails[1];
					}
					AdManager.signInListener.onSignInFailure(offer, errorCode, errorMessage);
				}
				// parseAppDetails returns null only for empty content, so in practice a failure
				// message is sent whenever there was a reply.
				if (listener != null && appDetails != null) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("error", appDetails[0]);
					message.what = 4;
					message.setData(bundle);
					AdManager.messageHandler.sendMessage(message);
				}
			}
		}
	}

}
