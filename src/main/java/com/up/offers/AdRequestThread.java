/*
 * Background thread that reports one offer action to das.action and turns the reply into Handler
 * messages for the caller. The action type codes seen here are "s", "w" and "d". For "w" on wifi
 * with a handler, the offer is sent as a what=0 message before the server is contacted. Otherwise
 * what=0 follows only a server code of 100000. A different code that comes with a "c" text is sent
 * as what=1, carrying the text and the numeric code. For "d", the reply's "b" value sets
 * OfferStats.enabled.
 */
package com.up.offers;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.up.offers.parameter.OfferKind;

final class AdRequestThread extends Thread {
    final Context context;
    final String offerId;
    final String actionType;
    final String sourceTag;
    final Handler handler;
    final Offer offer;

    AdRequestThread(Context ctx, String offerId, String type, String tag,
                    Handler h, Offer offer) {
        this.context = ctx;
        this.offerId = offerId;
        this.actionType = type;
        this.sourceTag = tag;
        this.handler = h;
        this.offer = offer;
    }

    @Override
    public void run() {
        byte[] payload = AdManager.buildActionData(context, offerId, actionType, sourceTag,
                OfferKind.OFFER.getCode() + "");
        try {
            // Both "s" and "w" reports start only after a two-second delay.
            if ("s".equals(actionType)
                    || "w".equals(actionType)) {
                sleep(2000L);
            }

            // On wifi the open is handed on at once; the server's success then only adds its message.
            boolean posted = CommonUtil.isWifi(context)
                    && "w".equals(actionType) && handler != null;
            if (posted) {
                // A sign-in row is stored only for offers with a positive sign-in count, and it is
                // stored before the handler sees the offer.
                if (offer.getSignInNum() > 0) {
                    OffersDatabase.insertSignIn(context, offer);
                }
                Message msg = Message.obtain();
                msg.obj = offer;
                msg.what = 0;
                handler.sendMessage(msg);
            }
            int attempts = 0;
            while (attempts < 3) {
                String response = HttpUtil.postBytes(context,
                        ApiUrls.baseUrl + "a/u/das.action", payload);
                DownloadResult result = JsonParser.parseResponse(response, "a");
                // An unparseable reply is retried at once with no pause, for at most three posts.
                // If all three fail, the handler gets no message.
                if (result == null) {
                    attempts++;
                    continue;
                }

                String code = result.getValue();
                if ("d".equals(actionType)) {
                    DownloadResult parsed = JsonParser.parseResponse(response, "b");
                    // Any reply whose "b" is missing or not "1" turns OfferStats.enabled off.
                    OfferStats.enabled = parsed != null && "1".equals(parsed.getValue());
                } else {
                    if ("s".equals(actionType)) {
                        System.out.println(actionType + ": " + code);
                    } else {
                        System.out.println(actionType + ": " + code);
                        if ("100000".equals(code)) {
                            if (handler != null) {
                                // The !posted checks keep the sign-in row and the what=0 message
                                // from being produced a second time when the wifi path already did
                                // both.
                                if (!posted && offer.getSignInNum() > 0) {
                                    OffersDatabase.insertSignIn(context, offer);
                                }
                                DownloadResult resultC = JsonParser.parseResponse(response, "c");
                                // The "c" text is stored on the same Offer object that was sent to
                                // the handler, even on the wifi path, so the handler can still
                                // read it through getMessage. A missing "c" sets it to null.
                                offer.setMessage(resultC == null ? null : resultC.getValue());
                                if (!posted) {
                                    Message msg = Message.obtain();
                                    msg.obj = offer;
                                    msg.what = 0;
                                    handler.sendMessage(msg);
                                }
                            }
                        } else {
                            // A failing code with no "c" text sends nothing, so the caller is not
                            // told of the failure.
                            DownloadResult resultC = JsonParser.parseResponse(response,
                                    "c");
                            if (resultC != null) {
                                String message = resultC.getValue();
                                System.out.println(actionType + ": " + actionType
                                        + message);
                                Message msg = Message.obtain();
                                msg.obj = message;
                                try {
                                    // A non-numeric code leaves arg1 at the 0 that Message.obtain
                                    // starts with.
                                    msg.arg1 = Integer.parseInt(code);
                                } catch (Exception ignored) {
                                }
                                msg.what = 1;
                                if (handler != null) {
                                    handler.sendMessage(msg);
                                }
                            }
                        }
                    }
                }
                break;
            }
            // This five-second pause runs after the loop whatever the outcome, so the thread lives
            // on after its last message.
            sleep(5000L);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
