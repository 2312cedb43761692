/*
 * JSON body of token and username, set in the constructor; put failures are printed and the partly
 * filled object is kept.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserJson extends JSONObject {
	public static String TOKEN = "token";
	public static String USERNAME = "username";

	public GetUserJson(String token, String username) {
		try {
			put(TOKEN, token);
			put(USERNAME, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
