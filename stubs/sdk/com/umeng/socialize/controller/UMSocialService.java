// Stand-in for the Umeng social SDK (com.umeng.socialize, share and sign-in): no platform is reached;
// sign-in, user info and share answer from the accounts set through UMServiceFactory.setTestAccount,
// on the main thread after the call returns, like the SDK.
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.Map;

public class UMSocialService {
	private static final int STATUS_OK = 200;
	private static final int STATUS_NO_AUTHORIZATION = -101;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	/** Content for a platform's shares; the stand-in sends it nowhere. */
	public void setShareMedia(BaseShareContent content) {
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform, final SocializeListeners.UMAuthListener listener) {
		final Map<String, Object> account = UMServiceFactory.getTestAccount(platform);
		listener.onStart(platform);
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (account == null) {
					listener.onCancel(platform);
				} else {
					Bundle value = new Bundle();
					value.putString("uid", String.valueOf(account.get("openid")));
					listener.onComplete(value, platform);
				}
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform, final SocializeListeners.UMDataListener listener) {
		final Map<String, Object> account = UMServiceFactory.getTestAccount(platform);
		listener.onStart();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(account == null ? STATUS_NO_AUTHORIZATION : STATUS_OK, account);
			}
		});
	}

	/** Succeeds only on a platform whose account is signed in. */
	public void postShare(Context context, final SHARE_MEDIA platform, final SocializeListeners.SnsPostListener listener) {
		final boolean ok = UMServiceFactory.getTestAccount(platform) != null;
		listener.onStart();
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, ok ? STATUS_OK : STATUS_NO_AUTHORIZATION, new SocializeEntity());
			}
		});
	}
}
