/*
 * Hands out one lazily made SDKManager and remembers whether platform setup has succeeded. init
 * builds an NdAppInfo and calls NdCommplatform.initial. ndLogin calls init before starting login,
 * so login also works when setup at app start failed or was skipped.
 */
package com.nd.android.mtbb.sdk91;

import android.content.Context;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener.OnLoginProcessListener;
import com.nd.commplatform.entry.NdAppInfo;

/**
 * The app's entry to the 91 platform SDK: sets the SDK up with the app's id and key once,
 * and starts the platform's login.
 */
public class SDKManager {

	/** The app's id on the platform: a placeholder, set the real value here. */
	public static final int APP_ID = 1;
	/** The app's key on the platform, in hex: a placeholder, set the real value here. */
	public static final String APP_KEY = "00000000000000000000000000000000";

	private static SDKManager instance;

	private boolean initialised = false;

	public static synchronized SDKManager getInstance() {
		if (instance == null) {
			instance = new SDKManager();
		}
		return instance;
	}

	/** Sets the SDK up with the app's id and key, once: the app calls it at start, before the update check. */
	public void init(Context ctx) {
		if (!initialised) {
			NdAppInfo info = new NdAppInfo();
			// The SDK receives the application context, not the caller's own context.
			info.setCtx(ctx.getApplicationContext());
			info.setAppId(APP_ID);
			info.setAppKey(APP_KEY);
			// Only a 0 return counts as set up. Any other value leaves the flag false, and the
			// next init or ndLogin tries again.
			initialised = NdCommplatform.getInstance().initial(0, info) == 0;
		}
	}

	public void ndLogin(Context ctx, OnLoginProcessListener listener) {
		init(ctx);
		NdCommplatform.getInstance().ndLogin(ctx, listener);
	}
}
