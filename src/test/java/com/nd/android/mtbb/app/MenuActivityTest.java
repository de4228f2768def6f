/*
 * Drives the app's main menu under Robolectric against local servers that hold one account, mary.
 * The tests check the splash and the update check, signing in and registering through the
 * platform's login screen, the saved automatic sign-in across runs, and leaving the app. Each test
 * builds its own menu and servers in up, and down stops them, so accounts and published updates
 * start fresh every time. Replies come back on other threads, so the tests poll with waitFor or
 * idle the paused main looper before they assert.
 */
package com.nd.android.mtbb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.net.AppPreferences;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.activity.SNSLoginActivity;
import com.nd.commplatform.pay.ui.ErrorHelper;
import com.nd.commplatform.pay.ui.Res;
import com.nd.commplatform.pay.ui.ResourceIds;
import com.nd.commplatform.pay.ui.SessionState;
import com.nd.commplatform.versionupdate.ND2VersionUpdateService;

import example.StandInHttp;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/**
	 * Servers the menu and the login screen talk to; they are rebuilt for every test.
	 */
	private StandIns servers;
	private MenuActivity menu;

	@Before
	public void up() throws Exception {
		servers = new StandIns();
		servers.platform.addAccount("mary", "secret1", "Mary");
		// Mounted by default so the update check gets past its storage test;
		// updateCheckTellsOfNoSdCardAndOfNoNetwork removes it to see the message.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void down() {
		servers.stop();
	}

	/**
	 * Returns the login screen's intent when signed out and the personal center's when signed in.
	 */
	private Intent pressSdkLogin() {
		menu.findViewById(R.id.btnSDKLogin).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	/**
	 * Only the class name of the started component is compared, not its extras or flags.
	 */
	private void assertOpensPersonalCenter(Intent started) {
		assertEquals(SNSControlCenterActivity.class.getName(), started.getComponent().getClassName());
	}

	@Test
	public void startShowsTheSplashForASecondAndChecksForUpdates() throws Exception {
		menu = Robolectric.setupActivity(MenuActivity.class);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.loadingView).getVisibility());
		// The paused main looper runs the delayed hiding of the splash only once its clock has
		// moved on by the full 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.GONE, menu.findViewById(R.id.loadingView).getVisibility());
		// Polls up to 20 times at 50 ms, about one second of real time, so a reply from another
		// thread can post back and run on the main looper.
		for (int i = 0; i < 20; i++) { // the answer of the update check
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// up to date: neither of the menu's update messages
		assertFalse(ShadowToast.showedToast(menu.getString(R.string.noNetWork)));
		assertFalse(ShadowToast.showedToast(menu.getString(R.string.notSDExist)));

		// a newer version at the platform: a fresh start asks, and "update now" downloads it
		servers.platform.center.publishUpdate(menu.getPackageName(), 2, "Mtbb", "version 2".getBytes());
		menu = Robolectric.setupActivity(MenuActivity.class);
		StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(menu.getString(ResourceIds.ResString.updateTitle), shadowOf(update).getTitle().toString());
		// Idling after the click lets the menu start ND2VersionUpdateService, which is read back
		// as its next started service.
		update.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ND2VersionUpdateService.class.getName(),
				shadowOf(menu).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void updateCheckTellsOfNoSdCardAndOfNoNetwork() throws Exception {
		// With storage removed, the notSDExist toast is already up after a single idle, with no
		// network wait.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		menu = Robolectric.setupActivity(MenuActivity.class);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(menu.getString(R.string.notSDExist), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With the servers stopped the update check fails, and the menu reports this with the
		// noNetWork toast; the finally block stops the other server even when waitFor throws.
		servers.stop();
		StandInHttp noPlatform = new StandInHttp(); // the machine answers, the platform does not
		try {
			menu = Robolectric.setupActivity(MenuActivity.class);
			StandIns.waitFor(() -> menu.getString(R.string.noNetWork).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			noPlatform.stop();
		}
	}

	@Test
	public void signInOpensThePersonalCenterAndRefusesWrongCredentials() throws Exception {
		menu = Robolectric.setupActivity(MenuActivity.class);
		Intent login = pressSdkLogin();
		ActivityController<SNSLoginActivity> screen = StandIns.loginScreen(login);
		Context context = screen.get();

		// The toast expected is the platform's message for code -103 after an unknown account and
		// for -104 after a wrong password; context is the login screen, captured once.
		StandIns.logIn(screen.get(), "nobody", "secret1");
		StandIns.waitFor(() -> ErrorHelper.getErrorMessage(context, -103).equals(ShadowToast.getTextOfLatestToast()));
		StandIns.logIn(screen.get(), "mary", "wrong12");
		StandIns.waitFor(() -> ErrorHelper.getErrorMessage(context, -104).equals(ShadowToast.getTextOfLatestToast()));
		// After the refused password, the password field is emptied and nobody is signed in.
		assertEquals("", ((EditText) screen.get().findViewById(Res.IdRes.nd_user_pwd)).getText().toString());
		assertFalse(NdCommplatform.getInstance().isLogined());

		StandIns.logIn(screen.get(), "mary", "secret1");
		// The login screen finishes only once the server accepts. Its lifecycle is then run down
		// by hand and the main looper idled, so the menu can act on the sign-in before the checks.
		StandIns.waitFor(() -> screen.get().isFinishing());
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertOpensPersonalCenter(shadowOf(menu).getNextStartedActivity());
		// The sign-in is kept in AppPreferences fields and mirrored into the default shared
		// preferences under 91sessionId and 91loginUin.
		assertEquals("Mary", AppPreferences.SDK_LOGIN_NIKE_NAME);
		assertEquals(SessionState.deviceId, AppPreferences.SDK_SESSION_ID);
		SharedPreferences saved = PreferenceManager.getDefaultSharedPreferences(menu);
		assertEquals(AppPreferences.SDK_SESSION_ID, saved.getString("91sessionId", null));
		assertEquals(NdCommplatform.getInstance().getLoginUin(), saved.getString("91loginUin", null));

		// signed in, the button goes straight to the personal center
		assertOpensPersonalCenter(pressSdkLogin());
	}

	@Test
	public void registeringOnTheLoginScreenSignsTheNewAccountIn() throws Exception {
		menu = Robolectric.setupActivity(MenuActivity.class);
		ActivityController<SNSLoginActivity> screen = StandIns.loginScreen(pressSdkLogin());
		// Registration opens after the click is handled, so the test waits for its form to appear.
		screen.get().findViewById(Res.IdRes.nd_button_service).performClick(); // "no account? register in help"
		StandIns.waitFor(() -> screen.get().findViewById(Res.IdRes.accountInput) != null);
		((EditText) screen.get().findViewById(Res.IdRes.accountInput)).setText("newbie");
		((EditText) screen.get().findViewById(Res.IdRes.passwordInput)).setText("Newbie");
		((EditText) screen.get().findViewById(Res.IdRes.confirmInput)).setText("secret22");
		((android.widget.CheckBox) screen.get().findViewById(Res.IdRes.agreeCheckBox)).setChecked(true);
		screen.get().findViewById(Res.IdRes.submitButton).performClick();
		StandIns.waitFor(() -> screen.get().isFinishing());
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertOpensPersonalCenter(shadowOf(menu).getNextStartedActivity());
		// The text typed into passwordInput is what comes back as the nickname, Newbie.
		assertEquals("Newbie", AppPreferences.SDK_LOGIN_NIKE_NAME);
	}

	@Test
	public void nextRunSignsInWithTheSavedPasswordUntilSignedOut() throws Exception {
		menu = Robolectric.setupActivity(MenuActivity.class);
		StandIns.signIn(pressSdkLogin(), "mary", "secret1");
		assertOpensPersonalCenter(shadowOf(menu).getNextStartedActivity());
		String firstSession = AppPreferences.SDK_SESSION_ID;

		// newRun marks the next start of the app for this test. Pressing the button then signs in
		// with the saved password over the network, hence the wait on SDK_SESSION_ID.
		StandIns.newRun();
		menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(R.id.btnSDKLogin).performClick();
		StandIns.waitFor(() -> AppPreferences.SDK_SESSION_ID != null);
		Intent center = shadowOf(menu).getNextStartedActivity();
		assertOpensPersonalCenter(center);
		// The fresh sign-in gets a new session, so its id differs from the first run's.
		assertFalse(firstSession.equals(AppPreferences.SDK_SESSION_ID));

		// signing out in the personal center (switch account) signs out and ends the automatic
		// sign-in: the button, and the next run, ask for an account again
		ActivityController<SNSControlCenterActivity> host =
				Robolectric.buildActivity(SNSControlCenterActivity.class, center).setup();
		// The personal center builds switch_account only after setup, so the test waits for it;
		// the click opens a dialog whose positive button confirms signing out.
		StandIns.waitFor(() -> host.get().findViewById(Res.id.switch_account) != null);
		host.get().findViewById(Res.id.switch_account).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(SNSLoginActivity.class.getName(), pressSdkLogin().getComponent().getClassName());
		StandIns.newRun();
		menu = Robolectric.setupActivity(MenuActivity.class);
		// signed in with the auto sign-in box unticked, the next run asks again too
		ActivityController<SNSLoginActivity> screen = StandIns.loginScreen(pressSdkLogin());
		((CheckBox) screen.get().findViewById(Res.IdRes.nd_btn_auto_login)).setChecked(false);
		StandIns.logIn(screen.get(), "mary", "secret1");
		StandIns.waitFor(() -> screen.get().isFinishing());
		screen.pause().stop().destroy();
		StandIns.newRun();
		menu = Robolectric.setupActivity(MenuActivity.class);
		assertEquals(SNSLoginActivity.class.getName(), pressSdkLogin().getComponent().getClassName());
	}

	@Test
	public void backClosesTheWholeApp() {
		menu = Robolectric.setupActivity(MenuActivity.class);
		// The second activity is only created, never shown; the menu's back key must finish it as
		// well as itself.
		WriteWenziActivity other = Robolectric.buildActivity(WriteWenziActivity.class).create().get();
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(menu.isFinishing());
		assertTrue(other.isFinishing());
	}
}
