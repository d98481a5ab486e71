/*
 * Fetches one page of offers on an AsyncTask worker thread and hands the list, the next page index
 * and any server message to an OfferListCallback on the UI thread. requestData URL-encodes the
 * query built by AdManager into an s= parameter. It goes through a carrier WAP proxy when
 * NetworkProxyHelper returns one, and retries failed or empty reads. The response bytes are
 * decrypted, encrypted again to hex, and decrypted once more in parseResponse, which reads the
 * fields ff, aa, bb, cc and ee. nextPage and message are filled in on the worker thread and read
 * in onPostExecute.
 */
package com.up.offers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.view.View;
import android.widget.TextView;

import com.up.offers.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Loads the offer list in the background, retrying up to three times,
 * and hands the parsed result to the callback.
 */
class ConfigTask extends AsyncTask {
  /**
   * Used as both the connect timeout and the read timeout, in milliseconds.
   */
  private static int timeoutMs = 30000;
  private Context context = null;
  private TextView textView = null;
  private String sourceUrl = null;
  private String query = null;
  private DecimalFormat percentFormat = null;
  private OfferListCallback callback = null;
  /**
   * Page number from the "bb" field. It stays -1 when the field is missing or not a number.
   */
  private int nextPage = -1;
  /**
   * Set from "ee" only when the response has no "aa" tag, with null mapped to "", so it is empty
   * on a normal offer response.
   */
  private String message = "";
  private int page = -1;

  private static String scoreWallTag = "SCORE_WALL";
  static long startTime = System.currentTimeMillis();

  public ConfigTask(Context context, View view, String url, int page) {
    super();
    this.context = context;
    // The view is cast to TextView here, so passing any other non-null View type throws
    // ClassCastException.
    this.textView = (TextView) view;
    sourceUrl = url;
    this.page = page;

    // Formats a ratio as a whole percent, for example 1.0 as "100%".
    percentFormat = new DecimalFormat("0%");
  }

  /**
   * Decrypts the response and returns the offer list when the content tag marks a score wall.
   */
  private ArrayList parseResponse(String response) {
    String decryptedResponse;
    // The key follows the network state: networkKey when wifi or mobile is connected, defaultKey
    // otherwise. requestData picks its key by the same test.
    if (CommonUtil.isWifi(context) || CommonUtil.isMobile(context)) {
      decryptedResponse = DesUtil.decryptHex(response, AdManager.networkKey);
    } else {
      decryptedResponse = DesUtil.decryptHex(response, AdManager.defaultKey);
    }
    String flagValue = JsonParser.getJsonValue(decryptedResponse, "ff");
    // Only a non-empty "ff" value replaces the flagValue stored in sharePrefs.
    if (StringUtil.isNotEmpty(flagValue)) {
      CommonUtil.savePreference(context, "sharePrefs", "flagValue", flagValue);
    }
    String contentTag = JsonParser.getJsonValue(decryptedResponse, "aa");
    if (contentTag != null) {
      try {
        nextPage = Integer.parseInt(JsonParser.getJsonValue(decryptedResponse, "bb"));
      } catch (Exception e) {
        nextPage = -1;
        e.printStackTrace();
      }

      // The match ignores case and allows extra text. A tag such as "x_score_wall" qualifies,
      // while any other tag gives null while still updating nextPage.
      if (contentTag.toUpperCase().indexOf(scoreWallTag) != -1) {
        return JsonParser.parseOffers(decryptedResponse, "cc", context);
      }

    } else {
      message = JsonParser.getJsonValue(decryptedResponse, "ee");
      if (message == null) {
        message = "";
      }
    }
    return null;
  }

