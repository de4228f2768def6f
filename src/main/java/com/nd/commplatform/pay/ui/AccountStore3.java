/*
 * Stores the device's saved login in a private preferences file through one shared static editor.
 * Every setter goes through edit, which creates cache on first use, and commit writes all pending
 * edits at once and then drops the editor. Getters read the file, not the cache, so a value that
 * was set but not yet committed is not seen until commit runs. Many alias methods forward to the
 * same few setters, so several names write one key.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved login of this device: user name, the auto-login sign the server gave (sent back as
 * the password when signing in again), the auto-login and remember-password flags and the device
 * id they were saved on. Setters collect edits in {@link #cache}; commit (or save) writes them.
 * The requests write each value under several names.
 */
public class AccountStore3 {
	private static final String PREFS = "nd_login_config";
	private static final String KEY_USER_NAME = "userName";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_AUTO_LOGIN = "autoLogin";
	private static final String KEY_SAVE_PASSWORD = "savePassword";
	private static final String KEY_DEVICE_ID = "deviceId";
	private static final String KEY_PUBLIC_KEY = "publicKey";
	private static final String KEY_LOGGED_IN = "loggedIn";

	/** Edits not yet committed; dropped when the SDK is set up again. */
	public static SharedPreferences.Editor cache;

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	private static SharedPreferences.Editor edit(Context context) {
		// Reuses one editor for every setter until commit, so edits from different callers are
		// written together.
		if (cache == null) {
			cache = prefs(context).edit();
		}
		return cache;
	}

	public static void commit(Context context) {
		if (cache != null) {
			// Synchronous write; cache is then nulled so the next setter starts a fresh editor.
			// With no pending edits this does nothing.
			cache.commit();
			cache = null;
		}
	}

	public static void save(Context context) {
		commit(context);
	}

	public static void saveUserList(Context context) {
		commit(context);
	}

	public static void clear(Context context) {
		// On commit the editor applies clear before its puts, so edits already pending in cache
		// are still written after the wipe.
		edit(context).clear();
		commit(context);
	}

	public static void clearState(Context context) {
		clear(context);
	}

	public static void setUserName(Context context, String userName) {
		edit(context).putString(KEY_USER_NAME, userName);
	}

	public static void saveUserName(Context context, String userName) {
		setUserName(context, userName);
	}

	public static void setSavedUserName(Context context, String userName) {
		setUserName(context, userName);
	}

	public static void saveAccount(Context context, String userName) {
		setUserName(context, userName);
	}

	public static String getSavedUserName(Context context) {
		// Null when no name has ever been committed.
		return prefs(context).getString(KEY_USER_NAME, null);
	}

	/**
	 * Shares its key with setAutoLoginSign, so saving a sign replaces a password and the other way
	 * round.
	 */
	public static void setPassword(Context context, String password) {
		edit(context).putString(KEY_PASSWORD, password);
	}

	public static void savePassword(Context context, String password) {
		setPassword(context, password);
	}

	public static void setSavedPassword(Context context, String password) {
		setPassword(context, password);
	}

	public static void setAutoLoginSign(Context context, String sign) {
		setPassword(context, sign);
	}

	/**
	 * Returns whichever value was committed last under the password key: a password, an auto-login
	 * sign, or the empty value that clearAutoLogin writes.
	 */
	public static String getSavedPassword(Context context) {
		return prefs(context).getString(KEY_PASSWORD, null);
	}

	public static void setAutoLogin(Context context, boolean autoLogin) {
		edit(context).putBoolean(KEY_AUTO_LOGIN, autoLogin);
	}

	public static void setAutoLoginSaved(Context context, boolean autoLogin) {
		setAutoLogin(context, autoLogin);
	}

	/** Auto-login off and its sign forgotten. */
	public static void clearAutoLogin(Context context) {
		// Both writes wait in cache like any setter, so neither takes effect until commit.
		setAutoLogin(context, false);
		setPassword(context, "");
	}

	public static boolean isAutoLoginSaved(Context context) {
		// False until an auto-login choice is committed.
		return prefs(context).getBoolean(KEY_AUTO_LOGIN, false);
	}

	public static void setSavePassword(Context context, boolean savePassword) {
		edit(context).putBoolean(KEY_SAVE_PASSWORD, savePassword);
	}

	public static void setPasswordSaved(Context context, boolean savePassword) {
		setSavePassword(context, savePassword);
	}

	public static void setRememberPassword(Context context, boolean savePassword) {
		setSavePassword(context, savePassword);
	}

	public static boolean isSavePasswordSaved(Context context) {
		return prefs(context).getBoolean(KEY_SAVE_PASSWORD, false);
	}

	public static void setDeviceId(Context context, String deviceId) {
		edit(context).putString(KEY_DEVICE_ID, deviceId);
	}

	public static void setDeviceInfo(Context context, String deviceId) {
		setDeviceId(context, deviceId);
	}

	public static void saveDeviceInfo(Context context, String deviceId) {
		setDeviceId(context, deviceId);
	}

	public static String getSavedDeviceId(Context context) {
		// Null until a device id is committed.
		return prefs(context).getString(KEY_DEVICE_ID, null);
	}

	/**
	 * Goes into the same pending editor and is saved by the next commit.
	 */
	public static void setPublicKey(Context context, String publicKey) {
		edit(context).putString(KEY_PUBLIC_KEY, publicKey);
	}

	public static void setLoggedIn(Context context, boolean loggedIn) {
		// Like every setter, held in cache until commit.
		edit(context).putBoolean(KEY_LOGGED_IN, loggedIn);
	}
}
