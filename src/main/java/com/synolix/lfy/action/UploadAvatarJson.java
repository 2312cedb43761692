/*
 * JSON body of token, username and src_content; src_content is a plain string put as given, and a
 * null argument omits its key.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadAvatarJson extends JSONObject {

	public static String TOKEN = "token";
	public static String USERNAME = "username";
	public static String SRC_CONTENT = "src_content";
	public  UploadAvatarJson(String token, String username, String src_content) {
		try {
			put(TOKEN, token);
			put(USERNAME, username);
			put(SRC_CONTENT, src_content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
