package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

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
		server.center.publishUpdate(context.getPackageName(), 2, "Mtbb", apk);
		open("check_update");
		waitFor(() -> text("checkUpdateResult").equals(string("checkUpdateFind")));
		assertEquals(string("payNdTile", "2"), text("currVersion"));

		clickText(string("goStreamDown"));
		AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals(null, shadowOf(context).peekNextStartedService());

		clickText(string("goStreamDown"));
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent start = shadowOf(context).getNextStartedService();
		assertEquals(ND2VersionUpdateService.class.getName(), start.getComponent().getClassName());
		File file = new File(start.getStringExtra("sdCardPath"));
		Robolectric.setupService(ND2VersionUpdateService.class).onStartCommand(start, 0, 1);
		waitFor(() -> file.length() == apk.length);
		assertTrue(new String(Files.readAllBytes(file.toPath())).equals(new String(apk)));
	}
}
