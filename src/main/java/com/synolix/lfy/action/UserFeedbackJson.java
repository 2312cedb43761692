package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * MID, MVERSION and MTYPE hold the content, phonetype and systemtype keys; no token is sent.
 */
public class UserFeedbackJson extends JSONObject {
	public static String MID = "content";
	public static String MVERSION = "phonetype";
	public static String MTYPE = "systemtype";

	public UserFeedbackJson(String content, String phonetype, String systemtype) {
		try {
			put(MID, content);
			put(MVERSION, phonetype);
			put(MTYPE, systemtype);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
