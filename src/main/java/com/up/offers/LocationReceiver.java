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

				JSONObject sb = new JSONObject(s.toString());
				JSONObject ct = sb.getJSONObject("content");
				JSONObject pt = ct.getJSONObject("point");
				JSONObject ad = ct.getJSONObject("addr");
				String y = pt.getString("y");
				String x = pt.getString("x");
				String p = ad.getString("province");
				String c = ad.getString("city");
				String d = ad.getString("street");
				StringBuilder sbs = new StringBuilder();
				sbs.append(y).append(",").append(x).append("#").append(p)
						.append(",").append(c).append(",").append(d);
				String curdate = CommonUtil.getCurrentDate();
				final String res = sbs.toString();
				System.out.println("res: " + res);
				if (StringUtil.isNotEmpty(p) || StringUtil.isNotEmpty(c)) {
					CommonUtil.savePreference(LocationHelper.context, "location",
							"locationdataNew", res);
					CommonUtil.savePreference(LocationHelper.context, "location",
							"locationdateNew", curdate);

				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (LocationHelper.locationClient != null) {
			LocationHelper.locationClient.stop();
			LocationHelper.locationClient = null;
		}
		LocationHelper.locating = false;
	}
}
