/*
 * Handler that shows a long toast reminding the user to open an app whose package name arrives in
 * msg.obj. The package name is swapped for the app's label through the receiver context's
 * PackageManager.
 */
package com.up.offers;

import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

class AlarmHandler extends Handler {
    final AlarmReceiver receiver;

    AlarmHandler(AlarmReceiver receiver) {
        this.receiver = receiver;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        String name = (String) msg.obj;
        PackageManager pm = receiver.context.getPackageManager();
        try {
            // If the package is not installed, the exception is ignored and the raw package name
            // appears in the toast.
            name = pm.getApplicationLabel(pm.getApplicationInfo(name, 0)).toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        Toast.makeText(receiver.context, "别忘了打开" + name + "体验一下哦",
                Toast.LENGTH_LONG).show();
    }
}
