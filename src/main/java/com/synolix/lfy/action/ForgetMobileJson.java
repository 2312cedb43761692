/*
 * JSON body of code, telphone and password, filled in that order in the constructor; if a put
 * fails, the error is printed and the later keys are skipped.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetMobileJson extends JSONObject {
	public static String CODE = "code";
	public static String TELPHONE = "telphone";
	public static String PASSWORD = "password";

	public ForgetMobileJson(String code, String telphone, String password) {
		try {
			put(CODE, code);
			put(TELPHONE, telphone);
			put(PASSWORD, password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
