/*
 * Starts an UpdateCheckThread only when a network is available, and holds a shared
 * UpdateMessageHandler in a static field.
 */
package com.up.offers;

import android.content.Context;
import android.os.Handler;

public class WinadUtil {

    static Handler handler = new UpdateMessageHandler();

    public static void checkUpdate(Context context) {
        if (CommonUtil.isNetworkAvailable(context)) {
            new UpdateCheckThread(context).start();
        }
    }

}
