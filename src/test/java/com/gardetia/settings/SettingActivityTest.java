package com.gardetia.settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.gardetia.Common.AppHelper;
import com.gardetia.Common.BitmapUtil;
import com.gardetia.Common.DanceData;
import com.gardetia.Common.PointsManager;
import com.gardetia.R;
import com.gardetia.stubs.StubGL;
import com.gardetia.wallpaper.WallpaperService;
import com.gardetia.wallpaper.WorldDialogActivity;
import com.up.offers.AdManager;
import com.up.offers.OfferServer;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL10;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	ActivityController<SettingActivity> c;
	SettingActivity a;
	GL10 gl = (GL10) ((EGL10) EGLContext.getEGL()).eglCreateContext(null, null, null, null).getGL();

	@Before
	public void launch() throws Exception {
		// The singleton is cleared so each test's PointsManager starts against the freshly started
		// offer server.
		OfferServer.start();
		PointsManager.instance = null;
		c = Robolectric.buildActivity(SettingActivity.class).setup();
		a = c.get();
	}

	@After
	public void close() {
		// exitAndBackKeyFinishAndCleanUp destroys the activity itself.
		if (!a.isDestroyed()) c.destroy();
	}

	static void until(BooleanSupplier ok) throws Exception {
		// Up to 500 rounds of idling and a 10 ms sleep, about 5 s, because menu and GL threads
		// post to the main looper. The final assert fails a timeout.
		for (int i = 0; i < 500 && !ok.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(ok.getAsBoolean());
	}

	static boolean touch(View v, int action, float x, float y) {
		return v.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	MenuView menu() throws Exception {
		MenuView m = (MenuView) a.baseView;
		// slideState 0 means the slide-in has finished and items sit at their resting places.
		until(() -> m.slideState == 0);
		return m;
	}

	// Top of menu row 0 effect, 1 wallpaper, 2 about, 3 exit.
	static float top(MenuView m, int row) {
		// Rows are spaced in design units and scaled to the view.
		return (m.designTop + row * m.designRowHeight) * BitmapUtil.scaleY;
	}

	static List<Thread> menuThreads() {
		return Thread.getAllStackTraces().keySet().stream()
				.filter(t -> t.getName().equals("menuview thread")).collect(Collectors.toList());
	}

	void pick(int row) throws Exception {
		MenuView m = menu();
		// Threads are taken before the tap, so the wait covers the sliding menu and not one a new
		// menu starts.
		List<Thread> sliding = menuThreads();
		// 10 units inside the row and item. The item's exact left edge is not a hit.
		float y = top(m, row) + 10;
		touch(a.surfaceView, MotionEvent.ACTION_DOWN, m.effectX + 10, y);
		touch(a.surfaceView, MotionEvent.ACTION_UP, m.effectX + 10, y);
		// The menu's thread sends the item's message after clearing running, just before it ends.
		until(() -> sliding.stream().noneMatch(Thread::isAlive));
		shadowOf(Looper.getMainLooper()).idle();
	}

	Bitmap draw() {
		Bitmap b = Bitmap.createBitmap(BitmapUtil.viewWidth, BitmapUtil.viewHeight, Bitmap.Config.ARGB_8888);
		a.surfaceView.onDraw(new Canvas(b));
		return b;
	}

	// The stage chooser after the host's GL calls; taps go to a tab's centre in 720x1280 design units.
	StageSurfaceView stage() throws Exception {
		pick(0);
		StageSurfaceView v = a.stageView;
		assertEquals(ViewState.EFFECT_VIEW, a.viewState);
		// The test plays the host: creation, a 720x1280 size, one frame.
		v.onSurfaceCreated(gl, null);
		v.onSurfaceChanged(gl, BitmapUtil.viewWidth, BitmapUtil.viewHeight);
		v.onDrawFrame(gl);
		return v;
	}

	void tab(StageSurfaceView v, int x, int y) {
		touch(v, MotionEvent.ACTION_DOWN, x * BitmapUtil.scaleX, y * BitmapUtil.scaleY);
		touch(v, MotionEvent.ACTION_UP, x * BitmapUtil.scaleX, y * BitmapUtil.scaleY);
	}

	// Waits until the GL thread has run what was queued so far.
	static void gl(StageSurfaceView v) throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		v.queueEvent(done::countDown);
		// The runnable runs after everything queued before it on the GL thread.
		assertTrue(done.await(20, TimeUnit.SECONDS));
	}

	void step(StageSurfaceView v, int right, int expect) throws Exception {
		// Tabs sit at y 1128: x 590 steps right, x 128 steps left.
		tab(v, right == 1 ? 590 : 128, 1128);
		gl(v);
		assertEquals(expect, v.renderer.stageIndex);
		v.onDrawFrame(gl);
	}

	static void danceFiles(int n) throws Exception {
		// Each test copies the bundled dance into external storage as d0.dac, d1.dac, and so on.
		File dir = new File(Environment.getExternalStorageDirectory(), "dance_data");
		dir.mkdirs();
		for (int i = 0; i < n; i++) {
			try (InputStream in = org.robolectric.RuntimeEnvironment.getApplication().getResources()
					.openRawResource(R.raw.default_dance)) {
				Files.copy(in, new File(dir, "d" + i + ".dac").toPath());
			}
		}
	}

	@Test
	public void menuSlidesInShowsPressAndSendsEffect() throws Exception {
		MenuView m = menu();
		int x = (int) m.effectX + 5, y = (int) top(m, 0) + 5;
		int plain = draw().getPixel(x, y);
		touch(a.surfaceView, MotionEvent.ACTION_DOWN, x + 5, y + 5);
		assertNotEquals(plain, draw().getPixel(x, y));
		touch(a.surfaceView, MotionEvent.ACTION_UP, x + 5, y + 5);
		until(() -> a.stageView != null);
		assertEquals(ViewState.EFFECT_VIEW, a.viewState);
	}

	@Test
	public void menuHitsInsideItemsOnlyAndSlidesToTheCentre() throws Exception {
		MenuView m = menu();
		assertEquals((BitmapUtil.viewWidth - m.effectBitmap.getWidth()) / 2f, m.effectX, 0);
		assertEquals(m.effectX, m.wallpaperX, 0);
		// A touch exactly at effectX falls outside the item.
		touch(a.surfaceView, MotionEvent.ACTION_DOWN, m.effectX, top(m, 0) + 5);
		assertFalse(m.effectPressed);
		touch(a.surfaceView, MotionEvent.ACTION_DOWN, m.effectX + 5, top(m, 0) + 5);
		// Releasing outside the item clears the press and sends no message.
		touch(a.surfaceView, MotionEvent.ACTION_UP, 1, 1);
		assertFalse(m.effectPressed);
		assertEquals(0, m.slideState);
		assertEquals(0, m.pendingMessage);
	}

	@Test
	public void effectChoosesStagesAndBackRestoresSaved() throws Exception {
		StageSurfaceView v = stage();
		assertTrue(StubGL.count("glDrawElements") > 0);
		step(v, 1, 1);
		step(v, -1, 0);
		step(v, -1, 2);
		Object before = v.renderer;
		// This tab leaves the chooser and a new renderer comes back at the saved stage 0.
		tab(v, 590, 128);
		until(() -> v.renderer != before && v.renderer.stageIndex == 0);
	}

	@Test
	public void swipeTurnsToNextDancerAndEnds() throws Exception {
		danceFiles(2);
		StageSurfaceView v = stage();
		// A 60-unit swipe to the left turns to the next dancer.
		touch(v, MotionEvent.ACTION_DOWN, 160, 150);
		touch(v, MotionEvent.ACTION_MOVE, 100, 150);
		touch(v, MotionEvent.ACTION_UP, 100, 150);
		// The turn takes several frames. The bound of 20 keeps a broken turn from looping forever.
		for (int i = 0; i < 20 && v.renderer.centerIndex == 0; i++) v.onDrawFrame(gl);
		assertEquals(1, v.renderer.centerIndex);
		v.onDrawFrame(gl);
		step(v, 1, 1);
	}

	@Test
	public void swipeWithoutSecondDancerEndsAtOnce() throws Exception {
		StageSurfaceView v = stage();
		// With only the bundled dance, this tap turns nothing and the chooser still takes the next
		// step at once.
		tab(v, 700, 400);
		v.onDrawFrame(gl);
		step(v, 1, 1);
	}

	@Test
	public void recordWithoutPointsKeepsStageAndOpensDialog() throws Exception {
		danceFiles(2);
		StageSurfaceView v = stage();
		tab(v, 700, 400);
		for (int i = 0; i < 20 && v.renderer.centerIndex == 0; i++) v.onDrawFrame(gl);
		step(v, 1, 1);
		// Recording with no points saves dance 1 but keeps stage 0, and opens the purchase dialog.
		tab(v, 128, 128);
		gl(v);
		until(() -> a.viewState == ViewState.MENU_VIEW);
		assertEquals(1, DanceData.getDanceIndex(a));
		assertEquals(0, DanceData.getStageIndex(a));
		Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
		assertEquals(WorldDialogActivity.class.getName(), i.getComponent().getClassName());
	}

	@Test
	public void recordBuysAStageWithTheServersPoints() throws Exception {
		OfferServer.setBalance(30);
		PointsManager.getInstance(a);
		until(() -> AdManager.getPoints(a) == 30);
		StageSurfaceView v = stage();
		step(v, 1, 1);
		tab(v, 128, 128);
		gl(v);
		// Buying stage 1 spends the 30 points and sets its bit, 2, in the fee index.
		until(() -> DanceData.getStageIndex(a) == 1 && OfferServer.getBalance() == 0);
		assertTrue((DanceData.getFeeIndex(a) & 2) != 0);
	}

	@Test
	public void wallpaperThenAboutOpenTheirScreensAndReleaseTheMenusLeft() throws Exception {
		MenuView first = menu();
		pick(1);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, i.getAction());
		assertEquals(new ComponentName(a, WallpaperService.class),
				i.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
		MenuView second = menu();
		pick(2);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		String text = shadowOf(d).getMessage().toString();
		assertTrue(text.contains(AppHelper.appName) && text.contains(AppHelper.versionName)
				&& text.contains(AppHelper.copyrightYear));
		assertEquals(AppHelper.appName, a.getString(R.string.app_name));
		d.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
		// Menus replaced by the wallpaper and about screens have released their bitmaps.
		assertTrue(first.background.isRecycled() && second.exitPressBitmap.isRecycled());
		// Only the current menu's thread is left running.
		until(() -> menuThreads().size() == 1);
		assertTrue(((MenuView) a.baseView).running);
	}

	@Test
	public void backOnTheChooserShowsTheMenuWithoutRecording() throws Exception {
		StageSurfaceView v = stage();
		step(v, 1, 1);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ViewState.MENU_VIEW, a.viewState);
		assertTrue(a.baseView instanceof MenuView);
		assertFalse(a.isFinishing());
		assertNull(shadowOf(a.getApplication()).getNextStartedActivity());
	}

	@Test
	public void exitAndBackKeyFinishAndCleanUp() throws Exception {
		pick(3);
		assertTrue(a.isFinishing());
		c.destroy();
		c = Robolectric.buildActivity(SettingActivity.class).setup();
		a = c.get();
		MenuView m = (MenuView) a.baseView;
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		c.destroy();
		assertFalse(a.surfaceView.running);
		// Destroying releases the menu and stops both the surface and the menu thread.
		assertNull(a.baseView);
		assertFalse(m.running);
	}
}
