/*
 * Click listener that finishes the FeedBackInfo activity it was built with.
 */
package com.up.offers;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final FeedBackInfo activity;

    BackClickListener(FeedBackInfo activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.finish();
    }
}
