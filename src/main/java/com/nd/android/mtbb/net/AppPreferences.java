/*
 * Static fields hold the session of the signed-in user, and packVerifyPara turns them into a fresh
 * header map for each request.
 */
package com.nd.android.mtbb.net;

import com.nd.android.mtbb.app.Constants;

import java.util.HashMap;
import java.util.Map;

/**
 * The platform session of the signed-in user, and the verification headers that the requests
 * to the materials server carry.
 */
public class AppPreferences {

	public static String SDK_LOGIN_NIKE_NAME;
	public static String SDK_SESSION_ID;
	public static String SDK_LOGIN_UIN;

	/**
	 * Authorization, plus the session id and uin once signed in.
	 */
	public static Map<String, String> packVerifyPara() {
		Map<String, String> para = new HashMap<String, String>();
		para.put("Authorization", Constants.BASE64_Authorization);
		// Before sign-in both fields are null, so only Authorization is sent.
		if (SDK_SESSION_ID != null) {
			para.put("SessionId", SDK_SESSION_ID);
		}
		if (SDK_LOGIN_UIN != null) {
			para.put("Uin", SDK_LOGIN_UIN);
		}
		return para;
	}
}
