/*
 * Holds app-wide static strings: the image cache subdirectory and the QQ and WeChat ids and keys
 * used for login and sharing.
 */
package com.synolix.lfy.constants;

public class Constant {
	/** 图片缓存目录，接在外部存储根目录之后 */
	public static final String IMAGE_CACHE_PATH = "/lfy/images";

	/** 第三方登录与分享的应用 id（占位值，供 Umeng 替身使用） */
	public static final String QQ_APP_ID = "qq-app-id";
	public static final String QQ_APP_KEY = "qq-app-key";
	public static final String WEIXIN_APP_ID = "weixin-app-id";
	public static final String WEIXIN_APP_SECRET = "weixin-app-secret";
}
