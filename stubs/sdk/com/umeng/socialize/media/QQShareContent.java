// Stand-in for the Umeng social SDK (com.umeng.socialize, share and sign-in): no platform is reached;
// share content for QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
