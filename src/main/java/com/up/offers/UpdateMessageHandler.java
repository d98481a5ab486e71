package com.up.offers;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

// Shows the update dialog UpdateCheckThread asks for: its OK downloads the new version.
class UpdateMessageHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        // Only what 1, sent by UpdateCheckThread, is handled.
        if (msg.what == 1) {
            Context context = (Context) msg.obj;
            // The name goes with the url to the OK button's listener for the download.
            String name = msg.getData().getString("name");
            new AlertDialog.Builder(context)
                    .setTitle("发现新版本")
                    .setMessage(msg.getData().getString("info"))
                    .setPositiveButton("立即更新", new UpdateDialogListener(this,
                            context, msg.getData().getString("url"), name))
                    .setNegativeButton("以后再说", new CancelDialogListener())
                    .show();
        }
    }
}
