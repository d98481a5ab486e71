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
      String noti = AdManager.buildRequestParams(context);

      int iCount2 = 0;
      while (iCount2 < 3)
      {
        info.title = HttpUtil.request(context,
            ApiUrls.baseUrl + OffersActivity.funcInfoUrl,
            noti);
        if (StringUtil.isNotEmpty(info.title))
        {
          info.title = DesUtil
              .decryptHex(info.title, AdManager.desKey);
        }

        if (StringUtil.isNotEmpty(info.title))
        {
          break;
        }
        Thread.sleep(5000);
        iCount2 += 1;
      }
      DownloadResult result = JsonParser
          .parseResponse(info.title, "b");
      if (result != null)
      {
        info.title = result.getValue();
      }
    }
    catch (Exception e)
    {

      e.printStackTrace();
    }
    info.handler.sendEmptyMessage(1);
    return "";
  }
}
