package com.nd.android.mtbb.app;

import com.nd.android.mtbb.model.SucaiManager;

/**
 * The application class (manifest android:name): sets up the app's folders and the local
 * materials database, and serves as the Context of the static helpers.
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
	}
}
