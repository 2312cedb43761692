// Stand-in for the Umeng social SDK (com.umeng.socialize, share and sign-in): no platform is reached;
// the platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	QQ, QZONE, WEIXIN, WEIXIN_CIRCLE, SINA
}
