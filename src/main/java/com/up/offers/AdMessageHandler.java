/*
 * Dispatches messages posted to it to the listeners held in AdManager's static fields. Codes 0 and
 * 1 hide or show the entrance, and codes 3 and 4 report whether a score spend succeeded or failed.
 */
package com.up.offers;

import android.os.Handler;
import android.os.Message;

final class AdMessageHandler extends Handler {
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			AdManager.entranceListener.EntranceHide();
			break;
		case 1:
			AdManager.entranceListener.Entrancedisplay();
			break;
		case 3:
			if (AdManager.spendScoreListener != null) {
				int spendScore = msg.getData().getInt("spendScore");
				AdManager.spendScoreListener.ConsumptionSuccess(spendScore);
			}
			// Clearing the listener after either result means a spend listener is called at most
			// once, unless a new one is assigned.
			AdManager.spendScoreListener = null;
			break;
		case 4:
			if (AdManager.spendScoreListener != null) {
				String error = msg.getData().getString("error");
				AdManager.spendScoreListener.ConsumptionLose(error);
			}
			AdManager.spendScoreListener = null;
			break;
		}
	}
}
