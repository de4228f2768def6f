/*
 * Runs once per process before any activity. It records itself as the static instance for helpers
 * that need a Context, points Constants at the external files folder, then sets up the materials
 * database and the SDK.
 */
package com.nd.android.mtbb.app;

import com.nd.android.mtbb.model.SucaiManager;
import com.nd.android.mtbb.sdk91.SDKManager;

/**
 * The application class (manifest android:name): sets up the app's folders, the local
 * materials database and the platform SDK, and serves as the Context of the static helpers.
 */
public class MtbbApplication extends BaseApplication {

	private static MtbbApplication instance;

	public static MtbbApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		Constants.setup(getExternalFilesDir(null));
		SucaiManager.inst().setup(this);
		SDKManager.getInstance().init(this);
	}
}
