/*
 * Keeps two values in a private preferences file: a saved-login flag, and the login type copied
 * from SessionState.userType at the time of saving. save and refresh make the same write, and
 * clearLoginState empties the file.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Whether this device holds a signed-in login the server can restore without a password
 * (AccountManager.logoutRemote), and its login type. Written after a password login or a
 * registration, read when the login is guided again (NdCommplatform.ndLoginEx).
 */
public class AccountStore2 {
	private static final String PREFS = "nd_login_state";
	private static final String KEY_SAVED = "saved";
	private static final String KEY_TYPE = "type";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static boolean hasSavedLogin(Context context) {
		return prefs(context).getBoolean(KEY_SAVED, false);
	}

	public static int getLoginType(Context context) {
		// Returns 0 when nothing was saved or after clearLoginState.
		return prefs(context).getInt(KEY_TYPE, 0);
	}

	public static void saveLoginState(Context context) {
		// commit writes synchronously before returning, so a read right after sees the new flag
		// and type.
		prefs(context).edit().putBoolean(KEY_SAVED, true).putInt(KEY_TYPE, SessionState.userType).commit();
	}

	public static void save(Context context) {
		saveLoginState(context);
	}

	public static void refresh(Context context) {
		saveLoginState(context);
	}

	public static void clearLoginState(Context context) {
		prefs(context).edit().clear().commit();
	}
}
