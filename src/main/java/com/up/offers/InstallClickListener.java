/*
 * Click listener that taps the item's install button in code and then dismisses the activity's
 * offer dialog. performClick runs the install button's own listener before the dismiss.
 */
package com.up.offers;

import android.view.View;

class InstallClickListener implements View.OnClickListener {
    final OffersActivity activity;
    final ItemHolder holder;

    InstallClickListener(OffersActivity activity, ItemHolder holder) {
        this.activity = activity;
        this.holder = holder;
    }

    public void onClick(View v) {
        holder.installButton.performClick();
        activity.offerDialog.dismiss();
    }
}
