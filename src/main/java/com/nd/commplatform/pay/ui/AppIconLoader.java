/*
 * Serves app icons through IconLoaderBase: one lazily made instance names the fallback image and
 * fetches a missing icon with IconRequest, passing the base class's callback for that id and size.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

/**
 * The loader of app icons (IconRequest, act 14).
 */
public class AppIconLoader extends IconLoaderBase {
	private static AppIconLoader instance;

	public static AppIconLoader getInstance() {
		if (instance == null) {
			instance = new AppIconLoader();
		}
		return instance;
	}

	@Override
	String getDefaultFileName() {
		return "nd_app_icon.png";
	}

	@Override
	protected void downloadIcon(String id, int sizeType, Context context) {
		new IconRequest().requestIcon(id, null, context, callback(id, sizeType));
	}
}
