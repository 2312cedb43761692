// Stand-in for the Umeng social SDK (com.umeng.socialize, share and sign-in): no platform is reached;
// what one platform's share carries.
package com.umeng.socialize.media;

public class BaseShareContent {
	protected String mText;
	protected String mTitle;
	protected String mTargetUrl;
	protected UMImage mImage;

	public void setShareContent(String text) {
		mText = text;
	}

	public void setTitle(String title) {
		mTitle = title;
	}

	public void setTargetUrl(String targetUrl) {
		mTargetUrl = targetUrl;
	}

	public void setShareImage(UMImage image) {
		mImage = image;
	}

	public void setShareMedia(UMImage image) {
		mImage = image;
	}
}
