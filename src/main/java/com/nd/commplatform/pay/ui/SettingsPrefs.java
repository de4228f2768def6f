/*
 * Reads and writes three string settings in a SharedPreferences file named after the current login
 * account, so each account sees its own values and switching accounts switches files. Getters
 * return null for keys never set.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsPrefs
{
	private static final int PREFS_MODE = 32768;
	
	public static String getContactsMd5(Context context) {
		return getPrefs(context).getString("contacts_md5code", null);
	}

	/**
	 * Returns false only when getting or using the editor throws; commit's own result is ignored,
	 * and the other setters follow the same rule.
	 */
	public static boolean setContactsMd5(Context context, String csVal) {
		boolean ok = true;
		try {
			SharedPreferences.Editor editor = getEditor(context);
			editor.putString("contacts_md5code", csVal);
            editor.commit();
		}catch (Exception e){
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}
	
	public static String getPubKeyModel(Context context) {
		return getPrefs(context).getString("pubKeyModel", null);
	}

	public static boolean setPubKeyModel(Context context, String csVal) {
		boolean ok = true;
		try {
			SharedPreferences.Editor editor = getEditor(context);
			editor.putString("pubKeyModel", csVal);
			editor.commit();
		}catch (Exception e){
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}
	
	public static String getUploadTime(Context context) {
		return getPrefs(context).getString("uploadTime", null);
	}

	public static boolean setUploadTime(Context context, String csVal) {
		boolean ok = true;
		try {
			SharedPreferences.Editor editor = getEditor(context);
			editor.putString("uploadTime", csVal);
			editor.commit();
		}catch (Exception e){
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}
	
    /**
     * The account name is looked up on every access rather than cached, so a later login reads and
     * writes a different file.
     */
    private static SharedPreferences getPrefs(Context context) {
		String username = AccountManager.getInstance().getLoginAccount();
		return context.getSharedPreferences(username, PREFS_MODE);
	}

	private static SharedPreferences.Editor getEditor(Context context) {
		return getPrefs(context).edit();
	}
}
