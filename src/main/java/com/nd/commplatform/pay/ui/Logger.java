/*
 * Passes each call to android.util.Log at the matching priority with tag and message unchanged, so
 * output follows Log's usual tag filtering.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.util.Log;

/**
 * Log output of the SDK.
 */
public class Logger {

	public static void debug(String tag, String msg, Context context) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg, Context context) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg, Context context) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg, Context context) {
		Log.e(tag, msg);
	}
}
