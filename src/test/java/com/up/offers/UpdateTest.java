package com.up.offers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() throws Exception {
        OfferServer.start();
        // Version 2 counts as newer; 1 does not, as the second test shows.
        OfferServer.setUpdateVersion(2);
        // Static download states are cleared so an earlier test's download can't affect this one.
        DownloadTask.downloadStates.clear();
    }

    AlertDialog check(int waitMs) throws Exception {
        WinadUtil.checkUpdate(activity);
        // waitMs / 100 rounds: 5000 gives 50, 1500 gives 15.
        for (int i = 0; i < waitMs / 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Runs whatever the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void newerVersionShowsDialogWhoseOkDownloadsIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AlertDialog dialog = check(5000);
        assertTrue(dialog.isShowing());
        assertEquals("新版本 2", shadowOf(dialog).getMessage().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
        File apk = DownloadTask.getApkFile("winad_update.apk");
        // The download runs off the main thread, so this polls up to 5 s.
        for (int i = 0; i < 50 && !apk.exists(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(apk.exists());
    }

    @Test
    public void noDialogWhenNothingNewerOrNoNetwork() throws Exception {
        OfferServer.setUpdateVersion(1);
        assertNull(check(1500));
        OfferServer.setUpdateVersion(2);
        // A null active network means no network.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertNull(check(1500));
    }

    @Test
    public void cancelClosesAndOkNeedsNetworkAndStorage() throws Exception {
        AlertDialog dialog = check(5000);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
        // Cancel starts no download under the update id.
        assertFalse(DownloadTask.hasTask("WinadupdateAppid"));
        UpdateDialogListener ok = new UpdateDialogListener(null, activity, "u", "n");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // Storage is removed while the network is still up, so the storage message shows.
        ok.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("请插入您的储存卡", ShadowToast.getTextOfLatestToast());
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // With both missing, the network message shows, so the network is checked first.
        ok.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("没有可用的网络，请连接后重试", ShadowToast.getTextOfLatestToast());
    }
}
