/*
 * Broadcast receiver that links a newly installed package to an offer the user downloaded.
 * onReceive reads the package name from the intent data and stores the context in appContext for
 * InstallHandler. handleInstalled then looks up the offer, reports an "s" action, updates the
 * score and sets the status to INSTALLED. Finally it launches the app, reporting "w" only when a
 * launch intent exists. The report results go to the InstallHandler in handler.
 */
package com.up.offers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.up.offers.parameter.OfferKind;

public class PackageReceiver extends BroadcastReceiver {
    private String packageName = "";
    private String offerId = null;
    Offer pendingOffer = null;
    /**
     * InstallHandler reads pendingOffer and the static appContext and scoreListener, so this state
     * is shared with it.
     */
    Handler handler = new InstallHandler(this);
    Offer installedOffer = null;
    static ResultCallback scoreListener;
    static Context appContext;

    private void handleInstalled(Context ctx) {
        this.installedOffer = OffersDatabase.findDownloadedAd(ctx,
                this.packageName);
        if (this.installedOffer != null) {
            this.offerId = this.installedOffer.getId();
            // An offer without an id is skipped before any report or status change.
            if (this.offerId == null || "".equals(this.offerId)) {
                return;
            }
            Log.e("wwr", "ReciveInstallPackage");
            OfferStats.report(ctx, this.packageName,
                    this.installedOffer.getId(), "s",
                    OfferKind.OFFER.getCode(), this.handler, this.installedOffer);
            OffersActivity.updateScoreAfterInstall(ctx, this.offerId,
                    this.packageName);
            OffersDatabase.updateAdStatus(ctx, this.offerId,
                    "INSTALLED");
            try {
                Intent intent = ctx.getPackageManager()
                        .getLaunchIntentForPackage(this.packageName);
                // Any failure to launch is swallowed. "w" is reported only after startActivity
                // returns without throwing.
                if (intent != null) {
                    ctx.startActivity(intent);
                    OfferStats.report(ctx, this.packageName,
                            this.installedOffer.getId(), "w",
                            OfferKind.OFFER.getCode(), this.handler,
                            this.installedOffer);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction()
                .equals("android.intent.action.PACKAGE_ADDED")) {
            appContext = context;
            this.packageName = intent.getDataString();
            // Data such as "package:x" becomes "x". A string with no colon after its first
            // character is left as it is.
            int colonIndex = this.packageName.indexOf(":");
            if (colonIndex > 0) {
                this.packageName = this.packageName
                        .substring(colonIndex + 1);
            }
            handleInstalled(context);
        }
    }
}
