/*
 * Reads device and app facts from the Android framework: display size in pixels, the package
 * version name, the ANDROID_ID setting, and the build model and release strings. Nothing is
 * cached; each call queries the system again.
 */
package com.synolix.lfy.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

/**
 * 设备与应用信息（获取 token、反馈和版本检查时上报）
 */
public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		// DisplayMetrics follows the current configuration, so width and height swap when the
		// screen rotates.
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * 应用的 versionName，如 "1.0"
	 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 设备标识：普通应用已读不到 IMEI，用系统的 ANDROID_ID 代替
	 */
	public static String getIMEI(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 手机型号 */
	public static String getMobileModelInfo() {
		return Build.MODEL;
	}

	/** 系统版本号 */
	public static String getMobileRELEASEInfo() {
		return Build.VERSION.RELEASE;
	}
}
