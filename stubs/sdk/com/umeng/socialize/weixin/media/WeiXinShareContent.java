// Stand-in for the Umeng social SDK (com.umeng.socialize, share and sign-in): no platform is reached;
// share content for WeChat.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
