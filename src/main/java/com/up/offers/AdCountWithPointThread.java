package com.up.offers;

import android.content.Context;

import com.up.offers.parameter.OfferKind;

final class AdCountWithPointThread extends Thread {
    final Context context;
    final String userId;
    final String actionType;
    final int pointValue;

    AdCountWithPointThread(Context ctx, String userId, String action,
                           int pointValue) {
        this.context = ctx;
        this.userId = userId;
        this.actionType = action;
        this.pointValue = pointValue;
    }

    @Override
    public void run() {
        byte[] data = AdManager.buildCountData(context, userId, actionType, pointValue,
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
