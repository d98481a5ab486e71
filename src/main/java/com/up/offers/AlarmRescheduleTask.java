/*
 * Timer task that clears AlarmReceiver.running and fires the alarm again for the same stored
 * package, through its AlarmTask's receiver and context.
 */
package com.up.offers;

import java.util.TimerTask;

class AlarmRescheduleTask extends TimerTask {
    final AlarmTask task;

    AlarmRescheduleTask(AlarmTask task) {
        this.task = task;
    }

    public void run() {
        AlarmReceiver.running = false;
        this.task.receiver.fireAlarm(this.task.context,
                this.task.receiver.alarmData.packName);
    }
}
