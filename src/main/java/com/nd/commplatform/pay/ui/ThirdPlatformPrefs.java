/*
 * Keeps one third-party platform id per platform type in a private SharedPreferences file, keyed
 * by KEY_PREFIX plus the type string. The login and account-type requests write to it.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class ThirdPlatformPrefs {
	private static final String PREFS_NAME = "com.nd.thirdplatform";
	private static final int PREFS_MODE = 32768;
	private static final String KEY_PREFIX = "com_nd_thirdplatform_";

	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, PREFS_MODE);
	}

	public static String getPlatformId(Context context, String pfType) {
		// A type that has never been saved returns "".
		return getPrefs(context).getString(KEY_PREFIX + pfType, "");
	}

	public static String savePlatformId(Context context, String pfType,
			String platformId) {
		SharedPreferences prefs = getPrefs(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(KEY_PREFIX + pfType, platformId);
		// commit writes synchronously and its boolean result is ignored. The method returns the
		// value it was given, whether or not the write succeeded.
		editor.commit();
		return platformId;
	}
}
