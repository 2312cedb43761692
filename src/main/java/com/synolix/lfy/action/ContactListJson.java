/*
 * JSON body of username and token, filled in the constructor; exceptions from put are printed, not
 * rethrown.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

public class ContactListJson extends JSONObject {
	public static String USERNAME = "username";
	public static String TOKEN = "token";

	public ContactListJson(String username, String token) {
		try {
			put(USERNAME, username);
			put(TOKEN, token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