  /**
   * Warning that must not run in UI thread.
   */
  protected Object requestData(String... params) {
    // The query is built from the page passed to the constructor, with "0" as its last argument.
    query = AdManager.buildOfferQuery(context, page, "0");
    // logs an error when the INTERNET permission is missing
    int perm = context.checkCallingOrSelfPermission("android.permission.INTERNET");
    // A missing permission is only logged, and the request is still attempted.
    if (perm == PackageManager.PERMISSION_DENIED) {
      CommonUtil.logError("Cannot request an ad without Internet permissions!  Open manifest.xml and just before the final </manifest> tag add:  <uses-permission android:name=\"android.permission.INTERNET\" />");
    }
    String responseBody = null;
    String encryptedResponse = null;
    ByteArrayOutputStream ms = null;
    InputStream is = null;
    HttpURLConnection httpConnection = null;

    int attempt = 0;
    // At most three attempts. Each one that ends without a non-empty body, from an IOException or
    // an empty decryption, waits five seconds first.
    while (attempt < 3) {
      try {
        String encodedQuery = URLEncoder.encode(query, "UTF-8");

        String queryString = "?s=" + encodedQuery;
        String[] proxyInfo = NetworkProxyHelper.getProxyUrls(context,
                sourceUrl + queryString);
        URL resourceUrl;
        // On cmwap, uniwap or ctwap the connection goes to the proxy address, and the real host
        // travels in the X-Online-Host header.
        resourceUrl = proxyInfo != null ? new URL(proxyInfo[0])
                : new URL(sourceUrl + queryString);

        // get connection and set properties
        httpConnection = (HttpURLConnection) resourceUrl.openConnection();
        if (proxyInfo != null)
          httpConnection.setRequestProperty("X-Online-Host", proxyInfo[1]);
        httpConnection.setDoOutput(true);
        httpConnection.setRequestMethod("GET");
        httpConnection.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
        httpConnection.setConnectTimeout(timeoutMs);
        httpConnection.setReadTimeout(timeoutMs);

        // get returned encrypted bytes
        is = httpConnection.getInputStream();
        ms = new ByteArrayOutputStream();
        byte[] buffArray = new byte[1024];
        int len;
        while ((len = is.read(buffArray)) != -1) {
          ms.write(buffArray, 0, len);
        }
        byte[] bytesResponse = ms.toByteArray();
        // get decrypted content
        if (CommonUtil.isMobile(context) || CommonUtil.isWifi(context)) {
          // The decrypted text is encrypted back to hex, the string form that parseResponse
          // decrypts.
          responseBody = DesUtil.decryptBytes(bytesResponse, AdManager.networkKey);
          encryptedResponse = DesUtil.encryptToHex(responseBody, AdManager.networkKey);
        } else {
          responseBody = DesUtil.decryptBytes(bytesResponse, AdManager.defaultKey);
          encryptedResponse = DesUtil.encryptToHex(responseBody, AdManager.defaultKey);
        }
      } catch (IOException e) {
        // retried below
      } finally {
        // release data streams and the connection
        if (httpConnection != null) {
          // The finally block runs after every attempt, so each connection and its streams are
          // closed before the next retry starts.
          httpConnection.disconnect();
        }
        if (ms != null) {
          try {
            ms.close();
          } catch (Exception e) {
          }
        }
        if (is != null) {
          try {
            is.close();
          } catch (Exception e) {
          }
        }
      }

      if (!StringUtil.isNotEmpty(responseBody)) {
        try {
          Thread.sleep(5000L);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        attempt++;
      } else {
        break;
      }
    }
    // A null encryptedResponse means no attempt got past decryption, and that gives null.
    // Otherwise the last response is parsed.
    return encryptedResponse != null ? parseResponse(encryptedResponse) : null;
  }

  public void setCallback(OfferListCallback callback) {
    this.callback = callback;
  }

  protected void updateProgress(Integer... progress) {
    super.onProgressUpdate(progress);
    if (textView != null) {
      try {
        textView.setText("\u6570\u636e\u83b7\u53d6\u4e2d\uff1a"
                + percentFormat.format((progress[0] / progress[1])));
      } catch (Exception e) {
        // progress[1] may be equal to zero
        textView.setText("\u6570\u636e\u83b7\u53d6\u4e2d\uff1a0%");
        e.printStackTrace();
      }
    }
  }

  @Override
  protected Object doInBackground(Object[] objects) {
    // Runs on the worker thread. The blocking reads and the five-second sleeps in requestData must
    // stay off the UI thread.
    return requestData();
  }

  @Override
  protected void onPostExecute(Object o) {
    super.onPostExecute(o);
    // setCallback must have been called before the task finishes. The list, or null, goes out with
    // the nextPage and message left by parseResponse, and the flag argument is always true.
    callback.onLoadResult(o, true, nextPage, message);
  }

  @Override
  protected void onProgressUpdate(Object[] objects) {
    updateProgress((Integer[]) objects);
  }
}
