/*
 * Looks up the app's own manifest meta-data to report its channel id as text.
 */
package com.nd.commplatform.pay.ui;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Distribution channel of the app: the manifest's meta-data "ChannelId", "0" without one.
 */
public class ChannelUtil {

	public static String getChannelId(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (info.metaData != null && info.metaData.get("ChannelId") != null) {
				// String.valueOf because a numeric meta-data value comes back as an Integer, e.g.
				// 1001 gives "1001".
				return String.valueOf(info.metaData.get("ChannelId"));
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		return "0";
	}
}
