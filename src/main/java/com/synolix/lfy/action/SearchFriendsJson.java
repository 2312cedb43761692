/*
 * JSON body of keywords and token, filled in the constructor; a null keywords argument leaves that
 * key out.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchFriendsJson extends JSONObject {
	public static String KEYWORDS = "keywords";
	public static String TOKEN = "token";

	public SearchFriendsJson(String keywords, String token) {
		try {
			put(KEYWORDS, keywords);
			put(TOKEN, token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
