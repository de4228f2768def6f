/*
 * Publishes a newer build on the server and walks the personal center's update check through
 * download and install. Cancelling the download dialog starts no service. Confirming it starts
 * ND2VersionUpdateService with an sdCardPath and a notifyId, and the test runs that service
 * itself. The finished download's notification intent, passed to ND2VersionUpdateNotify, clears
 * the notification and starts the package installer on the downloaded file.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.nd.commplatform.versionupdate.ND2VersionUpdateNotify;
import com.nd.commplatform.versionupdate.ND2VersionUpdateService;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateViewTest extends PersonalCenterTestBase {

	@Test
	public void newVersionIsFoundAndDownloaded() throws Exception {
		byte[] apk = "version 2 of the app".getBytes();
		// The published version 2 is what the page later shows in its current-version line through
		// payNdTile.
		server.center.publishUpdate(context.getPackageName(), 2, "Mtbb", apk);
		open("check_update");
		waitFor(() -> text("checkUpdateResult").equals(string("checkUpdateFind")));
		assertEquals(string("payNdTile", "2"), text("currVersion"));

		clickText(string("goStreamDown"));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// peekNextStartedService leaves the queue as it is, so null here shows that the negative
		// button started nothing.
		assertEquals(null, shadowOf(context).peekNextStartedService());

		clickText(string("goStreamDown"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// getNextStartedService takes the intent off the queue; it names the service and carries
		// the file path and notification id.
		Intent start = shadowOf(context).getNextStartedService();
		assertEquals(ND2VersionUpdateService.class.getName(), start.getComponent().getClassName());
		File file = new File(start.getStringExtra("sdCardPath"));
		// Robolectric does not run started services on its own, so the service is built and handed
		// the captured intent by hand.
		Robolectric.setupService(ND2VersionUpdateService.class).onStartCommand(start, 0, 1);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int notifyId = start.getIntExtra("notifyId", 0);
		// The download runs in the background; its end is detected by the notification's icon
		// changing to the system's download-done icon.
		waitFor(() -> shadowOf(manager).getNotification(notifyId) != null
				&& shadowOf(manager).getNotification(notifyId).icon == android.R.drawable.stat_sys_download_done);
		// The file on disk must hold exactly the bytes the server published.
		assertTrue(new String(Files.readAllBytes(file.toPath())).equals(new String(apk)));

		// the finished download's notification opens the installer
		Intent tap = shadowOf(shadowOf(manager).getNotification(notifyId).contentIntent).getSavedIntent();
		new ND2VersionUpdateNotify().onReceive(context, tap);
		// Handling the tap cancels the notification, so none is left under that id.
		assertEquals(null, shadowOf(manager).getNotification(notifyId));
		Intent install = shadowOf(context).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(file.getPath(), install.getData().getPath());
	}
}
