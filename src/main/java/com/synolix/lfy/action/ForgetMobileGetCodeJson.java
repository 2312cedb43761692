/*
 * JSON body carrying only telphone, set in the constructor; a null number yields an empty object.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetMobileGetCodeJson extends JSONObject {
	public static String TELPHONE = "telphone";

	public ForgetMobileGetCodeJson(String telphone) {
		try {
			put(TELPHONE, telphone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
