package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Despite their names, MVERSION and MTYPE hold the src_content and des_content keys; null values
 * are omitted.
 */
public class CollectionJson extends JSONObject {
	public static String MID = "token";
	public static String MVERSION = "src_content";
	public static String MTYPE = "des_content";
	public static String USERNAME = "username";

	public CollectionJson(String token, String src_content, String des_content, String username) {
		try {
			put(MID, token);
			put(MVERSION, src_content);
			put(MTYPE, des_content);
			put(USERNAME, username);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
