/*
 * The constructor fills a JSON body with token, src_content, des_content and username, in that
 * order.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of token, src_content, des_content and username; null values are omitted.
 */
public class CollectionJson extends JSONObject {
	public static String TOKEN = "token";
	public static String SRC_CONTENT = "src_content";
	public static String DES_CONTENT = "des_content";
	public static String USERNAME = "username";

	public CollectionJson(String token, String src_content, String des_content, String username) {
		try {
			put(TOKEN, token);
			put(SRC_CONTENT, src_content);
			put(DES_CONTENT, des_content);
			put(USERNAME, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
