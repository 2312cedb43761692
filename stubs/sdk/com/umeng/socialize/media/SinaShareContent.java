// Stand-in for the Umeng social SDK (com.umeng.socialize, share and sign-in): no platform is reached;
// share content for Sina Weibo, made with its link.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
	public SinaShareContent(String targetUrl) {
		mTargetUrl = targetUrl;
	}
}
