package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Both password and newpassword are sent; MVERSION and MTYPE hold those two keys despite their
 * names.
 */
public class UpdateUserPasswordJson extends JSONObject {
	public static String MID = "token";
	public static String MVERSION = "password";
	public static String MTYPE = "newpassword";
	public static String USERNAME = "username";

	public UpdateUserPasswordJson(String token, String password, String newpassword, String username) {
		try {
			put(MID, token);
			put(MVERSION, password);
			put(MTYPE, newpassword);
			put(USERNAME, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
