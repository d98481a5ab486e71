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
		json.put("location", LocationHelper.resolveLocation(context));
		return json;
	}

	/** The base data with the key / value pairs put over it; null when JSON refuses a value. */
	private static JSONObject data(Context context, Object... pairs) {
		try {
			JSONObject json = baseData(context);
			for (int i = 0; i < pairs.length; i += 2) {
				json.put((String) pairs[i], pairs[i + 1]);
			}
			return json;
		} catch (JSONException e) {
			return null;
		}
	}

	private static String encrypt(Context context, Object... pairs) {
		JSONObject json = data(context, pairs);
		return json == null ? "" : DesUtil.encryptToHex(json.toString(), desKey);
	}

	private static byte[] encryptBytes(Context context, Object... pairs) {
		JSONObject json = data(context, pairs);
		return json == null ? new byte[0] : DesUtil.encryptToBytes(json.toString(), desKey);
	}

	/** The list query: the page wanted and the network, which names the key of the answer. */
	static String buildOfferQuery(Context context, int page, String type) {
		return encrypt(context, "page", page, "type", type, "net",
				CommonUtil.isWifi(context) || CommonUtil.isMobile(context) ? "1" : "0");
	}

	static String buildRequestParams(Context context) {
		return encrypt(context);
	}

	static String buildQueryScoreData(Context context, String type) {
		return encrypt(context, "type", type);
	}

	static String buildAddScoreData(Context context, int score, String offerId) {
		return encrypt(context, "score", score, "id", offerId == null ? "" : offerId);
	}

	static String buildSignInData(Context context, int score, String offerId, int count) {
		return encrypt(context, "score", score, "id", offerId, "count", count);
	}

	/** A report: action "d" downloaded, "s" installed, "w" opened, "1"/"2" clicked. */
	static byte[] buildActionData(Context context, String offerId, String action, String tag,
			String kind) {
		return encryptBytes(context, "id", offerId, "action", action, "tag", tag, "kind", kind);
	}

	static byte[] buildCountData(Context context, String ids, String user, int points, int kind,
			String extra, int flag, String note) {
		return encryptBytes(context, "ids", ids, "user", user, "points", points, "kind", kind,
				"extra", extra, "flag", flag, "note", note);
	}

	static byte[] buildUploadData(Context context, String ids, String names, String versions) {
		return encryptBytes(context, "ids", ids, "names", names, "versions", versions);
	}
}
