/*
 * Gives the new-message alert, reading its switches from the model of the HXSDKHelper instance, so
 * HXSDKHelper.onInit must have run before the first call.
 */
package com.easemob.applib.model;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

import com.easemob.applib.controller.HXSDKHelper;

/**
 * 新消息提醒：按设置振动和播放系统提示音
 */
public class HXNotifier {

	private final Context context;

	public HXNotifier(Context context) {
		this.context = context;
	}

	/** message 是引起提醒的消息，邀请等通知为 null */
	public void viberateAndPlayTone(Object message) {
		HXSDKModel model = HXSDKHelper.getInstance().getModel();
		// With notification off, neither vibration nor sound happens, whatever the other two
		// switches say.
		if (!model.getSettingMsgNotification()) {
			return;
		}
		// Pattern {0,180,80,120} means start at once, vibrate 180 ms, pause 80 ms, vibrate 120 ms;
		// -1 plays it once without repeating.
		if (model.getSettingMsgVibrate()) {
			((Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(new long[] { 0, 180, 80, 120 }, -1);
		}
		if (model.getSettingMsgSound()) {
			Ringtone tone = RingtoneManager.getRingtone(context,
					RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// getRingtone can return null, for example when no default notification sound is set.
			if (tone != null) {
				tone.play();
			}
		}
	}
}
