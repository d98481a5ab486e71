package com.up.offers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.up.offers.parameter.SyService;

import java.util.ArrayList;
import java.util.Timer;

// Reminds the user of one installed offer: each alarm SyService sets starts a chain of
// reminders for its package, one every showTime seconds, until showNum of them were shown.
public class AlarmReceiver extends BroadcastReceiver {
    static boolean running = false;
    Timer timer;
    AlarmInfo alarmData;
    int intervalSeconds;
    Handler handler = new AlarmHandler(this);
    Context context;

    @Override
    public void onReceive(Context context, Intent intent) {
        fireAlarm(context.getApplicationContext(), intent.getStringExtra("id"));
    }

    void fireAlarm(Context context, String id) {
        this.context = context;
        alarmData = null;
        ArrayList alarms = OffersDatabase.queryAlarms(context);
        for (int i = 0; i < alarms.size(); i++) {
            AlarmInfo alarm = (AlarmInfo) alarms.get(i);
            if (alarm.packName.equals(id)) {
                alarmData = alarm;
            }
        }
        if (alarmData == null || Integer.parseInt(alarmData.alreadyShow) >= Integer
                .parseInt(alarmData.showNum)) {
            if (timer != null) {
                timer.cancel();
            }
            return;
        }
        intervalSeconds = Integer.parseInt(alarmData.showTime);
        if (running) {
            // another offer's reminders are under way: this one comes back later
            SyService.setAlarm(context, id, intervalSeconds);
            return;
        }
        running = true;
        if (timer == null) {
            timer = new Timer();
        }
        timer.schedule(new AlarmTask(this, context), 0);
    }

    void handleAlarm(Context context, String id) {
        handler.obtainMessage(0, id).sendToTarget();
    }
}
