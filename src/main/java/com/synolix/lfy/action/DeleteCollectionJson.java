package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MID holds the token key and MVERSION the collectid key, despite their names.
 */
public class DeleteCollectionJson extends JSONObject {
	public static String MID = "token";
	public static String MVERSION = "collectid";

	public DeleteCollectionJson(String token, String collectid) {
		try {
			put(MID, token);
			put(MVERSION, collectid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
