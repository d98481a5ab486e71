package com.up.offers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;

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
    Application ctx = RuntimeEnvironment.getApplication();
    ShadowAlarmManager alarms = shadowOf((AlarmManager) ctx.getSystemService(AlarmManager.class));

    String shown() {
        shadowOf(Looper.getMainLooper()).idle();
        // alreadyShow is a string count.
        return ((AlarmInfo) OffersDatabase.queryAlarms(ctx).get(0)).alreadyShow;
    }

    @Test
    public void installedOfferIsRemindedUntilItsCountThenStops() throws Exception {
        OfferServer.start();
        // Static flag reset so an earlier run does not look busy.
        AlarmReceiver.running = false;
        Offer offer = new Offer();
        offer.setId("com.example.game");
        offer.setScore("10");
        offer.setShowNum("2");
        offer.setShowTime("1");
        // A wait of "30" must put the alarm at most 30000 ms ahead; the 5 s margin covers time
        // spent before the check.
        offer.setWaitTime("30");
        PackageReceiver.appContext = ctx;
        // Message 0 carries the offer and is handled directly, with no looper.
        new PackageReceiver().handler.handleMessage(Message.obtain(null, 0, offer));
        Intent started = null;
        // The service is started from another thread, so this polls up to 5 s.
        for (int i = 0; i < 50 && started == null; i++) {
            Thread.sleep(100);
            started = shadowOf(ctx).getNextStartedService();
        }
        assertEquals(SyService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(SyService.class, started).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long wait = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(wait > 25000 && wait <= 30000);
        int toasts = ShadowToast.shownToastCount();
        alarms.fireAlarm(alarm);
        // Waits on the toasts, not the table: a query racing the reminder thread's write would
        // close the database under it.
        for (int i = 0; i < 50 && ShadowToast.shownToastCount() < toasts + 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        assertTrue(ShadowToast.showedToast("别忘了打开com.example.game体验一下哦"));
        // Gives the reminder thread's write time to finish before shown() queries the table.
        Thread.sleep(1500);
        // The count has reached showNum, 2.
        assertEquals("2", shown());
        assertFalse(AlarmReceiver.running);
        // A start after the count is reached schedules no alarm.
        Robolectric.buildService(SyService.class).create().startCommand(0, 2);
        assertNull(alarms.peekNextScheduledAlarm());
    }
}
