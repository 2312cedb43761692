/*
 * The constructor builds a feedback body from the content, phonetype and systemtype strings; null
 * arguments drop their keys, and a JSONException is printed while the constructor still returns
 * normally.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Body of content, phonetype and systemtype; no token is sent.
 */
public class UserFeedbackJson extends JSONObject {
	public static String CONTENT = "content";
	public static String PHONETYPE = "phonetype";
	public static String SYSTEMTYPE = "systemtype";

	public UserFeedbackJson(String content, String phonetype, String systemtype) {
		try {
			put(CONTENT, content);
			put(PHONETYPE, phonetype);
			put(SYSTEMTYPE, systemtype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
