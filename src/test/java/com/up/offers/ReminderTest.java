package com.up.offers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.os.Looper;

import com.up.offers.parameter.SyService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    Context ctx = RuntimeEnvironment.getApplication();
    ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE));

    void startService() {
        Robolectric.buildService(SyService.class).create().startCommand(0, 1);
    }

    String shown() {
        return ((AlarmInfo) OffersDatabase.queryAlarms(ctx).get(0)).alreadyShow;
    }

    @Test
    public void installedOfferIsRemindedUntilItsCountThenStops() throws Exception {
        AlarmReceiver.running = false;
        Offer offer = new Offer();
        offer.setRemarks("com.example.game");
        offer.setShowNum("2");
        offer.setShowTime("1");
        offer.setWaitTime("30");
        OffersDatabase.saveAlarm(ctx, offer);
        startService();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait > 25000 && wait <= 30000);
        alarms.fireAlarm(alarm);
        for (int i = 0; i < 50 && ShadowToast.shownToastCount() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("com.example.game"));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("2", shown());
        assertFalse(AlarmReceiver.running);
        startService();
        assertNull(alarms.getNextScheduledAlarm());
    }
}
