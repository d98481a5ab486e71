package com.up.offers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** Preferences, network state, installed packages and files shared by the offer wall. */
public class CommonUtil {

	static String getPreference(Context context, String file, String key) {
		SharedPreferences prefs = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	static void savePreference(Context context, String file, String key, String value) {
		context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value)
				.commit();
	}

	private static NetworkInfo getNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}

	static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected();
	}

	static boolean isWifi(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	static boolean isMobile(Context context) {
		NetworkInfo info = getNetworkInfo(context);
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_MOBILE;
	}

	static boolean hasSdCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** Icon cache and task files live in winads/cache on external storage. */
	static File getCacheFile(String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory(), "winads/cache");
		dir.mkdirs();
		return new File(dir, fileName);
	}

	/** Writes the task record of a downloaded package next to the icon cache. */
	static void saveTaskInfo(String packageName, String taskInfo, boolean append) {
		try {
			FileOutputStream out = new FileOutputStream(getCacheFile(packageName + ".task"), append);
			out.write(taskInfo.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			logError("task record not saved: " + e);
		}
	}

	static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
	}

	static String getTimeString() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
	}

	static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		return id == null ? "" : id;
	}

	static String getAppKey(Context context) {
		return context.getPackageName();
	}

	/** The dialog style is the flag the offer list answer carries ("ff"). */
	static String getDialogStyle(Context context) {
		return getPreference(context, "sharePrefs", "flagValue");
	}

	/** Package names of the installed applications (not system ones). */
	static ArrayList<String> getInstalledPackageNames(Context context) {
		ArrayList<String> names = new ArrayList<String>();
		List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
		for (PackageInfo info : packages) {
			if (info.applicationInfo == null
					|| (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
				names.add(info.packageName);
			}
		}
		return names;
	}

	/** The installed package names joined by commas. */
	static String getInstalledPackages(Context context) {
		StringBuilder sb = new StringBuilder();
		for (String name : getInstalledPackageNames(context)) {
			sb.append(name).append(',');
		}
		return sb.toString();
	}

	/** Emulators use the server's test endpoint. */
	static boolean isTestDevice(Context context) {
		return "sdk".equals(Build.PRODUCT) || "google_sdk".equals(Build.PRODUCT);
	}

	/** Test mode is the application meta-data WINAD_TEST_MODE. */
	static boolean isTestMode(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			return info.metaData != null && info.metaData.getBoolean("WINAD_TEST_MODE", false);
		} catch (Exception e) {
			return false;
		}
	}

	static boolean isLocationDisabled(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return lm == null || lm.getProviders(true).isEmpty();
	}

	static void logError(String message) {
		Log.e("winad", message);
	}

	static void showAlert(Context context, String title, String message, boolean cancelable) {
		new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setCancelable(cancelable).setPositiveButton("确定", new OkDialogListener()).show();
	}
}
