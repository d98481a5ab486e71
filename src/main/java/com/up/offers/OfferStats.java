package com.up.offers;

import android.content.Context;
import android.os.Handler;

import java.util.List;

/** Sends the offer wall's reports to the server, each on its own thread. */
class OfferStats {
	// Set by the answer to a download report ("b" is "1").
	static boolean enabled = false;

	/** The offers shown: their ids, comma separated, with the device id. */
	static void reportShown(Context context, List offers) {
		StringBuffer ids = new StringBuffer();
		for (int i = 0; i < offers.size(); i++) {
			// Every id is followed by a comma, the last one included: "a,b,".
			ids.append(((Offer) offers.get(i)).getId()).append(',');
		}
		new AdCountThread(context, ids, new StringBuffer(CommonUtil.getDeviceId(context))).start();
	}

	/** A click on an offer: where is 1 for its list button, 2 for the item. */
	static void report(Context context, String adKey, String offerId, int where) {
		// A click report passes no handler and no offer.
		new AdRequestThread(context, offerId, String.valueOf(where), adKey, null, null).start();
	}

	/** An event of an offer: "d" downloaded, "s" installed, "w" opened; the handler hears the award. */
	static void report(Context context, String tag, String offerId, String action, int kind,
			Handler handler, Offer offer) {
		// kind is not sent. tag takes the place the click report gives to the ad key.
		new AdRequestThread(context, offerId, action, tag, handler, offer).start();
	}
}
