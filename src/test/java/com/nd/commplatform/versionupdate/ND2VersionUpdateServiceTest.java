package com.nd.commplatform.versionupdate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.pay.ui.VersionUpdateLauncher;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new version downloads in the update service; tapping its notification opens the installer. */
@RunWith(RobolectricTestRunner.class)
public class ND2VersionUpdateServiceTest {
	private static final byte[] APK = "new version".getBytes();

	private HttpServer server;
	private Application context;

	@Before
	public void setUp() throws Exception {
		context = RuntimeEnvironment.getApplication();
		NdAppInfo info = new NdAppInfo();
		info.setCtx(context);
		info.setAppId(101);
		info.setAppKey("key101");
		NdCommplatform.getInstance().initial(0, info);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/app.apk", exchange -> {
			exchange.sendResponseHeaders(200, APK.length);
			OutputStream out = exchange.getResponseBody();
			out.write(APK);
			out.close();
		});
		server.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	@Test
	public void downloadEndsInANotificationThatOpensTheInstaller() throws Exception {
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app.apk";
		VersionUpdateLauncher.startDownload(url, "Mtbb", "2.0", APK.length, context);
		Intent start = shadowOf(context).getNextStartedService();
		assertEquals(ND2VersionUpdateService.class.getName(), start.getComponent().getClassName());
		File apk = new File(start.getStringExtra("sdCardPath"));

		ND2VersionUpdateService service = Robolectric.setupService(ND2VersionUpdateService.class);
		service.onStartCommand(start, 0, 1);
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		int notifyId = start.getIntExtra("notifyId", 0);
		Notification done = null;
		for (int i = 0; i < 500 && done == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Notification shown = shadowOf(manager).getNotification(notifyId);
			if (shown != null && shown.icon == android.R.drawable.stat_sys_download_done) {
				done = shown;
			}
			Thread.sleep(10);
		}
		assertNotNull(done);
		assertTrue(apk.isFile());
		assertEquals(new String(APK), new String(Files.readAllBytes(apk.toPath())));

		Intent tap = shadowOf(done.contentIntent).getSavedIntent();
		new ND2VersionUpdateNotify().onReceive(context, tap);
		assertEquals(null, shadowOf(manager).getNotification(notifyId));
		Intent install = shadowOf(context).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals(ND2VersionUpdateService.class.getName(),
				shadowOf(context).getNextStoppedService().getComponent().getClassName());
	}
}
