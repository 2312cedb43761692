package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MID is the token key and MVERSION the signature key; a null signature is omitted.
 */
public class UpdateUserSignatureJson extends JSONObject {
	public static String MID = "token";
	public static String MVERSION = "signature";
	public static String USERNAME = "username";

	public UpdateUserSignatureJson(String token, String signature, String username) {
		try {
			put(MID, token);
			put(MVERSION, signature);
			put(USERNAME, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
