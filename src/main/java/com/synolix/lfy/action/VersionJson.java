/*
 * JSON body with a single version string, set in the constructor; a null version leaves the object
 * empty.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

public class VersionJson extends JSONObject {
	public static String VERSION = "version";

	public VersionJson(String version) {
		try {
			put(VERSION, version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
