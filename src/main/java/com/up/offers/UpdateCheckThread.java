package com.up.offers;

import android.content.Context;
import android.os.Message;

import com.up.offers.util.StringUtil;

// Asks the server for the newest version of the app: "b" its version code, "c" where to
// download it, "d" its name, "e" what is new. Only a newer one than the installed goes on to
// WinadUtil.handler, which shows the update dialog.
class UpdateCheckThread extends Thread {
    private Context context;

    UpdateCheckThread(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        try {
            String content = HttpUtil.request(context, ApiUrls.baseUrl
                    + "a/r/update.action", AdManager.buildRequestParams(context));
            // An empty or failed answer ends the check with nothing shown.
            if (StringUtil.isEmpty(content)) {
                return;
            }
            // The answer is hex text and is decrypted with AdManager.desKey before it is parsed.
            content = DesUtil.decryptHex(content, AdManager.desKey);
            String version = JsonParser.getJsonValue(content, "b");
            int current = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).versionCode;
            // Equal or lower codes show nothing. A non-numeric version throws and is only printed.
            if (StringUtil.isNotEmpty(version) && Integer.parseInt(version) > current) {
                // The context travels in msg.obj, and the handler builds the dialog on it.
                Message msg = WinadUtil.handler.obtainMessage(1, context);
                msg.getData().putString("url", JsonParser.getJsonValue(content, "c"));
                msg.getData().putString("name", JsonParser.getJsonValue(content, "d"));
                msg.getData().putString("info", JsonParser.getJsonValue(content, "e"));
                msg.sendToTarget();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
