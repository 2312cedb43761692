/*
 * Stores the account name and password in a private preferences file and leaves the message-alert
 * switches to subclasses, which write them into the same file through the protected prefs.
 */
package com.easemob.applib.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 环信帐号（用户名、密码）的持久保存，以及应用实现的消息提醒设置
 */
public abstract class HXSDKModel {

	private static final String HX_ID = "hx_id";
	private static final String PASSWORD = "hx_password";

	protected final SharedPreferences prefs;

	protected HXSDKModel(Context context) {
		prefs = context.getSharedPreferences("hx_model", Context.MODE_PRIVATE);
	}

	public void saveHXId(String hxId) {
		// commit writes before returning; putting null removes the key, so the getter then returns
		// null.
		prefs.edit().putString(HX_ID, hxId).commit();
	}

	public String getHXId() {
		// Null when never saved or after removal; HXSDKHelper.isLogined depends on this.
		return prefs.getString(HX_ID, null);
	}

	public void savePassword(String pwd) {
		prefs.edit().putString(PASSWORD, pwd).commit();
	}

	public String getPwd() {
		return prefs.getString(PASSWORD, null);
	}

	public abstract boolean getSettingMsgNotification();

	public abstract void setSettingMsgNotification(boolean on);

	public abstract boolean getSettingMsgSound();

	public abstract void setSettingMsgSound(boolean on);

	public abstract boolean getSettingMsgVibrate();

	public abstract void setSettingMsgVibrate(boolean on);

	public abstract boolean getSettingMsgSpeaker();

	public abstract void setSettingMsgSpeaker(boolean on);
}
