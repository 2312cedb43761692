/*
 * Unrelated static helpers for connectivity, hashing, input checks, the window and the soft
 * keyboard. The only state is the last accepted click time, shared by every caller in the process,
 * so a click on one screen can suppress a click on another within 800 ms.
 */
package com.synolix.lfy.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {
	private static long lastClickTime;

	/**
	 * 当前是否有可用的网络连接
	 */
	public static boolean isNetWorkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 字符串的 MD5（UTF-8 编码，32 位小写十六进制）
	 */
	public static String MD5(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff maps negative bytes into 0-255, so %02x always yields two
				// digits: byte -1 becomes "ff" and byte 10 becomes "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 中国大陆手机号：11 位数字，1 开头，第二位 3-9
	 */
	public static boolean isMobileNum(String mobile) {
		// matches tests the whole string, so "13800138000" passes, while the same number with a
		// "+86" prefix or with spaces fails.
		return mobile.matches("1[3-9]\\d{9}");
	}

	/**
	 * 设置窗口背景透明度（弹出窗口时变暗，1f 恢复）
	 */
	public static void backgroundAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	/**
	 * 软键盘是否处于打开状态
	 */
	public static boolean getKeyboardIsOpen(Context context) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive();
	}

	public static void hideKeyboard(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * 距上一次被接受的点击不足 800 毫秒时为快速连击（该次点击被忽略）
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		// Zero means no click has been accepted yet, so the first click passes. A rejected click
		// does not move lastClickTime, so clicks at 0, 500 and 900 ms pass, fail and pass.
		if (lastClickTime != 0 && time - lastClickTime < 800) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
