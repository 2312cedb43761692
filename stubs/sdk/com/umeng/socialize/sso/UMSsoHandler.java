// Stand-in for the Umeng social SDK (com.umeng.socialize, share and sign-in): no platform is reached;
// a platform's sign-in handler, kept in the config under its request code once added.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {
	protected SHARE_MEDIA mPlatform;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		mPlatform = platform;
	}

	public int getRequestCode() {
		return 5650 + mPlatform.ordinal();
	}

	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/** The stand-in opens no platform app, so no sign-in result ever waits here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
