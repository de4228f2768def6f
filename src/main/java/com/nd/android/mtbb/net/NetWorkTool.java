/*
 * Reduces the system's active-network information to one of two codes.
 */
package com.nd.android.mtbb.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nd.android.mtbb.app.MtbbApplication;

/**
 * Network state.
 */
public class NetWorkTool {

	public static final int NETWORK_NONE = 0;
	public static final int NETWORK_CONNECTED = 3;

	/**
	 * NETWORK_CONNECTED (3) when a network is connected, else NETWORK_NONE.
	 */
	public static int checkNetWork() {
		ConnectivityManager cm = (ConnectivityManager) MtbbApplication.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Null when there is no default network, which the check below counts as none.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return (info != null && info.isConnected()) ? NETWORK_CONNECTED : NETWORK_NONE;
	}
}
