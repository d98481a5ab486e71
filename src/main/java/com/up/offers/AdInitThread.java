/*
 * Runs AdManager.initialize on its own thread, using the Context passed to the constructor.
 */
package com.up.offers;

import android.content.Context;

final class AdInitThread extends Thread {
	final Context context;

	AdInitThread(Context context) {
		this.context = context;
	}

	@Override
	public void run() {
		AdManager.initialize(context);
	}
}
