/*
 * Hands requests the app key and id kept in SessionState and the SIM's IMSI, which is null when
 * the app may not read phone state.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.telephony.TelephonyManager;

/**
 * App id and app key given at initialisation, and the SIM's IMSI.
 */
public class AppInfo {

	public String getAppKey(Context context) {
		return SessionState.cacheDir;
	}

	public static String getAppId(Context context) {
		return String.valueOf(SessionState.appId);
	}

	public static String getImsi(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (SecurityException e) {
			return null;
		}
	}
}
