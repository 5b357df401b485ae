package com.solritia.tattoomyphotocamera;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps text values in the app's SharedPreferences, so they outlive a restart.
 */
public class DataKeeper {

	SharedPreferences preferences;

	public DataKeeper(Context context) {
		preferences = context.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	public void saveText(String key, String value) {
		preferences.edit().putString(key, value).apply();
	}

	/**
	 * A key never saved gives "".
	 */
	public String loadText(String key) {
		return preferences.getString(key, "");
	}
}
