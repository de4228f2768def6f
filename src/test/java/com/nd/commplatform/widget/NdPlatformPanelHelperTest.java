/*
 * Before each test, NdCommplatform is initialised with app id 101 and its key on the Robolectric
 * application. Each test calls an SDK entry point that starts a host activity. It then builds that
 * activity from the recorded Intent and checks the shown pages by their visible text or by id in
 * the decor view. One test walks the page stack of SNSControlCenterActivity through a page pushed
 * on top, the title bar's back, the back key and finishing. The other rotates SNSLoginActivity and
 * checks that the register page switches layout while keeping its input.
 */
package com.nd.commplatform.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.activity.SNSControlCenterActivity;
import com.nd.commplatform.activity.SNSLoginActivity;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.pay.ui.ActivityRouter;
import com.nd.commplatform.pay.ui.Res;
import com.nd.commplatform.pay.ui.ResourceIds;
import com.nd.commplatform.pay.ui.RechargeMenuView;
import com.nd.commplatform.pay.ui.RegisterContent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The host activities show the SDK's pages in NdPlatformPanelHelper's frame. */
@RunWith(RobolectricTestRunner.class)
public class NdPlatformPanelHelperTest {
	private Application context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		NdAppInfo info = new NdAppInfo();
		info.setCtx(context);
		info.setAppId(101);
		info.setAppKey("key101");
		NdCommplatform.getInstance().initial(0, info);
	}

	private static void idle() {
		// Runs the main looper's tasks due within the next 50 ms of Robolectric's clock, so
		// delayed posts run as well as immediate ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	private <T extends Activity> ActivityController<T> startHost(Class<T> type) {
		// This takes the Intent the preceding launch call recorded, so startHost must follow that
		// call directly. Without a started activity the Intent is null and the next line throws.
		Intent intent = shadowOf(context).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// setup drives the activity through create, start, resume and visible; the idle after it
		// lets pages posted during startup show.
		ActivityController<T> host = Robolectric.buildActivity(type, intent).setup();
		idle();
		return host;
	}

	@Test
	public void pageShowsWithItsTitleBarAndBackLeavesIt() {
		RechargeMenuView.launch(context);
		ActivityController<SNSControlCenterActivity> host = startHost(SNSControlCenterActivity.class);
		View decor = host.get().getWindow().getDecorView();
		String menuTitle = context.getString(Res.ResString.recharge_menu_title);
		assertTrue(shown(decor, menuTitle));
		View back = find(decor, context.getString(ResourceIds.ResString.frameBack));
		assertEquals(View.VISIBLE, back.getVisibility());
		assertFalse(shown(decor, context.getString(ResourceIds.ResString.frameClose)));

		// The records menu opens the agreement page on top; its title replaces the menu's.
		ActivityRouter.reshowPage(1007, null);
		// The page change is posted, so the titles are read only after idling.
		idle();
		assertTrue(shown(decor, context.getString(Res.ResString.agreementTitle)));
		assertFalse(shown(decor, menuTitle));

		// The title bar's back button goes back as the back key does.
		back.performClick();
		idle();
		assertTrue(shown(decor, menuTitle));
		// Back from the second page pops it and leaves the host running.
		assertFalse(host.get().isFinishing());

		// Back on the last page closes the host.
		host.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(host.get().isFinishing());
		// Ending the lifecycle here keeps the activity from outliving the test.
		host.pause().stop().destroy();
	}

	@Test
	public void rotationRebuildsThePageAndKeepsItsInput() {
		RegisterContent.openTips(context, "tips", true);
		ActivityController<SNSLoginActivity> host = startHost(SNSLoginActivity.class);
		View decor = host.get().getWindow().getDecorView();
		EditText account = (EditText) decor.findViewById(Res.id.register_account);
		account.setText("alice");
		// The default qualifiers are portrait, so the ScrollView form is expected first.
		assertTrue(portraitLayout(decor));
		// Opened from the control center, the page is shown with the frame's close bar.
		assertTrue(shown(decor, context.getString(ResourceIds.ResString.frameClose)));

		// +land adds landscape to the current qualifiers. The decor read before the change is used
		// for the later checks, so they pass only if the page is rebuilt in that same window.
		RuntimeEnvironment.setQualifiers("+land");
		host.configurationChange();
		idle();
		assertFalse(portraitLayout(decor));
		// The register_account view is looked up again after the rebuild, and the typed text must
		// have carried over to it.
		assertEquals("alice", ((EditText) decor.findViewById(Res.id.register_account)).getText().toString());

		// The close bar leaves the SDK.
		find(decor, context.getString(ResourceIds.ResString.frameClose)).performClick();
		// The close bar finishes the host directly, without a back step.
		assertTrue(host.get().isFinishing());
		host.pause().stop().destroy();
	}

	/** register.xml, the portrait form, is a ScrollView; register_land.xml is not. */
	private static boolean portraitLayout(View decor) {
		View form = decor.findViewById(Res.id.register_account);
		// Walks up from register_account until a parent is no longer a View, at the top of the
		// window. The layout counts as portrait when an ancestor is a ScrollView whose grandparent
		// is a RegisterContent. If the field is not found, the loop does not run and the result is
		// false.
		for (View v = form; v != null && v.getParent() instanceof View; v = (View) v.getParent()) {
			if (v instanceof ScrollView && ((View) v.getParent()).getParent() instanceof RegisterContent) {
				return true;
			}
		}
		return false;
	}

	private static boolean shown(View view, String text) {
		// find checks only the matched view's own visibility, while isShown also requires every
		// ancestor to be visible and the view to be attached.
		View found = find(view, text);
		return found != null && found.isShown();
	}

	/**
	 * A depth-first search in child order that returns the first visible TextView whose whole text
	 * equals the given string. Children of a hidden group are still searched, so callers that need
	 * on-screen views use shown.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())
				&& view.getVisibility() == View.VISIBLE) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
