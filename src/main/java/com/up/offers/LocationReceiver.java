/*
 * Receives a Baidu location result as JSON and formats it as y,x#province,city,street. It saves
 * that string, with today's date, into the location preferences that LocationHelper reads.
 * Whatever the outcome, it then stops and clears LocationHelper's client and resets its locating
 * flag, so a later startLocating can run again.
 */
package com.up.offers;

import com.baidu.location.ReceiveListener;
import com.up.offers.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationReceiver implements ReceiveListener {

	@Override
	public void onReceive(String s) {
		if (s != null) {
			try {

				// Any missing key among content, point, addr, y, x, province, city or street
				// throws, and nothing is saved.
				JSONObject json = new JSONObject(s);
				JSONObject content = json.getJSONObject("content");
				JSONObject point = content.getJSONObject("point");
				JSONObject addr = content.getJSONObject("addr");
				String y = point.getString("y");
				String x = point.getString("x");
				String province = addr.getString("province");
				String city = addr.getString("city");
				String street = addr.getString("street");
				StringBuilder builder = new StringBuilder();
				builder.append(y).append(",").append(x).append("#").append(province)
						.append(",").append(city).append(",").append(street);
				String curdate = CommonUtil.getCurrentDate();
				final String res = builder.toString();
				System.out.println("res: " + res);
				// The result is saved only when province or city is non-empty. A result without an
				// address leaves the previous cache and date as they were, so the next
				// startLocating tries again.
				if (StringUtil.isNotEmpty(province) || StringUtil.isNotEmpty(city)) {
					CommonUtil.savePreference(LocationHelper.context, "location",
							"locationdataNew", res);
					CommonUtil.savePreference(LocationHelper.context, "location",
							"locationdateNew", curdate);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Cleanup runs even for a null or unreadable result.
		if (LocationHelper.locationClient != null) {
			LocationHelper.locationClient.stop();
			LocationHelper.locationClient = null;
		}
		LocationHelper.locating = false;
	}
}
