/*
 * Saves a string under "state" in the private "prompt" preferences and reports whether a non-empty
 * value is stored there; commit writes synchronously before returning.
 */
package com.synolix.lfy.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PromptSharedPreferences {
	
	private SharedPreferences sp;
	
	public void saveSharedPreferences(Context context, String save) {
		sp = context.getSharedPreferences("prompt", context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("state", save);
		editor.commit();
	}
	
	public boolean takeSharedPreferences(Context context) {
		sp = context.getSharedPreferences("prompt", context.MODE_PRIVATE);
		// Saving an empty string therefore reads back as false.
		return !sp.getString("state", "").equals("");
	} 

}
