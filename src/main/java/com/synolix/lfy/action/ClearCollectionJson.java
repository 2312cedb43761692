/*
 * The constructor fills this JSON body with token and username; a null argument leaves its key
 * out, since JSONObject.put removes a key given a null value.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of token and username.
 */
public class ClearCollectionJson extends JSONObject {
	public static String TOKEN = "token";
	public static String USERNAME = "username";

	public ClearCollectionJson(String token, String username) {
		try {
			put(TOKEN, token);
			put(USERNAME, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
