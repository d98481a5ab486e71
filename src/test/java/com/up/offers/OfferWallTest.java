package com.up.offers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfferWallTest {
	ActivityController<OffersActivity> wall;

	/**
	 * At most 500 rounds: about 20 s of real sleep for background threads, and 20 ms of looper
	 * time each round for main-thread posts. Fails when time runs out.
	 */
	static void waitFor(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(40);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		assertTrue(done.getAsBoolean());
	}

	/** Installs a package with a launcher activity on the host, as an installer would. */
	static void install(String pkg) {
		PackageInfo info = new PackageInfo();
		info.packageName = pkg;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, filter);
	}

	/** The store's helper is static: each test gets its application's own database. */
	static void freshStore() throws Exception {
		// Must run before a test's first store call; the next getInstance then builds a helper on
		// this application.
		java.lang.reflect.Field helper = OffersDatabase.class.getDeclaredField("mDatabaseHelper");
		helper.setAccessible(true);
		helper.set(null, null);
	}

	@Before
	public void setUp() throws Exception {
		freshStore();
		OfferServer.start();
		// Downloads in these tests need storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() throws Exception {
		if (wall != null)
			wall.destroy();
		// Started again after each test, so one that stopped the server leaves it running.
		OfferServer.start();
	}

	View tag(String tag) {
		// Views are found by tag, so these tag strings must match the layout's.
		return wall.get().getWindow().getDecorView().findViewWithTag(tag);
	}

	String text(String tag) {
		return ((TextView) tag(tag)).getText().toString();
	}

	ListView list() {
		return (ListView) tag("winad_adListView");
	}

	void open() throws Exception {
		wall = Robolectric.buildActivity(OffersActivity.class).setup();
	}

	Offer shown(String id) {
		// The list is static on the activity and holds plain Objects.
		for (Object o : OffersActivity.offers)
			if (((Offer) o).getId().equals(id))
				return (Offer) o;
		return null;
	}

	@Test
	public void listsOffersWithBalancePagesAndSkipsInstalled() throws Exception {
		for (String id : new String[] { "com.a", "com.b", "com.i", "com.c" })
			OfferServer.addOffer(id, id.toUpperCase(), 10, 0, 0);
		// Four offers, one installed: 4 - 1 = 3 are expected in the list.
		install("com.i");
		OfferServer.setBalance(7);
		UpgradeItem record = new UpgradeItem();
		record.setId("com.r");
		// A stored install record, expected to be uploaded and then cleared.
		OffersDatabase.insertPackage(RuntimeEnvironment.getApplication(), record);
		AdManager.init(RuntimeEnvironment.getApplication());
		// Waits for init's balance fetch before the wall opens.
		waitFor(() -> AdManager.getPoints(RuntimeEnvironment.getApplication()) == 7);
		open();
		// two pages of two; the installed one is left out, the end shows after the last page
		waitFor(() -> OffersActivity.offers.size() == 3 && "已到达末尾".equals(text("winad_footview_TextView")));
		assertEquals("7", text("winad_userScore_TextView"));
		assertNull(shown("com.i"));
		assertEquals(View.VISIBLE, list().getVisibility());
		// shown report and the stored install records uploaded, then cleared
		waitFor(() -> OfferServer.reports().contains("shown:com.a,com.b,")
				&& OfferServer.reports().contains("upload:com.r"));
		waitFor(() -> OffersDatabase.queryPackages(RuntimeEnvironment.getApplication()).isEmpty());
	}

	@Test
	public void stoppedServerShowsNoticeAndTapRetries() throws Exception {
		OfferServer.addOffer("com.a", "A", 10, 0, 0);
		// Stopped before opening, so the first load fails.
		OfferServer.stop();
		open();
		waitFor(() -> tag("winad_errorNotice_Layout").getVisibility() == View.VISIBLE);
		assertEquals("点击重新加载列表", text("winad_errorNotice_TextView"));
		OfferServer.start();
		// The offer is added again after the restart, before the retry tap.
		OfferServer.addOffer("com.a", "A", 10, 0, 0);
		tag("winad_errorNotice_TextView").performClick();
		waitFor(() -> OffersActivity.offers.size() == 1);
		assertEquals(View.GONE, tag("winad_errorNotice_Layout").getVisibility());
	}

	@Test
	public void downloadInstallAwardAndOpen() throws Exception {
		OfferServer.addOffer("com.a", "A", 10, 0, 0);
		OfferServer.setBalance(5);
		open();
		waitFor(() -> list().getChildCount() > 1);
		list().performItemClick(list().getChildAt(0), 0, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		Offer offer = shown("com.a");
		// The download is pressed only after the opening report has arrived.
		waitFor(() -> OfferServer.reports().contains("2:com.a:k1"));
		// free install: downloads the file, marks it DOWNLOADED (shown and stored)
		dialog.getWindow().getDecorView().findViewWithTag("dialog_downLoad").performClick();
		waitFor(() -> "DOWNLOADED".equals(offer.getStatus()));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("安装成功"));
		assertNotNull(OffersDatabase.findDownloadedAd(wall.get(), "com.a"));
		// the download report goes out on its own thread
		waitFor(() -> OfferServer.reports().stream().anyMatch(r -> r.startsWith("d:com.a")));
		// install hands the file to the system installer
		String path = DownloadTask.getApkFile("com.a.apk").getAbsolutePath();
		PackageInfo archive = new PackageInfo();
		archive.packageName = "com.a";
		// The archive info is registered at the downloaded file's exact path, where the install
		// step looks.
		shadowOf(wall.get().getPackageManager()).setPackageArchiveInfo(path, archive);
		waitFor(() -> tag("offer_adInstallBtn").getVisibility() == View.VISIBLE);
		tag("offer_adInstallBtn").performClick();
		Intent installer = shadowOf(wall.get()).getNextStartedActivity();
		// The MIME type of an APK, as the system installer expects.
		assertEquals("application/vnd.android.package-archive", installer.getType());
		// the package is added: installed report, award, INSTALLED, points as the server holds
		install("com.a");
		// Stands in for the system's package-added broadcast; the award follows. 5 + 10 = 15.
		wall.get().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.a")));
		waitFor(() -> "15".equals(text("winad_userScore_TextView")));
		assertEquals(15, OfferServer.getBalance());
		assertEquals("INSTALLED", offer.getStatus());
		// Once installed, the offer is no longer found as downloaded.
		assertNull(OffersDatabase.findDownloadedAd(wall.get(), "com.a"));
		waitFor(() -> OfferServer.reports().contains("s:com.a:com.a")
				&& OfferServer.reports().contains("w:com.a:com.a"));
		// open launches the installed offer
		shadowOf(wall.get()).clearNextStartedActivities();
		waitFor(() -> "打开".equals(text("offer_adDownloadBtn")));
		tag("offer_adDownloadBtn").performClick();
		assertEquals("com.a", shadowOf(wall.get()).getNextStartedActivity().getComponent().getPackageName());
	}

	@Test
	public void signInWaitsForTheDayLaunchesAndAwards() throws Exception {
		OfferServer.addOffer("com.d", "D", 10, 0, 0);
		OfferServer.addOffer("com.s", "S", 10, 3, 4);
		install("com.s");
		// com.s is installed and kept as a three-day sign-in.
		keepSignIn("com.s", "S");
		open();
		waitFor(() -> list().getChildCount() > 1);
		// the kept sign-in was last done yesterday
		signedYesterday();
		// a download waits until today's sign-ins are done
		tag("offer_adDownloadBtn").performClick();
		assertEquals(View.VISIBLE, tag("winad_adListView_sign").getVisibility());
		// No download starts while today's sign-ins are pending.
		assertFalse(DownloadTask.hasTask("com.d"));
		ListView signs = (ListView) tag("winad_adListView_sign");
		waitFor(() -> signs.getChildCount() == 1);
		View signButton = signs.getChildAt(0).findViewWithTag("offer_adDownloadBtn");
		assertTrue(signButton.isEnabled());
		signButton.performClick();
		assertEquals("com.s", shadowOf(wall.get()).getNextStartedActivity().getComponent().getPackageName());
		// Expects 4, not the kept score of 10.
		waitFor(() -> "4".equals(text("winad_userScore_TextView")));
		assertEquals(4, OfferServer.getBalance());
		Offer stored = (Offer) OffersDatabase.querySignIns(wall.get()).get(0);
		assertEquals(1, stored.getSignInCount());
		// signed today: the list's button is off and the download tab is back
		assertEquals(View.VISIBLE, list().getVisibility());
	}

	/** Stores a sign-in of three days for 10 points, as a sign-in offer leaves it. */
	static void keepSignIn(String id, String name) {
		Offer kept = new Offer();
		kept.setId(id);
		kept.setName(name);
		kept.setScore("10");
		kept.setSignInNum(3);
		// The icon URL points at the test server, so loading it reaches a real response.
		kept.setIconUrl(System.getProperty("offers.url") + "icons/" + id + ".png");
		OffersDatabase.insertSignIn(RuntimeEnvironment.getApplication(), kept);
	}

	/** Sets a sign-in's last day to yesterday, so that its button is on today. */
	void signedYesterday() {
		android.database.sqlite.SQLiteDatabase db = OffersDatabase.getInstance(wall.get()).openDatabase();
		db.execSQL("update sign_in_table set lastsignintime=?", new Object[] { AesCipher.getInstance()
				.encrypt("offers_winad.db", "" + (System.currentTimeMillis() - 86400000L)) });
		db.close();
	}

	@Test
	public void aSignInWhoseAppIsGoneLeavesTheList() throws Exception {
		// Opened before the sign-in is kept, so it reaches the list only through the sign-in
		// button.
		open();
		keepSignIn("com.gone", "G");
		signedYesterday();
		tag("offer_signin_btn").performClick();
		ListView signs = (ListView) tag("winad_adListView_sign");
		waitFor(() -> signs.getChildCount() == 1);
		signs.getChildAt(0).findViewWithTag("offer_adDownloadBtn").performClick();
		// The toast is the app name followed by the fixed text.
		assertEquals("G此应用不存在", ShadowToast.getTextOfLatestToast());
		assertEquals(0, signs.getCount());
		assertTrue(OffersDatabase.querySignIns(wall.get()).isEmpty());
	}

	@Test
	public void anOpenOnWifiIsHandedOnAndSignedInOnce() throws Exception {
		// Wifi is connected before the report thread runs.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		Offer offer = new Offer();
		offer.setId("com.s");
		offer.setSignInNum(3);
		List<Object> heard = new ArrayList<Object>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				heard.add(msg.obj);
			}
		};
		Thread report = new AdRequestThread(RuntimeEnvironment.getApplication(), "com.s", "w", "com.s", handler, offer);
		report.start();
		// Joined, then idled, so the handler's message is delivered before the asserts.
		report.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(offer), heard);
		assertEquals(1, OffersDatabase.querySignIns(RuntimeEnvironment.getApplication()).size());
		// Here '#' is left in the message unreplaced.
		assertEquals("恭喜您成功获取#，继续使用有更多奖励", offer.getMessage());
	}

	@Test
	public void theAwardShowsAMessageThatEndsInItsMark() {
		PackageReceiver receiver = new PackageReceiver();
		PackageReceiver.appContext = RuntimeEnvironment.getApplication();
		receiver.pendingOffer = new Offer();
		receiver.pendingOffer.setId("com.a");
		receiver.pendingOffer.setScore("10");
		receiver.pendingOffer.setMessage("恭喜获得#");
		receiver.handler.handleMessage(Message.obtain(receiver.handler, 3));
		// '#' becomes the score and '!' is appended: "恭喜获得#" gives "恭喜获得10!".
		assertEquals("恭喜获得10!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anIconNamedWithoutADotGetsTheDefaultWhileItLoads() {
		ImageView icon = new ImageView(RuntimeEnvironment.getApplication());
		// With no dot in the name, the default drawable is set at once.
		OfferListAdapter.loadIcon(System.getProperty("offers.url") + "icons/com", icon, false,
				RuntimeEnvironment.getApplication());
		assertNotNull(icon.getDrawable());
	}

	@Test
	public void helpShowsServerTextWithLineBreaks() throws Exception {
		OfferServer.setHelpText("每天签到#安装得分");
		Activity help = Robolectric.buildActivity(FeedBackInfo.class).setup().get();
		TextView content = (TextView) help.getWindow().getDecorView().findViewWithTag("content_list");
		// Each '#' in the server text becomes a line break.
		waitFor(() -> "每天签到\n安装得分".equals(content.getText().toString()));
	}
}
