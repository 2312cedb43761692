/*
 * JSON body of username, password and telphone, built in the constructor; the password is put
 * exactly as passed, and any null argument omits its key.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterJson extends JSONObject {
	public static String USERNAME = "username";
	public static String PASSWORD = "password";
	public static String TELPHONE = "telphone";

	public RegisterJson(String username, String password, String telphone) {
		try {
			put(USERNAME, username);
			put(PASSWORD, password);
			put(TELPHONE, telphone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
