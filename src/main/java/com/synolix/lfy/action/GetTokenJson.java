/*
 * JSON body describing the device as mID, mVersion and mType plus the int values mWidth and
 * mHeight; the two ints go in as numbers, and any of the three strings is dropped if null.
 */
package com.synolix.lfy.action;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTokenJson extends JSONObject {
	public static String MID = "mID";
	public static String MVERSION = "mVersion";
	public static String MTYPE = "mType";
	public static String MWIDTH = "mWidth";
	public static String MHEIGHT = "mHeight";

	public GetTokenJson(String mID, String mVersion, String mType, int mWidth,
			int mHeight) {
		try {
			put(MID, mID);
			put(MVERSION, mVersion);
			put(MTYPE, mType);
			put(MWIDTH, mWidth);
			put(MHEIGHT, mHeight);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
