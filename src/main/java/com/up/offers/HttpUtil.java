package com.up.offers;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** HTTP calls to the offer server; each returns the answer's body, or null when it failed. */
public class HttpUtil {
	private static final int TIMEOUT_MS = 30000;

	private static HttpURLConnection open(Context context, String url) throws Exception {
		Logger.logMessage("HttpUtil", url);
		// With a proxy, the connection goes to proxyInfo[0] and the real host is sent in
		// X-Online-Host.
		String[] proxyInfo = NetworkProxyHelper.getProxyUrls(context, url);
		HttpURLConnection conn = (HttpURLConnection) new URL(proxyInfo != null ? proxyInfo[0]
				: url).openConnection();
		if (proxyInfo != null)
			conn.setRequestProperty("X-Online-Host", proxyInfo[1]);
		// The connect and read timeouts are both 30 s.
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws Exception {
		// An answer other than 200 gives null, and its body is not read.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		copy(conn.getInputStream(), out);
		conn.disconnect();
		return out.toString("UTF-8");
	}

	/** Copies the stream to its end into out, then closes both. */
	private static void copy(InputStream in, OutputStream out) throws Exception {
		// Both streams are closed only after the end of the input is reached.
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		out.close();
		in.close();
	}

	/**
	 * Fetches url straight (no proxy) into file; false when the answer is not 200 OK. A failed
	 * connection or write throws, and may leave part of the file behind.
	 */
	static boolean download(String url, File file) throws Exception {
		// This opens the URL directly, without open(), so it uses no proxy and logs nothing.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			return false;
		}
		// copy closes this FileOutputStream.
		copy(conn.getInputStream(), new FileOutputStream(file));
		conn.disconnect();
		return true;
	}

	static String postBytes(Context context, String url, byte[] data) {
		try {
			HttpURLConnection conn = open(context, url);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream os = conn.getOutputStream();
			os.write(data);
			os.close();
			return read(conn);
		} catch (Exception e) {
			return null;
		}
	}

	static String post(Context context, String url, String data) {
		try {
			// Text goes out as UTF-8 bytes.
			return postBytes(context, url, data.getBytes("UTF-8"));
		} catch (Exception e) {
			return null;
		}
	}

	static String request(Context context, String url, String params) {
		try {
			// All params travel in one query parameter, URL-encoded: "a b" is sent as "s=a+b".
			HttpURLConnection conn = open(context, url + "?s=" + URLEncoder.encode(params, "UTF-8"));
			conn.setRequestMethod("GET");
			return read(conn);
		} catch (Exception e) {
			return null;
		}
	}
}
