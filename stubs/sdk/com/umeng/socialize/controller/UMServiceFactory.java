// Stand-in for the Umeng social SDK (com.umeng.socialize, share and sign-in): no platform is reached;
// one service for every descriptor. A platform is signed in only when a test's own call has set its account with
// setTestAccount; otherwise sign-in is cancelled and shares fail with "no authorisation" (-101).
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

public class UMServiceFactory {
	private static final UMSocialService SERVICE = new UMSocialService();
	private static final Map<SHARE_MEDIA, Map<String, Object>> ACCOUNTS = new EnumMap<SHARE_MEDIA, Map<String, Object>>(SHARE_MEDIA.class);

	public static UMSocialService getUMSocialService(String descriptor) {
		return SERVICE;
	}

	/**
	 * Signs a platform account in (for tests): info is the user info the platform would give (its "openid"
	 * becomes the sign-in uid); null signs it out again.
	 */
	public static synchronized void setTestAccount(SHARE_MEDIA platform, Map<String, Object> info) {
		if (info == null) {
			ACCOUNTS.remove(platform);
		} else {
			ACCOUNTS.put(platform, new HashMap<String, Object>(info));
		}
	}

	static synchronized Map<String, Object> getTestAccount(SHARE_MEDIA platform) {
		Map<String, Object> info = ACCOUNTS.get(platform);
		return info == null ? null : new HashMap<String, Object>(info);
	}
}
