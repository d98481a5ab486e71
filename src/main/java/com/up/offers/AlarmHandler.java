package com.up.offers;

import android.os.Handler;
import android.os.Message;

class AlarmHandler extends Handler {
    final AlarmReceiver receiver;

    AlarmHandler(AlarmReceiver receiver) {
        this.receiver = receiver;
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }
}
