package com.pelrorex.tryfits.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one preferences file.
 */
public class PrefsHelper {
	private static final String PREFS_NAME = "app_prefs";

	private final SharedPreferences sharedPreferences;

	private PrefsHelper(Context context) {
		// Using the application context keeps the helper from holding an activity alive.
		sharedPreferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The platform keeps one preferences object per file, so every helper reads and writes the same
	 * values.
	 */
	public static PrefsHelper getInstance(Context context) {
		return new PrefsHelper(context);
	}

	public SharedPreferences getSharedPreferences() {
		return sharedPreferences;
	}

	public boolean getBoolean(String key, boolean defValue) {
		return sharedPreferences.getBoolean(key, defValue);
	}

	public void putString(String key, String value) {
		// apply() writes to disk in the background, but the new value can be read at once.
		sharedPreferences.edit().putString(key, value).apply();
	}
}
