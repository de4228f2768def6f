/*
 * Single shared IconLoaderBase that falls back to nd_platform_icon.png and fetches missing icons
 * with IconRequest2 type 2.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

/**
 * The loader of third-party platform icons (IconRequest2, act 52, icon type 2).
 */
public class ThirdPartyIconLoader extends IconLoaderBase {
	private static ThirdPartyIconLoader instance;

	public static ThirdPartyIconLoader getInstance() {
		if (instance == null) {
			instance = new ThirdPartyIconLoader();
		}
		return instance;
	}

	@Override
	String getDefaultFileName() {
		return "nd_platform_icon.png";
	}

	@Override
	protected void downloadIcon(String id, int sizeType, Context context) {
		// The result goes to callback(id, sizeType) from IconLoaderBase, keyed by the same id and
		// size.
		new IconRequest2().requestIcon(2, id, null, sizeType, context, callback(id, sizeType));
	}
}
