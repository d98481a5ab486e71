/*
 * Background thread that starts SyService unless the activity manager already lists it as running.
 */
package com.up.offers;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.up.offers.parameter.SyService;

import java.util.List;

public class ServiceStarter extends Thread
{
  private Context context;

  public ServiceStarter(Context context)
  {
    super();
    this.context = context;

  }

  @Override
  public void run()
  {
    // The thread was created without a Runnable, so this call does nothing.
    super.run();
    try
    {
      ActivityManager activityManager = (ActivityManager) context
          .getSystemService(Context.ACTIVITY_SERVICE);
      // Only the first 100 running services are examined; if SyService is not among them, it is
      // started anyway.
      List<ActivityManager.RunningServiceInfo> runService = activityManager
          .getRunningServices(100);
      // 判断服务是否启动
      boolean isServiceStart = false;
      for (ActivityManager.RunningServiceInfo info : runService)
      {
        if (info.service.getClassName().equals(SyService.class.getName()))
        {
          isServiceStart = true;
          break;
        }
      }
      System.out.println("alertServiceIsStart :"
          + isServiceStart);
      if (!isServiceStart)
      {
        // Exceptions from the lookup or from the start are printed and end the thread.
        context.startService(new Intent(context, SyService.class));
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
}
