/*
 * Tests the NdCommplatform facade without a server by writing sign-in fields straight into
 * SessionState. It then checks what the facade reads back, what logout clears, how settings land
 * in UrlConstants, and how pay results reach listeners when the control center closes. setUp
 * resets the shared SessionState and fills it with a signed-in user, so each test starts signed in
 * regardless of earlier tests. Because the SDK keeps its state in static fields and singletons,
 * the test that swaps the manager restores every value it changed in a finally block.
 */
package com.nd.commplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.entry.NdLoginStatus;
import com.nd.commplatform.entry.NdVirtualPayResult;
import com.nd.commplatform.pay.ui.AccountManager;
import com.nd.commplatform.pay.ui.AccountStore3;
import com.nd.commplatform.pay.ui.NetConfig;
import com.nd.commplatform.pay.ui.PersonalCenterContent;
import com.nd.commplatform.pay.ui.SessionState;
import com.nd.commplatform.pay.ui.StatisticsReporter;
import com.nd.commplatform.pay.ui.UrlConstants;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** The facade's chains with the sign-in state set directly: no server is involved. */
@RunWith(RobolectricTestRunner.class)
public class NdCommplatformTest {
	private Application context;
	private NdCommplatform platform;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		platform = NdCommplatform.getInstance();
		SessionState.resetSession();
		// These fields are what the facade reports as an account login; deviceId is also what
		// getSessionId returns, as the assertion on "S1" shows.
		SessionState.paymentFlag = true;
		SessionState.deviceId = "S1";
		SessionState.uin = "10001";
		SessionState.nickName = "Nick";
		SessionState.userName = "user1";
	}

	@Test
	public void signedInValuesAndSignOut() {
		// The saved user name is committed so that logout with the reset flag has something to
		// clear; afterwards it reads back as an empty string.
		AccountStore3.setUserName(context, "user1");
		AccountStore3.commit(context);
		assertTrue(platform.isLogined());
		assertEquals(NdLoginStatus.AccountLogin, platform.ndGetLoginStatus());
		assertEquals("S1", platform.getSessionId());
		assertEquals("10001", platform.getLoginUin());
		assertEquals("Nick", platform.getLoginNickName());

		platform.ndLogout(NdCommplatform.LOGOUT_TO_RESET_AUTO_LOGIN_CONFIG, context);
		assertFalse(platform.isLogined());
		assertEquals(NdLoginStatus.NotLogin, platform.ndGetLoginStatus());
		assertNull(platform.getSessionId());
		assertNull(platform.getLoginUin());
		assertEquals("", AccountStore3.getSavedUserName(context));
		// After logout, entering the platform is refused with -11.
		assertEquals(-11, platform.ndEnterPlatform(0, context));
	}

	@Test
	public void settingsReachTheSdk() {
		NdAppInfo info = new NdAppInfo();
		info.setCtx(context);
		info.setAppId(101);
		// initial without an app key returns -5; once the key is set it returns 0 and the app id
		// is kept.
		assertEquals(-5, platform.initial(0, info));
		info.setAppKey("key101");
		assertEquals(0, platform.initial(0, info));
		assertEquals(101, platform.getAppId());

		platform.ndSetScreenOrientation(NdCommplatform.SCREEN_ORIENTATION_LANDSCAPE);
		assertEquals(1, UrlConstants.screenOrientation);
		// An orientation outside the known constants, 7 here, falls back to
		// SCREEN_ORIENTATION_AUTO.
		platform.ndSetScreenOrientation(7);
		assertEquals(NdCommplatform.SCREEN_ORIENTATION_AUTO, UrlConstants.screenOrientation);
		NdMiscCallbackListener.OnPlatformBackground background = () -> { };
		platform.setOnPlatformBackground(background);
		assertSame(background, UrlConstants.platformListener);
	}

	@Test
	public void debugAddressesOnExternalStorageAreIgnoredOutOfDebugMode() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File debugUrls = new File(Environment.getExternalStorageDirectory(), "debugUrl.xml");
		// The file names other pay addresses; outside debug mode they must not replace
		// NetConfig's.
		debugUrls.getParentFile().mkdirs();
		Files.write(debugUrls.toPath(), ("<urls><ActUserCenterUrl>http://other.example/UP.aspx</ActUserCenterUrl>"
				+ "<ActRechargeUrl>http://other.example/Credit.aspx</ActRechargeUrl></urls>").getBytes(StandardCharsets.UTF_8));
		String payUrl = NetConfig.payUrl, creditPayUrl = NetConfig.creditPayUrl;
		// the SDK starts afresh, as in a new process (its manager reads the storage once, when made)
		Field instance = AccountManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// The running manager is kept so the finally block can put it back, along with the
		// original URLs and the deleted file, leaving later tests as they were.
		Object running = instance.get(null);
		instance.set(null, null);
		try {
			NdAppInfo info = new NdAppInfo();
			info.setCtx(context);
			info.setAppId(101);
			info.setAppKey("key101");
			assertEquals(0, platform.initial(0, info));
			assertFalse(AccountManager.getInstance().isDebugMode());
			assertEquals(payUrl, NetConfig.payUrl);
			assertEquals(creditPayUrl, NetConfig.creditPayUrl);
		} finally {
			instance.set(null, running);
			NetConfig.payUrl = payUrl;
			NetConfig.creditPayUrl = creditPayUrl;
			debugUrls.delete();
		}
	}

	@Test
	public void personalCenterOpensInTheHostAndPayResultsReachWhoAsked() {
		NdAppInfo info = new NdAppInfo();
		info.setCtx(context);
		info.setAppId(101);
		info.setAppKey("key101");
		platform.initial(0, info);
		SessionState.paymentFlag = true;
		// ndEnterPlatform starts SNSControlCenterActivity. Building the host from that intent and
		// idling 50 ms of looper time lets it add PersonalCenterContent.
		assertEquals(0, platform.ndEnterPlatform(0, context));
		Intent intent = shadowOf(context).getNextStartedActivity();
		assertEquals(SNSControlCenterActivity.class.getName(), intent.getComponent().getClassName());

		ActivityController<SNSControlCenterActivity> host =
				Robolectric.buildActivity(SNSControlCenterActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		assertTrue(find(host.get().getWindow().getDecorView(), PersonalCenterContent.class));

		final int[] payCode = {1};
		NdMiscCallbackListener.setPayProcessListener(code -> payCode[0] = code);
		final int[] buyCode = {1};
		StatisticsReporter.reportCallback(new NdCallbackListener<NdVirtualPayResult>() {
			@Override
			public void callback(int code, NdVirtualPayResult result) {
				buyCode[0] = code;
			}
		});
		// With a buy callback registered, event 2 with -18004 must reach that callback once the
		// host is destroyed, while the pay-process listener keeps its initial 1.
		StatisticsReporter.reportEvent(2, -18004);
		host.pause().stop().destroy();
		assertEquals(-18004, buyCode[0]);
		assertEquals(1, payCode[0]);

		host = Robolectric.buildActivity(SNSControlCenterActivity.class, intent).setup();
		// In a second host, result 0 must reach the pay-process listener once that host is
		// destroyed.
		StatisticsReporter.reportEvent(2, 0);
		host.pause().stop().destroy();
		assertEquals(0, payCode[0]);
	}

	/**
	 * Unlike the pay test's helper, this one ignores visibility and only reports whether any view
	 * of the type is in the tree.
	 */
	private static boolean find(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (find(group.getChildAt(i), type)) {
					return true;
				}
			}
		}
		return false;
	}
}
