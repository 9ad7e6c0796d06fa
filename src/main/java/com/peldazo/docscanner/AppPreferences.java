/*
 * Keeps a single process-wide SharedPreferences file named "userData". initPreferences opens it
 * once, and the synchronized static methods then read, write or clear string values by key.
 */
package com.peldazo.docscanner;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences  {

	public static final String MSG_ILLEGAL_ARGS = "The argument should be the application context!";
	public static final String VALUE_NOT_SET = null;

	public static SharedPreferences sharedPreference = null;

	/**
	 * An Activity context is rejected with IllegalArgumentException. Only the first accepted call
	 * opens the file; later calls change nothing.
	 */
	public static void initPreferences(Context context) {
		if (context instanceof Activity) {
			throw new IllegalArgumentException(MSG_ILLEGAL_ARGS);
		}
		if (sharedPreference == null) {
			sharedPreference = context.getSharedPreferences("userData",
					Context.MODE_PRIVATE);
		}

	}

	/**
	 * Returns null both before initPreferences has run and for a key with no stored value, because
	 * VALUE_NOT_SET is null.
	 */
	public synchronized static String getPreference(String key) {
		if (sharedPreference == null) {
			return null;
		} else {
			return sharedPreference.getString(key, VALUE_NOT_SET);
		}
	}

	public synchronized static void setPreference(String key, String value) {
		// commit writes synchronously before returning, while clearPreference uses apply, which
		// finishes the write in the background.
		sharedPreference.edit().putString(key, value).commit();
	}

	public synchronized static void clearPreference() {
		sharedPreference.edit().clear().apply();
	}

}
