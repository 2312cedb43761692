package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MVERSION is the sex key; the value is put as given, with no check here.
 */
public class UpdateUserSexJson extends JSONObject {
	public static String MID = "token";
	public static String MVERSION = "sex";
	public static String USERNAME = "username";

	public UpdateUserSexJson(String token, String sex, String username) {
		try {
			put(MID, token);
			put(MVERSION, sex);
			put(USERNAME, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
