/*
 * Timer task that handles the receiver's alarm for its stored package and queues an
 * AlarmRescheduleTask to run intervalSeconds later. It then adds one to the alarm's shown count,
 * stamps the current time and saves the record.
 */
package com.up.offers;

import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

class AlarmTask extends TimerTask {
    final AlarmReceiver receiver;
    final Context context;

    AlarmTask(AlarmReceiver receiver, Context context) {
        this.receiver = receiver;
        this.context = context;
    }

    public void run() {
        this.receiver.handleAlarm(this.context, this.receiver.alarmData.packName);
        // The timer is created on first use and reused by later runs.
        if (this.receiver.timer == null) {
            this.receiver.timer = new Timer();
        }
        this.receiver.timer.schedule(new AlarmRescheduleTask(this),
                this.receiver.intervalSeconds * 1000);
        // alreadyShow is kept as a decimal string. A non-numeric value throws here, after the
        // reschedule, and the record is then not saved.
        int count = Integer.parseInt(this.receiver.alarmData.alreadyShow)
                + 1;
        this.receiver.alarmData.alreadyShow = count + "";
        this.receiver.alarmData.nowDate = CommonUtil.getTimeString();
        OffersDatabase.updateAlarm(this.context, this.receiver.alarmData);
    }
}
