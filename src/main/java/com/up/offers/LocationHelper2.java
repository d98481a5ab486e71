package com.up.offers;

import android.content.Context;

import com.up.offers.util.StringUtil;

public class LocationHelper2 {
    static String cachedLocation;

    public static String resolveLocation(Context context) {
        String result = "";
        if (CommonUtil.isMobile(context)) {
            result = "";
            cachedLocation = "";
        } else {
            cachedLocation = CommonUtil.getPreference(context, "location", "locationdataNew");
            if (StringUtil.isEmpty(cachedLocation)) {
                result = "";
            } else {
                result = cachedLocation;
            }
        }
        return result;
    }

}
