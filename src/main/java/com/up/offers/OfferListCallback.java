package com.up.offers;

/** Hears the result of an offer list load (ConfigTask). */
interface OfferListCallback {
	/**
	 * Gets the loaded result, whether it was a refresh, the list index and an error code.
	 */
	void onLoadResult(Object result, boolean refresh, int index, String errorCode);
}
