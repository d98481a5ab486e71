package com.up.offers;

import android.view.View;

// Clicks the item's download button and closes the dialog
class OpenClickListener implements View.OnClickListener {
    final OffersActivity activity;
    final ItemHolder holder;

    OpenClickListener(OffersActivity activity, ItemHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    /**
     * performClick runs the download listener synchronously, before offerDialog is dismissed.
     */
    public void onClick(View v) {
        holder.downloadButton.performClick();
        activity.offerDialog.dismiss();
    }
}
