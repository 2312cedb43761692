package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of token, signature and username; a null signature is omitted.
 */
public class UpdateUserSignatureJson extends JSONObject {
	public static String TOKEN = "token";
	public static String SIGNATURE = "signature";
	public static String USERNAME = "username";

	public UpdateUserSignatureJson(String token, String signature, String username) {
		try {
			put(TOKEN, token);
			put(SIGNATURE, signature);
			put(USERNAME, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
