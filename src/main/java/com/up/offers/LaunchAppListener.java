/*
 * Handles the sign-in button. It launches the offer's installed app after requesting its score, or
 * removes the offer from the database and from the adapter list when the app is gone.
 */
package com.up.offers;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

class LaunchAppListener implements View.OnClickListener
{
  final SignInListAdapter adapter;
  final Offer offer;

  LaunchAppListener(SignInListAdapter adapter, Offer offer)
  {
    this.adapter = adapter;
    this.offer = offer;
  }

  @Override
  public void onClick(View v)
  {
    // The offer id is used as the package name, and a null intent means no launchable package of
    // that name is installed.
    Intent intent = adapter.context.getPackageManager().getLaunchIntentForPackage(offer.getId());
    if (null != intent)
    {
      try
      {
        if (!(CommonUtil.isNetworkAvailable(adapter.context)))
        {
          Toast.makeText(adapter.context, "没有可用的网络,请连接后重试", Toast.LENGTH_LONG).show();
        }
        else
        {
          // The score request comes before the launch. A non-numeric score throws here, so the app
          // is not started and the failure toast is shown instead.
          AdManager.requestScore(adapter.context, Integer.parseInt(offer.getScore()),
              3, true, offer, null, null);
          adapter.context.startActivity(intent);
        }

      }
      catch (Exception e)
      {
        Toast.makeText(adapter.context, offer.getName() + "应用打开失败", Toast.LENGTH_LONG).show();
      }
    }
    else
    {
      // 应用已不存在，从列表中移除
      OffersDatabase.deleteSignIn(adapter.context, offer.getId());
      // Removing the item before notifyDataSetChanged lets the list redraw without it, matching
      // the database record deleted just above.
      adapter.offers.remove(offer);
      adapter.notifyDataSetChanged();
      Toast.makeText(adapter.context, offer.getName() + "此应用不存在", Toast.LENGTH_LONG).show();
    }
  }

}
