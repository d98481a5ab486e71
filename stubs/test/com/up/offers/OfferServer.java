/*
 * Stand-in for the offer server (the ad and points service the offer wall talks to), which is not
 * rebuilt: a plain local HTTP server (JDK com.sun.net.httpserver) on the host:port of the system
 * property offers.url, speaking the client's protocol as com.up.offers reads it (requests and
 * answers DES-encrypted with AdManager's keys where the client encrypts / decrypts).
 *
 * Use from a test:
 *   OfferServer.start();                       // listen (idempotent), clear offers, balance 0
 *   OfferServer.addOffer("com.x", "X", 10, 0, 0); // id = package, name, install points,
 *                                              // sign-in days, points per sign-in
 *   OfferServer.setBalance(30);                // the test's own call: the only way to set points
 *   OfferServer.getBalance(); OfferServer.reports(); OfferServer.stop();
 * The balance starts at 0 and changes only by setBalance, a spend the app asks for, or the award
 * of an offer the test listed (once per offer, after its install report; per sign-in).
 */
package com.up.offers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class OfferServer {
	private static HttpServer server;
	private static final Map<String, JSONObject> offers = new LinkedHashMap<String, JSONObject>();
	private static final Set<String> installed = new HashSet<String>();
	private static final Set<String> awarded = new HashSet<String>();
	private static final Map<String, Integer> signIns = new HashMap<String, Integer>();
	private static final List<String> reports = Collections.synchronizedList(new ArrayList<String>());
	private static int balance;
	private static int pageSize = 2;
	private static String helpText = "";
	private static int updateVersion;

	public static synchronized void start() throws Exception {
		offers.clear();
		installed.clear();
		awarded.clear();
		signIns.clear();
		reports.clear();
		balance = 0;
		pageSize = 2;
		helpText = "";
		updateVersion = 0;
		if (server != null)
			return;
		URI uri = new URI(System.getProperty("offers.url"));
		server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
		server.createContext("/", OfferServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	public static synchronized void setBalance(int points) {
		balance = points;
	}

	public static synchronized int getBalance() {
		return balance;
	}

	/** Offers listed per page; the last page answers "bb" -1. */
	public static synchronized void setPageSize(int size) {
		pageSize = size;
	}

	/** The newest app version code the update check answers (0 at start: nothing newer). */
	public static synchronized void setUpdateVersion(int versionCode) {
		updateVersion = versionCode;
	}

	public static synchronized void setHelpText(String text) {
		helpText = text;
	}

	/** The reports received, as "action:id:tag" (das), "shown:ids" (adsc), "upload:ids". */
	public static List<String> reports() {
		return new ArrayList<String>(reports);
	}

	public static synchronized void addOffer(String id, String name, int points, int signInDays,
			int signInPoints) throws Exception {
		String base = System.getProperty("offers.url");
		JSONObject o = new JSONObject();
		o.put("a", "k" + (offers.size() + 1)).put("b", "1").put("c", name + " summary")
				.put("d", name + " description").put("e", base + "icons/" + id + ".png")
				.put("h", "1.0").put("i", String.valueOf(points)).put("j", name)
				.put("l", base + "files/" + id + ".apk").put("m", "1K").put("n", id)
				.put("o", signInDays > 0 ? "1" : "0").put("p", String.valueOf(signInPoints))
				.put("q", String.valueOf(signInDays)).put("r", "").put("s", String.valueOf(offers.size()))
				.put("t", "");
		offers.put(id, o);
	}

	private static void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+", "");
			InputStream in = ex.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1)
				body.write(buf, 0, n);
			byte[] answer = answer(path, ex.getRequestURI().getRawQuery(), body.toByteArray());
			if (answer == null) {
				ex.sendResponseHeaders(404, -1);
			} else {
				ex.sendResponseHeaders(200, answer.length);
				ex.getResponseBody().write(answer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private static JSONObject query(String rawQuery) throws Exception {
		String hex = URLDecoder.decode(rawQuery.substring(rawQuery.indexOf("s=") + 2), "UTF-8");
		return new JSONObject(DesUtil.decryptHex(hex, AdManager.desKey));
	}

	private static String result(String code, String message, Integer score) throws Exception {
		JSONObject json = new JSONObject().put("a", code).put("b", message);
		if (score != null)
			json.put("c", String.valueOf(score));
		return json.toString();
	}

	private static synchronized byte[] answer(String path, String rawQuery, byte[] body)
			throws Exception {
		if (path.startsWith("icons/")) {
			BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 48; x++)
				for (int y = 0; y < 48; y++)
					image.setRGB(x, y, 0x2E6BD1);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return png.toByteArray();
		}
		if (path.equals("a/r/update.action")) {
			query(rawQuery);
			return DesUtil.encryptToHex(new JSONObject().put("a", "100000")
					.put("b", String.valueOf(updateVersion))
					.put("c", System.getProperty("offers.url") + "files/winad_update.apk")
					.put("d", "新版本").put("e", "新版本 " + updateVersion).toString(),
					AdManager.desKey).getBytes("UTF-8");
		}
		if (path.equals("files/winad_update.apk"))
			return "APK update".getBytes("UTF-8");
		if (path.startsWith("files/")) {
			String id = path.substring(6, path.length() - 4);
			return offers.containsKey(id) ? ("APK " + id).getBytes("UTF-8") : null;
		}
		if (path.equals("a/r/sw.action") || path.equals("a/t/testsw.action")) {
			JSONObject q = query(rawQuery);
			int page = q.getInt("page");
			List<JSONObject> all = new ArrayList<JSONObject>(offers.values());
			JSONArray items = new JSONArray();
			for (int i = page * pageSize; i < Math.min(all.size(), (page + 1) * pageSize); i++)
				items.put(all.get(i));
			JSONObject list = new JSONObject().put("aa", "SCORE_WALL")
					.put("bb", String.valueOf((page + 1) * pageSize < all.size() ? page + 1 : -1))
					.put("cc", items).put("ff", "1");
			return DesUtil.encryptToBytes(list.toString(),
					"1".equals(q.getString("net")) ? AdManager.networkKey : AdManager.defaultKey);
		}
		if (path.equals("a/r/funcInfo.action")) {
			query(rawQuery);
			return DesUtil.encryptToHex(new JSONObject().put("a", "100000").put("b", helpText)
					.toString(), AdManager.desKey).getBytes("UTF-8");
		}
		if (path.equals("a/r/cs.action") || path.equals("a/u/ops.action")
				|| path.equals("a/u/ssore.action")) {
			JSONObject q = new JSONObject(DesUtil.decryptHex(new String(body, "UTF-8"), AdManager.desKey));
			return DesUtil.encryptToHex(score(path, q), AdManager.desKey).getBytes("UTF-8");
		}
		JSONObject q = new JSONObject(DesUtil.decryptBytes(body, AdManager.desKey));
		if (path.equals("a/u/das.action")) {
			String action = q.getString("action"), id = q.getString("id");
			reports.add(action + ":" + id + ":" + q.optString("tag"));
			if (("s".equals(action) || "w".equals(action)) && offers.containsKey(id))
				installed.add(id);
			JSONObject json = new JSONObject().put("a", "100000").put("b", "1");
			if ("w".equals(action))
				json.put("c", "恭喜您成功获取#，继续使用有更多奖励");
			return json.toString().getBytes("UTF-8");
		}
		if (path.equals("a/u/adsc.action") || path.equals("a/u/upadact.action")) {
			reports.add((path.contains("adsc") ? "shown:" : "upload:") + q.getString("ids"));
			return "{\"a\":\"100000\"}".getBytes("UTF-8");
		}
		return null;
	}

	private static String score(String path, JSONObject q) throws Exception {
		if (path.equals("a/r/cs.action"))
			return result("100000", "ok", balance);
		String id = q.getString("id");
		int score = q.getInt("score");
		JSONObject offer = offers.get(id);
		if (path.equals("a/u/ops.action")) {
			if (score < 0) {
				if (balance < -score)
					return result("200001", "积分不足", null);
				balance += score;
				return result("100000", "ok", balance);
			}
			if (offer == null || !installed.contains(id))
				return result("300001", "没有可奖励的安装", null);
			if (awarded.add(id))
				balance += offer.getInt("i");
			return result("100000", "ok", balance);
		}
		int done = signIns.containsKey(id) ? signIns.get(id) : 0;
		if (offer == null || q.getInt("count") > offer.getInt("q"))
			return result("500006", "签到已结束", null);
		if (q.getInt("count") != done + 1)
			return result("500005", "今天已签到", null);
		signIns.put(id, done + 1);
		balance += offer.getInt("p");
		return result("100000", "ok", balance);
	}
}
