package com.gardetia.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;

import com.gardetia.Common.AppHelper;
import com.gardetia.Common.BitmapUtil;
import com.gardetia.Common.DanceData;
import com.gardetia.Common.DanceRenderer2;
import com.gardetia.Common.PointsManager;
import com.gardetia.R;
import com.gardetia.wallpaper.WallpaperService;

/**
 * The launcher: the canvas menu on SettingSurfaceView and the stage chooser on StageSurfaceView,
 * switched by SettingHandler codes.
 */
public class SettingActivity extends Activity {

	public SettingHandler handler;
	public SettingSurfaceView surfaceView;
	public BaseView baseView;
	public StageSurfaceView stageView;
	ViewState viewState = ViewState.WELCOME_VIEW;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// MenuView and UiLayout scale the 720x1280 design to this display.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		BitmapUtil.viewWidth = dm.widthPixels;
		BitmapUtil.viewHeight = dm.heightPixels;
		BitmapUtil.scaleX = dm.widthPixels / 720.0f;
		BitmapUtil.scaleY = dm.heightPixels / 1280.0f;

		handler = new SettingHandler(this);
		surfaceView = new SettingSurfaceView(this);
		showMenu();
	}

	public void showMenu() {
		viewState = ViewState.MENU_VIEW;
		if (stageView != null) {
			stageView.release();
			stageView = null;
		}
		BaseView replaced = baseView;
		MenuView menuView = new MenuView(this);
		baseView = menuView;
		// The render loop draws under this lock, so the menu this one replaces is no longer drawn
		// when it stops its thread and frees its bitmaps.
		synchronized (surfaceView.getHolder()) {
			surfaceView.currentView = menuView;
			if (replaced != null) {
				replaced.destroy();
			}
		}
		setContentView(surfaceView);
		menuView.startAnimation();
		if (!surfaceView.running) {
			surfaceView.start();
		}
	}

	public void showEffect() {
		viewState = ViewState.EFFECT_VIEW;
		new CleanupTask(this).run();
		stageView = new StageSurfaceView(this);
		setContentView(stageView);
	}

	public void showWallpaper() {
		viewState = ViewState.WS_VIEW;
		Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
		intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
				new ComponentName(this, WallpaperService.class));
		startActivity(intent);
		showMenu();
	}

	public void showAbout() {
		viewState = ViewState.GUANYU_VIEW;
		new AlertDialog.Builder(this)
				.setTitle(R.string.about)
				.setMessage(getString(R.string.about_text, AppHelper.appName,
						AppHelper.versionName, AppHelper.copyrightYear))
				.setPositiveButton(android.R.string.ok, null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						handler.sendEmptyMessage(1);
					}
				})
				.show();
	}

	/**
	 * Saves the chooser's dancer and stage. A stage whose bit is not set in the fee mask is
	 * bought first; short of points the dialog opens and the saved stage stays.
	 */
	public void showRecord() {
		viewState = ViewState.RECORD_VIEW;
		if (stageView != null && stageView.renderer != null) {
			DanceRenderer2 renderer = stageView.renderer;
			DanceData.setDanceIndex(this, renderer.centerIndex);
			if ((DanceData.getFeeIndex(this) & 1 << renderer.stageIndex) != 0) {
				DanceData.setStageIndex(this, renderer.stageIndex);
			} else {
				PointsManager.getInstance(this).purchaseItem(renderer.stageIndex, stageView, 30);
			}
		}
		showMenu();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back on the chooser returns to the menu without recording the choice.
			if (viewState == ViewState.EFFECT_VIEW) {
				handler.sendEmptyMessage(1);
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		new CleanupTask(this).run();
		if (stageView != null) {
			stageView.release();
			stageView = null;
		}
		super.onDestroy();
	}
}
