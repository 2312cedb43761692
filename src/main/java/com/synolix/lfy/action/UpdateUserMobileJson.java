/*
 * JSON body of token, telphone and username, put in that order; a failing put is printed and the
 * keys after it are skipped.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateUserMobileJson extends JSONObject {
	public static String TOKEN = "token";
	public static String TELPHONE = "telphone";
	public static String USERNAME = "username";

	public UpdateUserMobileJson(String token, String telphone, String username) {
		try {
			put(TOKEN, token);
			put(TELPHONE, telphone);
			put(USERNAME, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
