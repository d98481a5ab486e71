/*
 * Click listener that finishes the given dialog activity, closing it when the view it is attached
 * to is clicked.
 */
package com.gardetia.wallpaper;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final WorldDialogActivity activity;

    DismissClickListener(WorldDialogActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        this.activity.finish();
    }
}
