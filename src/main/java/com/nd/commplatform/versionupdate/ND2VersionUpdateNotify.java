/*
 * Handles the broadcast sent from a download notification. Taps before the download is flagged
 * finished are ignored. Otherwise the notification is removed, the APK opens in the installer and
 * the download service stops.
 */
package com.nd.commplatform.versionupdate;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * Receives a tap on the download notification of ND2VersionUpdateService: once the download has
 * finished, it removes the notification, hands the APK to the package installer and stops the
 * service.
 */
public class ND2VersionUpdateNotify extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!intent.getBooleanExtra("nd2downfinishFlag", false)) {
			return;
		}
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// A missing id defaults to 0, which cancels notification 0.
		manager.cancel(intent.getIntExtra("nd2snsNotifyId", 0));
		String path = intent.getStringExtra("nd2appFilePath");
		if (path != null) {
			Intent install = new Intent(Intent.ACTION_VIEW);
			install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
			// A receiver's context is not an activity, so starting an activity from it needs a new
			// task.
			install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(install);
		}
		context.stopService(new Intent(context, ND2VersionUpdateService.class));
	}
}
