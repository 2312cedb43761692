package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MID is the token key and MVERSION the nickname key; a null nickname is omitted.
 */
public class UpdateUserNicknameJson extends JSONObject {
	public static String MID = "token";
	public static String MVERSION = "nickname";
	public static String USERNAME = "username";

	public UpdateUserNicknameJson(String token, String nickname, String username) {
		try {
			put(MID, token);
			put(MVERSION, nickname);
			put(USERNAME, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
