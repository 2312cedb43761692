/*
 * Implements the four message-alert switches as booleans in the model's preferences file. Each
 * getter defaults to true, so an unset switch reads as on.
 */
package com.synolix.lfy;

import android.content.Context;

import com.easemob.applib.model.HXSDKModel;

/**
 * 本应用的消息提醒设置（通知、声音、振动、扬声器），默认全部打开
 */
public class DemoHXSDKModel extends HXSDKModel {

	private static final String NOTIFICATION = "setting_msg_notification";
	private static final String SOUND = "setting_msg_sound";
	private static final String VIBRATE = "setting_msg_vibrate";
	private static final String SPEAKER = "setting_msg_speaker";

	public DemoHXSDKModel(Context context) {
		super(context);
	}

	private void put(String key, boolean on) {
		// commit writes before returning; these keys share the file with the account name and
		// password and do not clash with them.
		prefs.edit().putBoolean(key, on).commit();
	}

	@Override
	public boolean getSettingMsgNotification() {
		// HXNotifier checks this switch first; false suppresses vibration and sound regardless of
		// the other two.
		return prefs.getBoolean(NOTIFICATION, true);
	}

	@Override
	public void setSettingMsgNotification(boolean on) {
		put(NOTIFICATION, on);
	}

	@Override
	public boolean getSettingMsgSound() {
		return prefs.getBoolean(SOUND, true);
	}

	@Override
	public void setSettingMsgSound(boolean on) {
		put(SOUND, on);
	}

	@Override
	public boolean getSettingMsgVibrate() {
		return prefs.getBoolean(VIBRATE, true);
	}

	@Override
	public void setSettingMsgVibrate(boolean on) {
		put(VIBRATE, on);
	}

	@Override
	public boolean getSettingMsgSpeaker() {
		return prefs.getBoolean(SPEAKER, true);
	}

	@Override
	public void setSettingMsgSpeaker(boolean on) {
		put(SPEAKER, on);
	}
}
