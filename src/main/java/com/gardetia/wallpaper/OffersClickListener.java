package com.gardetia.wallpaper;

import android.content.Intent;
import android.view.View;

import com.up.offers.OffersActivity;

class OffersClickListener implements View.OnClickListener {
    final WorldDialogActivity activity;

    OffersClickListener(WorldDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
        Intent intent = new Intent(this.activity.getBaseContext(), OffersActivity.class);
        // Needed when starting an activity from a base context rather than an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.getBaseContext().startActivity(intent);
    }
}
