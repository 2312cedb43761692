// Stand-in for the Umeng social SDK (com.umeng.socialize, share and sign-in): no platform is reached;
// an image for share content, here a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
	public final int mResId;

	public UMImage(Context context, int resId) {
		mResId = resId;
	}
}
