/*
 * The constructor fills the body in the order token, password, newpassword, username; both
 * passwords go in as given, and a null one is left out because JSONObject.put removes keys with
 * null values.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both password and newpassword are sent, with token and username.
 */
public class UpdateUserPasswordJson extends JSONObject {
	public static String TOKEN = "token";
	public static String PASSWORD = "password";
	public static String NEWPASSWORD = "newpassword";
	public static String USERNAME = "username";

	public UpdateUserPasswordJson(String token, String password, String newpassword, String username) {
		try {
			put(TOKEN, token);
			put(PASSWORD, password);
			put(NEWPASSWORD, newpassword);
			put(USERNAME, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
