// Stand-in for the Umeng social SDK (com.umeng.socialize, share and sign-in): no platform is reached;
// the entity handed to share callbacks (the app reads nothing from it).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
