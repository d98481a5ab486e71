package com.up.offers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

class NetworkProxyHelper {

    public static String[] getProxyUrls(Context context, String url) {
        String[] result = null;
        try {
            ConnectivityManager cm = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE));
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A null network info or null extra info throws here, and the catch turns that into a
            // direct connection.
            if (!"wifi".equals(info.getTypeName()
                    .toLowerCase())) {
                String extra = info.getExtraInfo().toLowerCase();
                if ("cmwap".equalsIgnoreCase(extra)
                        || "uniwap"
                        .equalsIgnoreCase(extra)) {
                    result = buildProxyUrls(url, "10.0.0.172:80");
                } else if ("ctwap"
                        .equalsIgnoreCase(extra)) {
                    result = buildProxyUrls(url, "10.0.0.200:80");
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
    public static String[] buildProxyUrls(String url, String proxy) {
        int start = url.indexOf("//") + 2;
        int end = url.indexOf('/', start);
        // A URL with no '/' after the host returns null, so callers connect directly.
        if (end != -1) {
            String proxyUrl = url.substring(0, start)
                    + proxy + url.substring(end);
            String hostUrl = url.substring(start, end);
            return new String[]{proxyUrl, hostUrl};
        }
        return null;
    }
}
