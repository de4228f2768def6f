/*
 * Turns result codes and resource ids into short toasts. handleError prefers the reply text of the
 * listener and otherwise maps the code to a string resource by scanning NdErrorCode's public
 * static fields by reflection; the many show* names all end in showMessage.
 */
package com.nd.commplatform.pay.ui;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.NdErrorCode;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Tells the user about a result: the server's own text when a request brought one, else the
 * message of the result code (string nd_sdk_error_ + the NdErrorCode name in lower case), and the
 * welcome after a login. The screens call each kind under several names.
 */
public class ErrorHelper {
	/**
	 * Tried in order, longest first, so a name starting ND_COM_PLATFORM_ERROR_ loses that whole
	 * prefix instead of only ND_COM_.
	 */
	private static final String[] CODE_PREFIXES = {"ND_COM_PLATFORM_ERROR_", "ND_COM_PLATFORM_", "ND_COM_"};

	/** Shows what went wrong with the request of source, unless the page that asked has gone. */
	public static void handleError(NdCallbackListener<?> source, Context context, int code) {
		// Code 0 is success and needs no message; a missing context or a destroyed requester
		// leaves nobody to show it to.
		if (code == 0 || context == null || (source != null && source.isDestroy())) {
			return;
		}
		// A reply text that is null or empty falls back to the code's message.
		String text = source == null ? null : source.getResult();
		showMessage(context, TextUtils.isEmpty(text) ? getErrorMessage(context, code) : text);
	}

	public static void showError(NdCallbackListener<?> source, Context context, int code) {
		handleError(source, context, code);
	}

	public static void showErrorCallback(NdCallbackListener<?> source, Context context, int code) {
		handleError(source, context, code);
	}

	public static void showError(Context context, int resId) {
		showMessage(context, resId);
	}

	public static void showToast(Context context, int resId) {
		showMessage(context, resId);
	}

	public static void showErrorCode(Context context, int resId) {
		showMessage(context, resId);
	}

	public static void showErrorMessage(Context context, String message) {
		showMessage(context, message);
	}

	public static void showMessage(Context context, int resId) {
		showMessage(context, context.getString(resId));
	}

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** The message of a result code, or a general one that names the code. */
	public static String getErrorMessage(Context context, int code) {
		for (Field field : NdErrorCode.class.getFields()) {
			try {
				// The static check comes first because getInt(null) needs a static field.
				if (!Modifier.isStatic(field.getModifiers()) || field.getInt(null) != code) {
					continue;
				}
			} catch (IllegalAccessException e) {
				continue;
			}
			String name = field.getName();
			for (String prefix : CODE_PREFIXES) {
				if (name.startsWith(prefix)) {
					name = name.substring(prefix.length());
					break;
				}
			}
			// E.g. ND_COM_PLATFORM_ERROR_X_Y becomes nd_sdk_error_x_y; a field without such a
			// string lets the scan go on, so another field with the same code may still match.
			int id = context.getResources().getIdentifier("nd_sdk_error_" + name.toLowerCase(),
					"string", context.getPackageName());
			if (id != 0) {
				return context.getString(id);
			}
		}
		// No matching resource: the general nd_sdk_error_code text with the code filled in.
		return context.getString(context.getResources().getIdentifier("nd_sdk_error_code",
				"string", context.getPackageName()), code);
	}

	/** Welcomes the user who has just signed in. */
	public static void handleLoginSuccess(Context context) {
		// The welcome names the account's phone number, or nothing when it is null.
		String nickName = AccountManager.getInstance().getPhoneNumber();
		int id = context.getResources().getIdentifier("nd_login_welcome", "string", context.getPackageName());
		showMessage(context, context.getString(id, nickName == null ? "" : nickName));
	}

	/** The login screen closed after a successful login that nobody welcomed yet. */
	public static void report(Activity activity) {
		handleLoginSuccess(activity);
	}
}
