/*
 * Converts JSON text from the server into Offer lists and small string results. Every method
 * returns null, a default or an empty or partial result instead of throwing when input is empty or
 * malformed. parseOffers builds each offer by calling getJsonValue once per field on the item's
 * string form. It also drops offers whose id appears in the installed-package list from
 * CommonUtil.
 */
package com.up.offers;

import android.content.Context;

import com.up.offers.util.StringUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonParser {
	/**
	 * Returns the string under key. It returns null for null or empty input, invalid JSON or a
	 * missing key. It also returns null when the value is the literal error, in which case the
	 * whole JSON is printed.
	 */
	public static String getJsonValue(String json, String key) {
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			String value = new JSONObject(json).getString(key);
			if ("error".equals(value)) {
				System.out.println(json);
				return null;
			} else {
				return value;
			}
		} catch (JSONException e) {
			return null;
		}
	}

	/**
	 * Collects offers from the array under itemKey. It returns an empty list when json is null,
	 * empty or not an object, or when the array is missing. It keeps the offers gathered so far if
	 * reading an element fails partway.
	 */
	public static ArrayList parseOffers(String json, String itemKey,
			Context context) {
		ArrayList<Offer> offers = new ArrayList<Offer>();
		JSONObject object = parseJsonObject(json);
		String packages = CommonUtil.getInstalledPackages(context);
		if (object == null) {
			return offers;
		}
		try {
			JSONArray jsonArr = object.getJSONArray(itemKey);
			int i = 0;
			while (i < jsonArr.length()) {
				Offer offer = new Offer();
				// Items whose b field is "2" are skipped entirely. Each field below re-reads the
				// same element as a string and parses it again.
				if (!"2".equals(getJsonValue(jsonArr.getString(i), "b"))) {
					offer.setRandomCode(getJsonValue(jsonArr.getString(i), "a"));
					offer.setSummary(getJsonValue(jsonArr.getString(i), "c"));
					offer.setDescription(getJsonValue(jsonArr.getString(i), "d"));
					offer.setIconUrl(getJsonValue(jsonArr.getString(i), "e"));
					offer.setVersion(getJsonValue(jsonArr.getString(i), "h"));
					offer.setScore(getJsonValue(jsonArr.getString(i), "i"));
					offer.setName(getJsonValue(jsonArr.getString(i), "j"));
					offer.setDownloadUrl(getJsonValue(jsonArr.getString(i), "l"));
					offer.setSize(getJsonValue(jsonArr.getString(i), "m"));
					offer.setId(getJsonValue(jsonArr.getString(i), "n"));
					// The sign-in fields and the tip sit in their own try block. If q or s is
					// missing or not an integer, parseInt throws and every field after it stays
					// unset. The offer itself is still kept.
					try {
						offer.setSignInFlag(getJsonValue(jsonArr.getString(i), "o"));
						offer.setSignInPoints(getJsonValue(jsonArr.getString(i), "p"));
						offer.setSignInNum(Integer.parseInt(getJsonValue(jsonArr.getString(i), "q")));
						offer.setSignInDate(getJsonValue(jsonArr.getString(i), "r"));
						offer.setSortOrder(Integer.parseInt(getJsonValue(jsonArr
								.getString(i), "s")));
						offer.setTip(getJsonValue(jsonArr.getString(i), "t"));
					} catch (Exception e) {
					}
					// packages is searched as a comma-separated list, with a comma prefixed so
					// only whole entries match. For example, ",a.b,c.d," drops id c.d but keeps id
					// c. The last entry matches only if packages ends with a comma. An offer with
					// an empty id is always kept.
					if ((StringUtil.isEmpty(offer.getId()))
							|| (("," + packages).indexOf("," + offer.getId() + ",") == -1)) {
						offers.add(offer);
					}
				}
				i++;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return offers;
	}

	/**
	 * Returns the parsed object, or null for empty or invalid input.
	 */
	public static JSONObject parseJsonObject(String json) {
		if (json == null || json.length() == 0) {
			return null;
		}
		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Wraps the string under key in a DownloadResult. It returns null for empty input, invalid
	 * JSON or a missing key.
	 */
	public static DownloadResult parseResponse(String json, String key) {
		if (json == null || json.length() == 0) {
			return null;
		}
		DownloadResult info = new DownloadResult();
		try {
			JSONObject jsonObject = new JSONObject(json);
			info.setValue(jsonObject.getString(key));
			return info;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns the values of a and b as a two-element array, or null if the input is empty or
	 * either key is missing.
	 */
	public static String[] parseAppPair(String json) {
		if (json == null || json.length() == 0) {
			return null;
		}

		String[] result = new String[2];

		try {
			JSONObject jsonObject = new JSONObject(json);
			result[0] = jsonObject.getString("a");
			result[1] = jsonObject.getString("b");

			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Like getJsonValue, but it falls back to "0" instead of null and gives the value error no
	 * special treatment.
	 */
	public static String getJsonValueOrDefault(String json, String name) {
		String value = "0";

		if (json == null || json.length() == 0) {
			return value;
		}

		try {
			JSONObject jsonObject = new JSONObject(json);
			value = jsonObject.getString(name);
			return value;
		} catch (JSONException e) {
			e.printStackTrace();
			return value;
		}
	}

	/**
	 * Fills slots 0 to 5 from keys a to f in order. At the first missing key it stops, leaving the
	 * remaining slots null, but the array is still returned. So the result is null only for empty
	 * input.
	 */
	public static String[] parseAppDetails(String json) {
		if (json == null || json.length() == 0) {
			return null;
		}

		String[] details = new String[6];
		try {
			JSONObject jsonObject = new JSONObject(json);
			details[0] = jsonObject.getString("a");
			details[1] = jsonObject.getString("b");
			details[2] = jsonObject.getString("c");
			details[3] = jsonObject.getString("d");
			details[4] = jsonObject.getString("e");
			details[5] = jsonObject.getString("f");
		} catch (JSONException e) {
		}
		return details;
	}
}
