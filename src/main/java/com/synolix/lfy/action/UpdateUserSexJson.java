package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The sex value is put as given, with no check here.
 */
public class UpdateUserSexJson extends JSONObject {
	public static String TOKEN = "token";
	public static String SEX = "sex";
	public static String USERNAME = "username";

	public UpdateUserSexJson(String token, String sex, String username) {
		try {
			put(TOKEN, token);
			put(SEX, sex);
			put(USERNAME, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
