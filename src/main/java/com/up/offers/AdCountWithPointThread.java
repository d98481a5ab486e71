/*
 * Background thread that posts a count report carrying a caller-given point total to adsc.action,
 * with the OFFER kind code. It tries at most three times, pausing five seconds after each reply
 * without a readable "a" key. It stops at the first parsed reply, and an exception ends the thread
 * after its stack trace is printed.
 */
package com.up.offers;

import android.content.Context;

import com.up.offers.parameter.OfferKind;

final class AdCountWithPointThread extends Thread {
    final Context context;
    final String ids;
    final String user;
    /**
     * Sent as the points argument of the count data, where AdCountThread always sends 0.
     */
    final int points;

    AdCountWithPointThread(Context ctx, String ids, String user,
                           int points) {
        this.context = ctx;
        this.ids = ids;
        this.user = user;
        this.points = points;
    }

    @Override
    public void run() {
        byte[] data = AdManager.buildCountData(context, ids, user, points,
                OfferKind.OFFER.getCode(), "", 0, "");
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
