/*
 * Item click handler for the sign-in list that launches the tapped offer's app, using the offer id
 * as the package name.
 */
package com.up.offers;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

class SignItemClickListener implements AdapterView.OnItemClickListener {
    final OffersActivity activity;

    SignItemClickListener(OffersActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        Offer offer = OffersActivity.signAdapter.getItem(position);
        Intent intent = activity.getPackageManager()
                .getLaunchIntentForPackage(offer.getId());
        // When starting the activity throws, for example because the app is no longer installed, a
        // long toast names the offer, says opening it failed and asks the user to download and
        // install it again.
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity,
                    offer.getName()
                            + "\u6253\u5f00\u5931\u8d25,\u8bf7\u60a8\u4ece\u65b0\u4e0b\u8f7d\u5e76\u5b89\u88c5\uff01",
                    Toast.LENGTH_LONG)
                    .show();
        }
    }
}
