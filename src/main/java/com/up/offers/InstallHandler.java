/*
 * Handler owned by a PackageReceiver that acts on the messages its offer reports produce. Code 0
 * stores the offer as pending, starts a ServiceStarter, saves an alarm and requests the offer's
 * score. Code 1 toasts a server error with its code. Code 2 toasts that the app was not used for
 * long enough. Code 3 reports the score to the listener, marks the offer scored and toasts the
 * result. Code 11 marks it scored without a toast. All of these use the static appContext.
 */
package com.up.offers;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.up.offers.util.StringUtil;

class InstallHandler extends Handler {
    final PackageReceiver receiver;

    InstallHandler(PackageReceiver receiver) {
        this.receiver = receiver;
    }

    public void handleMessage(Message msg) {
        // The score unit is read from the AdScore preferences on every message, so a changed unit
        // shows up in the next toast.
        String scoreUnit = CommonUtil.getPreference(PackageReceiver.appContext,
                "AdScore", "unit");
        switch (msg.what) {
            case 0:
                this.receiver.pendingOffer = (Offer) msg.obj;
                new ServiceStarter(PackageReceiver.appContext).start();
                OffersDatabase.saveAlarm(PackageReceiver.appContext,
                        this.receiver.pendingOffer);

                // getScore must hold a decimal integer, or parseInt throws. The request is given
                // receiver.handler, which is this same handler.
                AdManager.requestScore(PackageReceiver.appContext, Integer
                        .parseInt(this.receiver.pendingOffer.getScore()), 2, true,
                        this.receiver.pendingOffer, null, this.receiver.handler);
                break;
            case 1:
                // msg.obj must be non-null. arg1 holds the server code, which is 0 when the code
                // was not numeric.
                String message = msg.obj.toString();
                int code = msg.arg1;
                Toast.makeText(PackageReceiver.appContext,
                        message + " 错误码:" + String.valueOf(code),
                        Toast.LENGTH_LONG).show();
                break;
            case 2:
                Offer offer = (Offer) msg.obj;
                // The format uses three placeholders: the required seconds, then the score unit
                // twice.
                String tip = String
                        .format(
                                offer.getName()
                                        + "\u4f7f\u7528\u65f6\u95f4\u4e0d\u8db3%s\u79d2,\u65e0\u6cd5\u4e3a\u60a8\u589e\u52a0%s,\u8bf7\u8fdb\u5165\u79ef\u5206\u5899\u9875\u9762\u91cd\u65b0\u6253\u5f00,\u7ee7\u7eed\u4f7f\u7528\u83b7\u5f97%s",
                                offer.getUseSeconds(), scoreUnit, scoreUnit);
                Toast.makeText(PackageReceiver.appContext, tip,
                        Toast.LENGTH_LONG).show();
                break;
            case 3:
                // A code 3 that arrives before any code 0 has set pendingOffer is ignored.
                if (this.receiver.pendingOffer == null) {
                    return;
                }
                if (PackageReceiver.scoreListener != null) {
                    PackageReceiver.scoreListener.onResult(Integer
                            .parseInt(this.receiver.pendingOffer.getScore()));
                }
                OffersActivity.updateScoreAfterInstall(PackageReceiver.appContext,
                        this.receiver.pendingOffer.getId(),
                        this.receiver.pendingOffer.getId());
                OffersDatabase.markAdScored(PackageReceiver.appContext,
                        this.receiver.pendingOffer.getId());
                String[] parts = new String[2];
                String scoreMessage = this.receiver.pendingOffer.getMessage();
                // A server message with '#' is split into a prefix and a suffix around the score
                // and the unit. For example, "Got #. Enjoy" with score 50 and unit "coins" becomes
                // "Got 50coins!. Enjoy". Any text after a second '#' is dropped.
                if (StringUtil.isNotEmpty(scoreMessage)
                        && scoreMessage.indexOf("#") != -1) {
                    parts = scoreMessage.split("#", -1);
                } else {
                    // Without a '#', a default prefix and an empty suffix are used.
                    parts[0] = "\u606d\u559c\u60a8\u6210\u529f\u83b7\u53d6";
                    parts[1] = "";
                }
                message = parts[0]
                        + this.receiver.pendingOffer.getScore() + scoreUnit
                        + "!"
                        + parts[1];
                Toast.makeText(PackageReceiver.appContext, message,
                        Toast.LENGTH_LONG).show();
                break;
            case 11:
                // Code 11 expects pendingOffer to have been set by an earlier code 0.
                OffersActivity.updateScoreAfterInstall(PackageReceiver.appContext,
                        this.receiver.pendingOffer.getId(),
                        this.receiver.pendingOffer.getId());
                OffersDatabase.markAdScored(PackageReceiver.appContext,
                        this.receiver.pendingOffer.getId());
                break;
            default:
                break;
        }
    }
}
