/*
 * Parses a download command out of a page link, asks the user with a dialog and, on OK, starts
 * DownloadTask with the parsed address, name and app id.
 */
package com.nd.commplatform.pay.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.nd.commplatform.widget.NdFrameInnerContent;

import java.net.URLDecoder;

/**
 * The "DownApp" command of the pay web pages (prefix + DownApp&Url=..&AppName=..&AppId=..): asks
 * the user, then downloads the app with DownloadTask.
 */
public class DownloadPrompt {

	/** True when the link was a download command and has been handled. */
	public boolean onDownloadRequest(NdFrameInnerContent page, final Context context, String link) {
		String url = null;
		String appName = "";
		int appId = 0;
		// Each &-separated part holding = is read as key=value, keys case-sensitive and a repeated
		// key keeping its last value; e.g. ...&Url=a%2Fb.apk&AppName=Game&AppId=12 gives url
		// a/b.apk, name Game, id 12.
		for (String param : link.split("&")) {
			int eq = param.indexOf('=');
			if (eq < 0) {
				continue;
			}
			String value = URLDecoder.decode(param.substring(eq + 1));
			String key = param.substring(0, eq);
			if (key.equals("Url")) {
				url = value;
			} else if (key.equals("AppName")) {
				appName = value;
			} else if (key.equals("AppId")) {
				try {
					// A non-numeric AppId leaves the id at 0.
					appId = Integer.parseInt(value);
				} catch (NumberFormatException e) {
					appId = 0;
				}
			}
		}
		// Any link without a Url part is left to the caller, whatever else it holds.
		if (url == null) {
			return false;
		}
		final String appUrl = url;
		final String name = appName;
		final int id = appId;
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(context.getString(context.getResources().getIdentifier("nd_download_prompt",
				"string", context.getPackageName()), name));
		builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The file is named after the app, e.g. Game.apk; Cancel just closes the dialog.
				DownloadTask.downloadApk(false, true, appUrl, context, name, id, name + ".apk", null);
			}
		});
		builder.setNegativeButton(android.R.string.cancel, null);
		builder.show();
		return true;
	}
}
