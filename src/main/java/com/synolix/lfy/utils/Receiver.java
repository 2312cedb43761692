/*
 * Broadcast receiver whose onReceive does nothing with any intent it receives.
 */
package com.synolix.lfy.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Receiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
