package com.up.offers;

import android.content.Context;
import android.os.Handler;

import com.up.offers.parameter.EntranceListener;
import com.up.offers.parameter.OfferKind;
import com.up.offers.parameter.SpendScoreListener;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The offer wall's entry points: points balance, spending, currency unit, and the request bodies
 * sent to the offer server (JSON, DES-encrypted with desKey).
 */
public class AdManager {
	// DES keys: desKey for requests and score answers; the offer list comes with networkKey on wifi
	// or mobile networks, with defaultKey on any other network.
	static String desKey = "winadkey";
	static String networkKey = "winadnet";
	static String defaultKey = "winaddef";

	static Handler messageHandler;
	static EntranceListener entranceListener;
	static SpendScoreListener spendScoreListener;
	static OfferCallback signInListener;

	/** Call on the main thread: binds the message handler and starts the background setup. */
	public static void init(Context context) {
		if (messageHandler == null) {
			messageHandler = new AdMessageHandler();
		}
		new AdInitThread(context.getApplicationContext()).start();
		WinadUtil.checkUpdate(context);
		LocationHelper.startLocating(context);
	}

	/** Runs in AdInitThread: counts the start and fetches the balance. */
	static void initialize(Context context) {
		new AdCountThread(context, new StringBuffer(CommonUtil.getAppKey(context)),
				new StringBuffer(CommonUtil.getDeviceId(context))).start();
		requestScore(context, 0, 1, false, null, null, null);
	}

	public static void setPointUnit(Context context, String unit) {
		CommonUtil.savePreference(context, "AdScore", "unit", unit);
	}

	public static String getCurrencyName(Context context) {
		String unit = CommonUtil.getPreference(context, "AdScore", "unit");
		return unit.length() == 0 ? "积分" : unit;
	}

	/** The balance last answered by the server (0 before any answer). */
	public static int getPoints(Context context) {
		try {
			return Integer.parseInt(CommonUtil.getPreference(context, "AdScore", "score"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Asks the server to take the points; the listener hears the outcome on the main thread. */
	public static void spendPoints(SpendScoreListener listener, Context context, int points) {
		if (messageHandler == null) {
			messageHandler = new AdMessageHandler();
		}
		spendScoreListener = listener;
		requestScore(context, -points, 2, true, new Offer(), listener, null);
	}

	static void setOfferCallback(OfferCallback callback) {
		signInListener = callback;
	}

	/**
	 * action 1 queries the balance, 2 adds the score (negative: spends it), 3 signs the offer in;
	 * inThread runs the request on its own thread, otherwise on the caller's.
	 */
	static void requestScore(Context context, int score, int action, boolean inThread, Offer offer,
			SpendScoreListener listener, Handler handler) {
		ScoreRequestThread thread = new ScoreRequestThread(action, context, score, offer, handler,
				listener);
		if (inThread) {
			thread.start();
		} else {
			thread.run();
		}
	}

	/** The balance from a score answer, or -1 when the server refused. */
	static int parseScore(String content, int action) {
		try {
			JSONObject json = new JSONObject(content);
			if (!"100000".equals(json.getString("a"))) {
				return -1;
			}
			return Integer.parseInt(json.getString("c"));
		} catch (Exception e) {
			return -1;
		}
	}

	private static JSONObject baseData(Context context) throws JSONException {
		JSONObject json = new JSONObject();
		json.put("appkey", CommonUtil.getAppKey(context));
		json.put("uid", CommonUtil.getDeviceId(context));
		json.put("kind", OfferKind.OFFER.getCode());
		json.put("location", LocationHelper2.resolveLocation(context));
		return json;
	}

	private static String encrypt(JSONObject json) {
		return DesUtil.encryptToHex(json.toString(), desKey);
	}

	private static byte[] encryptBytes(JSONObject json) {
		return DesUtil.encryptToBytes(json.toString(), desKey);
	}

	/** The list query: the page wanted and the network, which names the key of the answer. */
	static String buildOfferQuery(Context context, int page, String type) {
		try {
			JSONObject json = baseData(context);
			json.put("page", page);
			json.put("type", type);
			json.put("net", CommonUtil.isWifi(context) || CommonUtil.isMobile(context) ? "1" : "0");
			return encrypt(json);
		} catch (JSONException e) {
			return "";
		}
	}

	static String buildRequestParams(Context context) {
		try {
			return encrypt(baseData(context));
		} catch (JSONException e) {
			return "";
		}
	}

	static String buildQueryScoreData(Context context, String type) {
		try {
			JSONObject json = baseData(context);
			json.put("type", type);
			return encrypt(json);
		} catch (JSONException e) {
			return "";
		}
	}

	static String buildAddScoreData(Context context, int score, String offerId) {
		try {
			JSONObject json = baseData(context);
			json.put("score", score);
			json.put("id", offerId == null ? "" : offerId);
			return encrypt(json);
		} catch (JSONException e) {
			return "";
		}
	}

	static String buildSignInData(Context context, int score, String offerId, int count) {
		try {
			JSONObject json = baseData(context);
			json.put("score", score);
			json.put("id", offerId);
			json.put("count", count);
			return encrypt(json);
		} catch (JSONException e) {
			return "";
		}
	}

	/** A report: action "d" downloaded, "s" installed, "w" opened, "1"/"2" clicked. */
	static byte[] buildActionData(Context context, String offerId, String action, String tag,
			String kind) {
		try {
			JSONObject json = baseData(context);
			json.put("id", offerId);
			json.put("action", action);
			json.put("tag", tag);
			json.put("kind", kind);
			return encryptBytes(json);
		} catch (JSONException e) {
			return new byte[0];
		}
	}

	static byte[] buildCountData(Context context, String ids, String user, int points, int kind,
			String extra, int flag, String note) {
		try {
			JSONObject json = baseData(context);
			json.put("ids", ids);
			json.put("user", user);
			json.put("points", points);
			json.put("kind", kind);
			json.put("extra", extra);
			json.put("flag", flag);
			json.put("note", note);
			return encryptBytes(json);
		} catch (JSONException e) {
			return new byte[0];
		}
	}

	static byte[] buildUploadData(Context context, String ids, String names, String versions) {
		try {
			JSONObject json = baseData(context);
			json.put("ids", ids);
			json.put("names", names);
			json.put("versions", versions);
			return encryptBytes(json);
		} catch (JSONException e) {
			return new byte[0];
		}
	}
}
