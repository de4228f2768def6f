/*
 * Serves goods icons through IconLoaderBase with one lazily made instance, which names the
 * fallback image and fetches a missing icon with IconRequest2 for the id and size type, passing
 * the base class's callback.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;

/**
 * The loader of goods icons (IconRequest2, act 52, icon type 1).
 */
public class GoodsIconLoader extends IconLoaderBase {
	private static GoodsIconLoader instance;

	public static GoodsIconLoader getInstance() {
		if (instance == null) {
			instance = new GoodsIconLoader();
		}
		return instance;
	}

	@Override
	String getDefaultFileName() {
		return "nd_goods_icon.png";
	}

	@Override
	protected void downloadIcon(String id, int sizeType, Context context) {
		new IconRequest2().requestIcon(1, id, null, sizeType, context, callback(id, sizeType));
	}
}
