/*
 * JSON body holding avatar and username, built entirely in the constructor; a put that throws is
 * only printed, and the object keeps the keys already added.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

public class AcceptInvitationJson extends JSONObject {
	public static String AVATAR = "avatar";
	public static String USERNAME = "username";

	public AcceptInvitationJson(String avatar, String username) {
		try {
			put(AVATAR, avatar);
			put(USERNAME, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
