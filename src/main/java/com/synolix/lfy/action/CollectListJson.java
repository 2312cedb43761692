/*
 * JSON body for a paged list request, carrying username and token plus start and pagesize, which
 * are put with no range check.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

public class CollectListJson extends JSONObject {
	public static String USERNAME = "username";
	public static String START = "start";
	public static String PAGESIZE = "pagesize";
	public static String TOKEN = "token";

	public CollectListJson(String username, int start, int pagesize, String token) {
		try {
			put(USERNAME, username);
			// start and pagesize go in as JSON numbers, not strings.
			put(START, start);
			put(PAGESIZE, pagesize);
			put(TOKEN, token);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
