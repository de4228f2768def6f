/*
 * Reads and writes single values in the application's default shared preferences.
 */
package com.nd.android.mtbb.net;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.nd.android.mtbb.app.MtbbApplication;

/**
 * The app's preferences.
 */
public class SharePreferencesManager {

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(MtbbApplication.getInstance());
	}

	public static boolean readBoolean(String key) {
		// A key that was never written reads as false.
		return prefs().getBoolean(key, false);
	}

	public static void writeBoolean(String key, boolean value) {
		// commit writes at once on the calling thread; its success result is not passed on.
		prefs().edit().putBoolean(key, value).commit();
	}

	public static void writeString(String key, String value) {
		prefs().edit().putString(key, value).commit();
	}
}
