/*
 * Starts one StandInHttp with a PlatformServer and a SucaiServer on it, and clears the in-memory
 * session first so each test begins as a freshly started process does. The servers answer on their
 * own threads; waitFor pumps the main looper while they do. The login steps chain: signIn opens
 * the SDK login screen through loginScreen, waits for the handshake, types the credentials through
 * logIn, waits for the screen to finish and then tears it down. stop() shuts the shared http and
 * with it both servers.
 */
package com.nd.android.mtbb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.net.AppPreferences;
import com.nd.android.mtbb.sdk91.SDKManager;
import com.nd.commplatform.activity.SNSLoginActivity;
import com.nd.commplatform.pay.ui.Res.IdRes;
import com.nd.commplatform.pay.ui.SessionState;

import example.StandInHttp;
import example.platform.PlatformServer;
import example.sucai.SucaiServer;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The stand-in servers up on this machine, given the app's settings, for a run that starts as a
 * new process does: no session in memory. Also the steps of a person on the SDK's login screen.
 */
class StandIns {
	final StandInHttp http;
	final PlatformServer platform;

	StandIns() throws IOException {
		newRun();
		http = new StandInHttp();
		// The platform server is given the same APP_ID and APP_KEY the SDKManager uses and the
		// app's name from its resources.
		platform = new PlatformServer(SDKManager.APP_ID, SDKManager.APP_KEY,
				RuntimeEnvironment.getApplication().getString(R.string.app_name));
		platform.start(http);
		// The materials server serves the files under the stubs folder and is given
		// Constants.BASE64_Authorization, the constant the app sends; passing any other value
		// makes it refuse the list.
		new SucaiServer(new File("stubs/example/sucai/materials"), Constants.BASE64_Authorization)
				.start(http);
	}

	void stop() {
		http.stop();
	}

	/** What a new run of the app starts with: no session in memory (saved settings stay). */
	static void newRun() {
		SessionState.resetSession();
		SessionState.deviceId = null;
		// The chained assignment clears the session id, uin and nickname together.
		AppPreferences.SDK_SESSION_ID = AppPreferences.SDK_LOGIN_UIN = AppPreferences.SDK_LOGIN_NIKE_NAME = null;
	}

	/** Runs the main looper until done holds, while the servers answer on their threads. */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 200 rounds of 50 ms of looper time and 20 ms of real sleep, about 10 s on the
		// looper's clock and 4 s of wall time, before the assertion fails.
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	/** The login screen that login (an Intent the app started) opens, once its handshake is done. */
	static ActivityController<SNSLoginActivity> loginScreen(Intent login) throws InterruptedException {
		assertEquals(SNSLoginActivity.class.getName(), login.getComponent().getClassName());
		ActivityController<SNSLoginActivity> screen = Robolectric.buildActivity(SNSLoginActivity.class, login).setup();
		// newRun cleared deviceId, so its becoming non-null marks the login screen's handshake
		// with the platform as done.
		waitFor(() -> SessionState.deviceId != null);
		return screen;
	}

	/** Types user and password on the login screen and presses its login button. */
	static void logIn(Activity screen, String user, String password) {
		((EditText) screen.findViewById(IdRes.nd_user_name)).setText(user);
		((EditText) screen.findViewById(IdRes.nd_user_pwd)).setText(password);
		screen.findViewById(IdRes.nd_btn_login).performClick();
	}

	/** Signs in on the login screen that login opens, and closes it as the SDK does. */
	static void signIn(Intent login, String user, String password) throws InterruptedException {
		ActivityController<SNSLoginActivity> screen = loginScreen(login);
		logIn(screen.get(), user, password);
		waitFor(() -> screen.get().isFinishing());
		// Finishing only marks the screen; pause, stop and destroy run the rest of its lifecycle,
		// and the idle delivers whatever those steps posted.
		screen.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
