/*
 * Shared setup for the personal center tests. Before each test it starts a local platform server
 * with one account, initialises NdCommplatform with the same app id and key, and stores that
 * account's password with auto sign-in. It then waits for ndLogin to succeed. Tests open the SDK
 * activities the platform starts, keep the current one as host, and drive its views by resource
 * name through small helpers; each helper that clicks runs the main looper afterwards. waitFor
 * advances the looper and real time together, because server replies arrive on other threads. Only
 * one host is alive at a time: it is destroyed before the next is built and in stop().
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.R;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.widget.NdFrameInnerContent;

import example.StandInHttp;
import example.platform.PlatformServer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The personal center's pages against the platform stand-in: a user with a saved password signs
 * in (auto sign-in, acts 1 and 2), then opens the personal center as the app does
 * (ndEnterPlatform) and reaches a page from it.
 */
public abstract class PersonalCenterTestBase {
	static final int APP_ID = 101;
	static final String APP_KEY = "00112233445566778899aabbccddeeff";

	StandInHttp http;
	protected PlatformServer server;
	protected String uin;
	protected Application context;
	/**
	 * The activity under test; null when none is open or after a finished one has been destroyed
	 * by hand.
	 */
	ActivityController<? extends Activity> host;

	@Before
	public void signIn() throws Exception {
		context = RuntimeEnvironment.getApplication();
		// Session state is static, so it is reset here to keep one test's sign-in out of the next.
		SessionState.resetSession();
		startServer();
		uin = server.addAccount("user1", "pass1", "Nick");
		NdCommplatform platform = NdCommplatform.getInstance();
		NdAppInfo info = new NdAppInfo();
		info.setCtx(context);
		info.setAppId(APP_ID);
		info.setAppKey(APP_KEY);
		platform.initial(0, info);
		// Saving the name, the password and the auto-login flag before ndLogin lets it sign in
		// without a login page.
		AccountStore3.setSavedUserName(context, "user1");
		AccountStore3.setSavedPassword(context, "pass1");
		AccountStore3.setAutoLogin(context, true);
		AccountStore3.setPasswordSaved(context, true);
		AccountStore3.commit(context);
		final int[] code = {1};
		platform.ndLogin(context, result -> code[0] = result);
		// A result of 0 means the sign-in succeeded; until then code stays at 1.
		waitFor(() -> code[0] == 0);
	}

	@After
	public void stop() {
		if (host != null) {
			host.pause().stop().destroy();
		}
		// The HTTP server is stopped even when no host was ever opened.
		http.stop();
	}

	private void startServer() throws java.io.IOException {
		http = new StandInHttp();
		// The server is keyed to the same app id and key given to initial, and is named after the
		// app's string resource.
		server = new PlatformServer(APP_ID, APP_KEY, context.getString(R.string.app_name));
		server.start(http);
	}

	/** Restarts the platform stand-in: it forgets its sessions and accounts. */
	protected void restartServer() throws java.io.IOException {
		// The old server stops before the new one starts, and the new one has no accounts, so
		// tests must add any they need.
		http.stop();
		startServer();
	}

	/** Opens the personal center and clicks its entry with that id: the page it opens. */
	NdFrameInnerContent open(String entry) throws ReflectiveOperationException {
		// A 0 return means the control center activity was started, which openStarted then builds.
		assertEquals(0, NdCommplatform.getInstance().ndEnterPlatform(0, context));
		openStarted();
		click(entry);
		return page();
	}

	/** Builds the SDK activity (control center or login) that was started last, as the system would. */
	void openStarted() throws ReflectiveOperationException {
		// Takes the last intent the application started off the queue; if nothing was started it
		// is null and the next step fails.
		Intent intent = shadowOf(context).getNextStartedActivity();
		if (host != null) {
			host.pause().stop().destroy();
		}
		// The activity class is read from the intent, so the same helper serves the control center
		// and the login activity.
		host = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup();
		idle();
		// Drains the activities the host started for a result while being set up, so later checks
		// see only what the test itself set off.
		while (shadowOf(host.get()).getNextStartedActivityForResult() != null) {
			// what opened the host
		}
	}

	/** Signs in on the login page that is showing: the login listener's code. */
	int signInOnTheLoginPage(String user, String password, int[] login) throws Exception {
		// after a sign-out the page first opens a new session (key exchange), as its loading shows
		waitFor(() -> AccountManager.getInstance().isVerified());
		type("nd_user_name", user);
		type("nd_user_pwd", password);
		click("nd_btn_login");
		// The login activity finishes once sign-in is done; it is destroyed and host is cleared so
		// the next openStarted or stop() does not destroy it again.
		waitFor(() -> host.get().isFinishing());
		host.pause().stop().destroy();
		host = null;
		return login[0];
	}

	/** The page on top in the host activity. */
	NdFrameInnerContent page() {
		try {
			// The current page sits in the host's private panelController field, read by
			// reflection; a host without that field raises IllegalStateException.
			java.lang.reflect.Field field = host.get().getClass().getDeclaredField("panelController");
			field.setAccessible(true);
			return ((PanelNavigator) field.get(host.get())).getCurrentContent();
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	View view(String name) {
		View view = host.get().getWindow().getDecorView().findViewById(id(name));
		// A missing id fails here with the resource name as the message, rather than with a later
		// NullPointerException.
		assertTrue(name, view != null);
		return view;
	}

	void click(String name) {
		view(name).performClick();
		idle();
	}

	void type(String name, String text) {
		((TextView) view(name)).setText(text);
	}

	String text(String name) {
		return ((TextView) view(name)).getText().toString();
	}

	int id(String name) {
		// Ids are looked up by name at run time; an unknown name gives 0, and view() then fails
		// its assertion.
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}

	String string(String name, Object... args) {
		// Extra args fill the string's format placeholders, e.g. string("account_format", "user1")
		// gives the account line the account page shows.
		return context.getString(context.getResources().getIdentifier(name, "string",
				context.getPackageName()), args);
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static TextView find(View view, String text) {
		// Depth-first search for the first TextView whose text equals the given text and that is
		// itself VISIBLE; contentEquals accepts any CharSequence, such as styled text. Only the
		// view's own visibility is checked, so a visible child of a hidden parent still matches.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
				&& view.getVisibility() == View.VISIBLE) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Clicks the visible view that shows this text. */
	void clickText(String text) {
		TextView view = find(host.get().getWindow().getDecorView(), text);
		assertTrue(text, view != null);
		view.performClick();
		idle();
	}

	/** Clicks the row (the nearest clickable view) that shows this text. */
	void clickRow(String text) {
		View view = find(host.get().getWindow().getDecorView(), text);
		assertTrue(text, view != null);
		// Walks up from the matched text to the nearest ancestor with a click listener, so the
		// text must sit inside a clickable view.
		while (!view.hasOnClickListeners()) {
			view = (View) view.getParent();
		}
		view.performClick();
		idle();
	}

	boolean shows(String text) {
		return find(host.get().getWindow().getDecorView(), text) != null;
	}

	static void idle() {
		// Runs the tasks due within the next 500 ms of looper time, enough for short delays posted
		// after a click.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Runs the main looper until the stand-in's answers have arrived. */
	protected static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Up to 3000 rounds of 10 ms, about 30 seconds of real time, before the assertion below
		// fails.
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			// the clock moves too, for what the pages post with a delay
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		// Checking once more turns a timeout into a test failure instead of letting the test go
		// on.
		assertTrue(done.getAsBoolean());
		// what the answer set off (a page shown after a short delay)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
