/*
 * Retry button handler that hides the static error notice views, resets the page index to 0, shows
 * the progress layout and reloads offers with true.
 */
package com.up.offers;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final OffersActivity activity;

    RetryClickListener(OffersActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        OffersActivity.errorNoticeView.setVisibility(View.GONE);
        OffersActivity.errorNoticeLayout.setVisibility(View.GONE);
        activity.pageIndex = 0;
        activity.progressLayout.setVisibility(View.VISIBLE);
        activity.loadOffers(true);
    }
}
