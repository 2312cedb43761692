// Stand-in for the Easemob chat SDK (com.easemob): its entry point. init restores the last login of the
// device; contact events reach the listener only after the app says it is ready (setAppInited).
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat instance = new EMChat();

	volatile boolean appInited;

	public static EMChat getInstance() {
		return instance;
	}

	public void init(Context context) {
		EMChatManager.getInstance().restoreLogin(context.getApplicationContext());
	}

	public void setAppInited() {
		appInited = true;
	}
}
