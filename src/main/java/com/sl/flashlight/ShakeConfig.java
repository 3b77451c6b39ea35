/*
 * Stores and reads string and int settings in a private SharedPreferences file named by the
 * caller, committing each write immediately.
 */
package com.sl.flashlight;

import android.content.Context;
import android.content.SharedPreferences;

public class ShakeConfig {
	Context context;
	SharedPreferences sp;
	SharedPreferences.Editor editor;

	public ShakeConfig(Context context,String Name) {
		this.context = context;
		sp = this.context.getSharedPreferences(Name, Context.MODE_PRIVATE);
		editor = sp.edit();
	}

	public void putValue(String key, String value) {
		editor = sp.edit();
		editor.putString(key, value);
		editor.commit();
	}
	/**
	 * Missing string keys read as "on"; missing int keys read as 340 in getIntValue.
	 */
	public String getValue(String key) {
		return sp.getString(key, "on");
	}
	public void putIntValue(String key, int value) {
		editor = sp.edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public int getIntValue(String key) {
		return sp.getInt(key, 340);
	}
}
