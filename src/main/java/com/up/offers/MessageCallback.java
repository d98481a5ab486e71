/*
 * Turns sign-in results into messages on the adapter's handler. what 1 marks a sign-in that leaves
 * more to do, 2 marks the last one, and 3 marks a failure, carrying errorCode and toast in its
 * data bundle.
 */
package com.up.offers;

import android.os.Bundle;
import android.os.Message;

class MessageCallback implements OfferCallback
{

  final SignInListAdapter adapter;

  MessageCallback(SignInListAdapter adapter)
  {
    this.adapter = adapter;
  }

  @Override
  public void onSignInSuccess(Offer offer)
  {
    int allTime = offer.getSignInNum();
    int haveTime = offer.getSignInCount();
    Message message = Message.obtain();
    message.obj = offer;
    if (allTime > haveTime)
    {
      // Counts this sign-in before comparing. With 3 needed and 1 done, 2 < 3 sends 1; with 2
      // done, 3 is not below 3 and sends 2; with 3 done nothing is sent. The offer's own count is
      // not changed here.
      if (++haveTime < allTime)
      { // 还没完成签到
        message.what = 1;
        adapter.handler.sendMessage(message);
      }
      else
      {
        // 签到完成
        message.what = 2;
        adapter.handler.sendMessage(message);
      }
    }

  }

  @Override
  public void onSignInFailure(Offer offer, String errorCode, String errorMessage)
  {
    Message msg = Message.obtain();
    msg.obj = offer;
    Bundle data = new Bundle();
    data.putString("errorCode", errorCode);
    data.putString("toast", errorMessage);
    msg.setData(data);
    msg.what = 3;
    adapter.handler.sendMessage(msg);
  }

}
