package com.synolix.lfy.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 作用：微信分享回调入口，行为由 WXCallbackActivity 提供
 */
public class WXEntryActivity extends WXCallbackActivity {
}
