/*
 * The constructor builds a JSON body from the token and collectid strings; a null collectid drops
 * that key, because JSONObject.put removes names given null.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of token and collectid.
 */
public class DeleteCollectionJson extends JSONObject {
	public static String TOKEN = "token";
	public static String COLLECTID = "collectid";

	public DeleteCollectionJson(String token, String collectid) {
		try {
			put(TOKEN, token);
			put(COLLECTID, collectid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
