package com.nd.android.mtbb.sdk91;

import android.content.Context;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;

/**
 * The app's way into the platform's sign-in, shared by the menu and the materials screen.
 */
public class SDKManager {

	private static SDKManager instance;

	public static synchronized SDKManager getInstance() {
		if (instance == null) {
			instance = new SDKManager();
		}
		return instance;
	}

	/**
	 * Opens the platform's sign-in; listener hears how it ended (0 signed in).
	 */
	public void ndLogin(Context context, NdMiscCallbackListener.OnLoginProcessListener listener) {
		NdCommplatform.getInstance().ndLogin(context, listener);
	}
}
