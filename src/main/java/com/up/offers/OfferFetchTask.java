/*
 * Fetches the help text in the background into info.helpText, then signals info.handler with
 * message 1 whatever the outcome.
 */
package com.up.offers;

import android.content.Context;
import android.os.AsyncTask;

import com.up.offers.util.StringUtil;

class OfferFetchTask extends AsyncTask
{
  final FeedBackInfo info;
  private Context context;

  public OfferFetchTask(FeedBackInfo info, Context context)
  {

    super();
    this.info = info;
    this.context = context;
  }

  @Override
  protected Object doInBackground(Object... params)
  {

    try
    {
      String requestParams = AdManager.buildRequestParams(context);

      int attempt = 0;
      // Makes up to three attempts, each a request followed by a DES decrypt. An empty result
      // after decryption waits 5 seconds and retries, so a fetch that keeps failing spends about
      // 15 seconds asleep.
      while (attempt < 3)
      {
        info.helpText = HttpUtil.request(context,
            ApiUrls.baseUrl + OffersActivity.funcInfoUrl,
            requestParams);
        if (StringUtil.isNotEmpty(info.helpText))
        {
          info.helpText = DesUtil
              .decryptHex(info.helpText, AdManager.desKey);
        }

        if (StringUtil.isNotEmpty(info.helpText))
        {
          break;
        }
        Thread.sleep(5000);
        attempt += 1;
      }
      // Replaces helpText with the value parsed under key "b" only when parsing returns a result;
      // otherwise the decrypted text stays.
      DownloadResult result = JsonParser
          .parseResponse(info.helpText, "b");
      if (result != null)
      {
        info.helpText = result.getValue();
      }
    }
    catch (Exception e)
    {

      e.printStackTrace();
    }
    // Also runs after the catch, so the handler is told even when the fetch threw.
    info.handler.sendEmptyMessage(1);
    return "";
  }
}
