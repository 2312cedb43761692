package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of token, nickname and username; a null nickname is omitted.
 */
public class UpdateUserNicknameJson extends JSONObject {
	public static String TOKEN = "token";
	public static String NICKNAME = "nickname";
	public static String USERNAME = "username";

	public UpdateUserNicknameJson(String token, String nickname, String username) {
		try {
			put(TOKEN, token);
			put(NICKNAME, nickname);
			put(USERNAME, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
