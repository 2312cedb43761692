/*
 * JSON body with just groupid, set in the constructor; it carries no token.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateGroupAvatarJson extends JSONObject {
	public static String GROUPID = "groupid";

	public UpdateGroupAvatarJson(String groupid) {
		try {
			put(GROUPID, groupid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
