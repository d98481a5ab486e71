/*
 * Keeps a single Baidu LocationClient in static state and reads the address that LocationReceiver
 * caches in the location preferences. startLocating starts a client only when the cached date is
 * not today or no data is cached. The locating flag blocks a second start until LocationReceiver
 * clears it. resolveLocation reads the cached value back.
 */
package com.up.offers;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.up.offers.util.StringUtil;

public class LocationHelper {

	public static LocationClient locationClient = null;
	public static boolean locating = false;
	static String locationData;
	static Context context = null;
	static String cachedLocation;

	/**
	 * 
	 * 功能描述: 开始定位<br>
	 * 
	 * @param context
	 */
	public static void startLocating(Context context) {
		// When location is disabled, nothing is stored and no client starts.
		if (CommonUtil.isLocationDisabled(context)) return;
		// LocationReceiver saves its result through this static context, so it must be set before
		// the client starts.
		LocationHelper.context = context;
		// 当天已有定位数据时不再定位
		final String lastdate = CommonUtil.getPreference(context, "location",
				"locationdateNew");
		final String curdate = CommonUtil.getCurrentDate();
		locationData = CommonUtil
				.getPreference(context, "location", "locationdataNew");
		System.out.println("OF---LocationResult: mLocClient" + locationClient
				+ locationData);
		// For example, data cached yesterday, or an empty cache today, both lead to a new request.
		if (!curdate.equals(lastdate) || !StringUtil.isNotEmpty(locationData)) {
			if (!locating) {
				// Any leftover client is stopped before a new one replaces it.
				if (locationClient != null) {
					locationClient.stop();
					locationClient = null;
				}
				locationClient = new LocationClient(context);
				locationClient.setCoorType("gcj02");
				locationClient.setAddrType("province|city|district|street");
				locationClient
						.addLocationChangedlistener(new LocationChangeListener());
				locationClient
						.addRecerveListener(new LocationReceiver());
				locationClient.start();
				locating = true;
			}
		}
	}

	public static String resolveLocation(Context context) {
		String result = "";
		// When CommonUtil.isMobile is true, the cache is ignored and an empty string is returned.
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
