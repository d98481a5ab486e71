package com.up.offers;

import android.content.DialogInterface;

/**
 * Dialog button listener with an empty handler, so the click performs no action of its own.
 */
final class OkDialogListener implements DialogInterface.OnClickListener {

  public void onClick(DialogInterface dialog, int which) {

  }
}
