/*
 * Keeps the current user's profile, the guide-page flags and the download result in a private
 * preferences file, through a single instance. init replaces that instance and getInstance returns
 * it, so getInstance gives null until init runs; HXSDKHelper.onInit makes that call. Each setter
 * writes with commit, so a getter called right after sees the new value. Every string getter
 * except getDownloadServiceSuccess defaults to null.
 */
package com.easemob.applib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 当前用户资料、功能引导开关和产品介绍图片下载结果的持久保存
 */
public class HXPreferenceUtils {

	private static final String NICK = "current_user_nick";
	private static final String AVATAR = "current_user_avatar";
	private static final String BACKGROUND = "current_user_background";
	private static final String SEX = "current_user_sex";
	private static final String SIGNATURE = "current_user_signature";
	private static final String MOBILE = "current_user_mobile";
	private static final String THREE_LOGIN = "current_user_three_login";
	private static final String GUIDE_ONE = "current_user_one";
	private static final String GUIDE_TWO = "current_user_two";
	private static final String GUIDE_THREE = "current_user_three";
	private static final String DOWNLOAD_SUCCESS = "download_service_success";
	private static final String DOWNLOAD_PATH = "download_service_path";

	/**
	 * Replaced on each init call; every instance reads the same file, so values already written
	 * remain.
	 */
	private static HXPreferenceUtils instance;
	private final SharedPreferences prefs;

	private HXPreferenceUtils(Context context) {
		prefs = context.getSharedPreferences("hx_preferences", Context.MODE_PRIVATE);
	}

	public static synchronized void init(Context context) {
		instance = new HXPreferenceUtils(context);
	}

	public static synchronized HXPreferenceUtils getInstance() {
		return instance;
	}

	// null 删除该项
	private void put(String key, String value) {
		// commit blocks until the value is written.
		prefs.edit().putString(key, value).commit();
	}

	public void setCurrentUserNick(String nick) {
		put(NICK, nick);
	}

	public String getCurrentUserNick() {
		return prefs.getString(NICK, null);
	}

	public void setCurrentUserAvatar(String avatar) {
		put(AVATAR, avatar);
	}

	public String getCurrentUserAvatar() {
		return prefs.getString(AVATAR, null);
	}

	public void setCurrentUserBackground(String background) {
		put(BACKGROUND, background);
	}

	public String getCurrentUserBackground() {
		return prefs.getString(BACKGROUND, null);
	}

	public void setCurrentUserSex(String sex) {
		put(SEX, sex);
	}

	public String getCurrentUserSex() {
		return prefs.getString(SEX, null);
	}

	public void setCurrentUserSignature(String signature) {
		put(SIGNATURE, signature);
	}

	public String getCurrentUserSignature() {
		return prefs.getString(SIGNATURE, null);
	}

	public void setCurrentUserMobile(String mobile) {
		put(MOBILE, mobile);
	}

	public String getCurrentUserMobile() {
		return prefs.getString(MOBILE, null);
	}

	/** 登录类型：0普通用户，1微信，2微博，3QQ */
	public void setCurrentUserThreeLogin(int type) {
		prefs.edit().putInt(THREE_LOGIN, type).commit();
	}

	public int getCurrentUserThreeLogin() {
		// 0 when never set or after removeCurrentUserInfo.
		return prefs.getInt(THREE_LOGIN, 0);
	}

	/** 退出登录时清除当前用户资料 */
	public void removeCurrentUserInfo() {
		// The guide flags and the download keys are not removed, so they outlast logout.
		prefs.edit().remove(NICK).remove(AVATAR).remove(BACKGROUND).remove(SEX).remove(SIGNATURE).remove(MOBILE)
				.remove(THREE_LOGIN).commit();
	}

	// 功能引导页：null 表示尚未显示
	public void setCurrentUserONE(String shown) {
		put(GUIDE_ONE, shown);
	}

	public void setCurrentUserTwo(String shown) {
		put(GUIDE_TWO, shown);
	}

	public void setCurrentUserThree(String shown) {
		put(GUIDE_THREE, shown);
	}

	public String getCurrentUserThree() {
		return prefs.getString(GUIDE_THREE, null);
	}

	/** 已下载的产品介绍图片名；尚未下载过时为空串，与任何图片名都不同 */
	public void setDownloadServiceSuccess(String filename) {
		put(DOWNLOAD_SUCCESS, filename);
	}

	public String getDownloadServiceSuccess() {
		// A stored null removes the key, so this falls back to its default and returns a non-null
		// value whenever the key is absent.
		return prefs.getString(DOWNLOAD_SUCCESS, "");
	}

	/** 已下载的产品介绍图片的本地路径 */
	public void setDownloadServicePath(String path) {
		put(DOWNLOAD_PATH, path);
	}

	public String getDownloadServicePath() {
		return prefs.getString(DOWNLOAD_PATH, null);
	}
}
