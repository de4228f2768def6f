/*
 * Service that hands each start request's download extras to a new VersionUpdateNotifier, along
 * with its startId and itself.
 */
package com.nd.commplatform.versionupdate;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.nd.commplatform.pay.ui.VersionUpdateNotifier;

/**
 * Downloads a new version of the app (started by VersionUpdateLauncher), showing its progress in
 * a notification; ND2VersionUpdateNotify stops it when the user opens the finished download.
 */
public class ND2VersionUpdateService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			new VersionUpdateNotifier().startUpdate(intent.getStringExtra("url"),
					intent.getStringExtra("sdCardPath"), intent.getStringExtra("name"),
					(int) intent.getLongExtra("size", 0), intent.getIntExtra("notifyId", 0), startId, this);
		}
		// Not sticky: after its process is killed the system does not restart the service until
		// startService is called again, so a lost download is not resumed.
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
