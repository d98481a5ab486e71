/*
 * Background thread that posts one count report to the server's adsc.action endpoint, built from
 * the given app id and user id with zero points and the OFFER kind code. It tries at most three
 * times. After each reply that JsonParser cannot read key "a" from, it waits five seconds, and it
 * stops at the first reply that parses. Any exception ends the thread after printing its stack
 * trace.
 */
package com.up.offers;

import android.content.Context;

import com.up.offers.parameter.OfferKind;

final class AdCountThread extends Thread {
    final Context context;
    final StringBuffer appId;
    final StringBuffer userId;

    AdCountThread(Context context, StringBuffer appId, StringBuffer userId) {
        this.context = context;
        this.appId = appId;
        this.userId = userId;
    }

    @Override
    public void run() {
        byte[] data = AdManager.buildCountData(context, appId.toString(), userId.toString(), 0, OfferKind.OFFER.getCode(), "", 0, "");
        String url = ApiUrls.baseUrl + "a/u/adsc.action";
        int attempt = 0;
        try {
            while (attempt < 3) {
                String responseBody = HttpUtil.postBytes(context, url, data);
                DownloadResult result = JsonParser.parseResponse(responseBody, "a");
                if (result == null) {
                    sleep(5000L);
                    attempt++;
                } else {
                    result.getValue();
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
