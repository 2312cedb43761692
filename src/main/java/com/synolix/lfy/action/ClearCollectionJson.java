package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of token and username; the constant MID names the token key.
 */
public class ClearCollectionJson extends JSONObject {
	public static String MID = "token";
	public static String USERNAME = "username";

	public ClearCollectionJson(String token, String username) {
		try {
			put(MID, token);
			put(USERNAME, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
