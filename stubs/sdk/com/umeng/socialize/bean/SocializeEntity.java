// Stand-in for the Umeng social SDK (com.umeng.socialize, share and sign-in): no platform is reached;
// the entity handed to share callbacks names the service descriptor.
package com.umeng.socialize.bean;

public class SocializeEntity {
	public final String mDescriptor;

	public SocializeEntity(String descriptor) {
		mDescriptor = descriptor;
	}
}
