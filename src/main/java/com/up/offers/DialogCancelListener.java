/*
 * Click listener that dismisses the owning activity's offerDialog, which must already exist when
 * the click arrives.
 */
package com.up.offers;

import android.view.View;

class DialogCancelListener implements View.OnClickListener {
    final OffersActivity activity;

    DialogCancelListener(OffersActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        activity.offerDialog.dismiss();
    }
}
