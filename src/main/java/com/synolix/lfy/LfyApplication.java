/*
 * Application subclass that, in onCreate, publishes itself through static fields, initializes the
 * chat SDK helper, opens five private SharedPreferences files and sets up Volley. Login name and
 * password are read and written through hxSDKHelper, while the user id, token, two list positions
 * and the sex, speed and auto play settings live in the preference files. Every preference-backed
 * accessor depends on onCreate having run, because the SharedPreferences fields, including the
 * static mSharedPreferences and mEditor, are assigned only there. getHelper lazily creates one
 * DatabaseHelper shared by the whole process.
 */
package com.synolix.lfy;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.synolix.lfy.db.DatabaseHelper;
import com.synolix.lfy.net.VolleyUtil;

public class LfyApplication extends Application {

	/**
	 * Both this field and instance are set in onCreate and stay null until it runs.
	 */
	public static Context applicationContext;
	public static LfyApplication instance;
	// login user name
	public final String PREF_USERNAME = "username";

	/**
	 * 当前用户nickname
	 */
	public static String currentUserNick = "";
	/**
	 * Created when the class loads; onCreate calls onInit on it with the application context
	 * before opening any preferences.
	 */
	public static DemoHXSDKHelper hxSDKHelper = new DemoHXSDKHelper();
	SharedPreferences sharedPreferencesChatTranslationKinds;
	SharedPreferences sharedPreferencesInterPreferences;
	SharedPreferences sharedPreferences;
	SharedPreferences sharedPreferencesToken;

	@Override
	public void onCreate() {
		super.onCreate();
		applicationContext = this;
		instance = this;

		hxSDKHelper.onInit(applicationContext);
		// The userData file holds the username and userid written by writeDataToSharedPreference,
		// and getUserId reads userid from it.
		sharedPreferences = getSharedPreferences("userData",
				Context.MODE_PRIVATE);
		sharedPreferencesToken = getSharedPreferences("token",
				Context.MODE_PRIVATE);
		sharedPreferencesChatTranslationKinds = getSharedPreferences(
				"ChatTranslationKinds", Context.MODE_PRIVATE);
		sharedPreferencesInterPreferences = getSharedPreferences(
				"InterPreferences", Context.MODE_PRIVATE);
		mSharedPreferences = getSharedPreferences(PREFERENCE_NAME,
				Context.MODE_PRIVATE);
		// This one static editor is shared by the three setting setters below, and each of them
		// commits right after its own put.
		mEditor = mSharedPreferences.edit();
		// 配置Volley
		VolleyUtil.init(this);
	}

	// 本地db

	public static final String PREFERENCE_NAME = "lfy";
	public static DatabaseHelper dbinstance;

	/**
	 * The first call builds the helper with the context it is given, and every later call returns
	 * that same instance and ignores its context argument.
	 */
	public static synchronized DatabaseHelper getHelper(Context context) {

		if (dbinstance == null) {

			synchronized (DatabaseHelper.class) {

				if (dbinstance == null)
					dbinstance = new DatabaseHelper(context);

			}
		}
		return dbinstance;
	}

	public static LfyApplication getInstance() {
		return instance;
	}

	/**
	 * 获取当前登陆用户名
	 */
	public String getUserName() {
		return hxSDKHelper.getHXId();
	}

	/**
	 * 获取密码
	 */
	public String getPassword() {
		return hxSDKHelper.getPassword();
	}

	/**
	 * 设置用户名
	 * 
	 * @param username
	 */
	public void setUserName(String username) {
		hxSDKHelper.setHXId(username);
	}

	/**
	 * 设置密码
	 * 
	 * @param pwd
	 */
	public void setPassword(String pwd) {
		hxSDKHelper.setPassword(pwd);
	}

	public void setUserId(int userid) {

	}

	public int getUserId() {
		// Yields -1 when no userid has been stored yet.
		return sharedPreferences.getInt("userid", -1);
	}

	/**
	 * 退出登录
	 */
	public void logout(boolean isGCM, final EMCallBack emCallBack) {
		hxSDKHelper.logout(isGCM, emCallBack);
	}

	/**
	 * commit writes synchronously, so the values are on disk when this returns.
	 */
	public void writeDataToSharedPreference(String username, String pwd,
			int userid) {
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString("username", username);
		// 密码不以明文保存：没有读取它的地方，并清除旧的存值
		editor.remove("pwd");
		editor.putInt("userid", userid);
		editor.commit();
	}

	public void writeTokenToSharedPreference(String token) {
		SharedPreferences.Editor editor = sharedPreferencesToken.edit();
		editor.putString("token", token);
		editor.commit();
	}

	public void writeChatTranslationKindsPreference(int position) {
		SharedPreferences.Editor editor = sharedPreferencesChatTranslationKinds
				.edit();
		// Uses the same key "position" as writeInterPreferencesPreference, but in a different
		// file, so the two values stay separate.
		editor.putInt("position", position);
		editor.commit();
	}

	public int getposition() {
		return sharedPreferencesChatTranslationKinds.getInt("position", 0);
	}

	public void writeInterPreferencesPreference(int position) {
		SharedPreferences.Editor editor = sharedPreferencesInterPreferences
				.edit();
		editor.putInt("position", position);
		editor.commit();
	}

	public int getInterPreferencesposition() {
		return sharedPreferencesInterPreferences.getInt("position", 0);
	}

	public String getToken() {
		// Yields an empty string when no token has been written.
		return sharedPreferencesToken.getString("token", "");
	}

	private static SharedPreferences mSharedPreferences;
	private static SharedPreferences.Editor mEditor;
	// 选择的性别
	private static String SettingSexChoose = "Setting_Sex_Choose";

	public void setSettingSexChoose(String sex) {
		mEditor.putString(SettingSexChoose, sex);
		mEditor.commit();
	}

	public String getSettingSexChoose() {
		// Defaults to "f" when unset.
		return mSharedPreferences.getString(SettingSexChoose, "f");
	}

	// 选择的语速
	private static String SettingSpeedChoose = "Setting_Speed_Choose";

	public void setSettingSpeedChoose(float speed) {
		mEditor.putFloat(SettingSpeedChoose, speed);
		mEditor.commit();
	}

	public float getSettingSpeedChoose() {
		// Defaults to a speed of 1 when unset.
		return mSharedPreferences.getFloat(SettingSpeedChoose, 1);
	}

	// 自动播放
	private static String AUTOPLAYER = "auto_player";

	public void setSettingAutoPlayer(boolean autoPlayer) {
		mEditor.putBoolean(AUTOPLAYER, autoPlayer);
		mEditor.commit();
	}

	public boolean getSettingAutoPlayer() {
		// Auto play defaults to true when unset.
		return mSharedPreferences.getBoolean(AUTOPLAYER, true);
	}
}
