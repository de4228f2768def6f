/*
 * Stores one boolean per account name, keyed by that name, in the nd_concernedMicblog preferences;
 * unknown accounts read as false.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存对用户来说是否已经关注了官方微博。
 */
public class ConcernedMicblogPrefs {
	private static final int PREFS_MODE = 32768;
	private static final String PREFS_NAME = "nd_concernedMicblog";
	
	private static SharedPreferences getPrefs(Context context) {
		return context.getSharedPreferences(PREFS_NAME, PREFS_MODE);
	}
	
	public static boolean getFlag(Context context, String accountName) {
		return getPrefs(context).getBoolean(
				accountName, false);
	}
	
	/**
	 * Returns false only when getting or using the editor throws; commit's own result is ignored.
	 */
	public static boolean putFlag(Context context, String accountName, boolean flag) {
		boolean ok = true;
		try {
			SharedPreferences.Editor editor = getEditor(context);
			editor.putBoolean(accountName, flag);
            editor.commit();
		}catch (Exception e){
			e.printStackTrace();
			ok = false;
		}
		return ok;
	}

	private static SharedPreferences.Editor getEditor(Context context) {
		return getPrefs(context).edit();
	}
}
