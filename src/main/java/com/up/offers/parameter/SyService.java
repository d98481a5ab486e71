package com.up.offers.parameter;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.up.offers.AlarmInfo;
import com.up.offers.AlarmReceiver;
import com.up.offers.OffersDatabase;

import java.util.ArrayList;

// Sets one alarm for each installed offer whose reminders are not all shown yet: the first
// after its waitTime, a started one after its showTime. AlarmReceiver shows the reminders.
public class SyService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        ArrayList alarms = OffersDatabase.queryAlarms(this);
        for (int i = 0; i < alarms.size(); i++) {
            AlarmInfo alarm = (AlarmInfo) alarms.get(i);
            // The counts are text. A non-number throws and leaves the remaining alarms unset.
            int shown = Integer.parseInt(alarm.alreadyShow);
            if (shown < Integer.parseInt(alarm.showNum)) {
                // Example: alreadyShow "0", showNum "5" and waitTime "2" set an alarm 2 s from
                // now.
                setAlarm(this, alarm.packName, Integer.parseInt(shown == 0 ? alarm.waitTime
                        : alarm.showTime));
            }
        }
        // START_STICKY asks the system to restart the service after killing it.
        return START_STICKY;
    }

    public static void setAlarm(Context context, String packName, int seconds) {
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("id", packName);
        // The request code is the package's hash, so a new alarm for the same package replaces its
        // pending one.
        PendingIntent operation = PendingIntent.getBroadcast(context, packName.hashCode(),
                intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        // The 1000L keeps seconds * 1000 in long arithmetic.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + seconds * 1000L,
                operation);
    }
}
