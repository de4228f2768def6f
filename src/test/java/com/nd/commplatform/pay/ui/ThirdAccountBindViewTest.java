/*
 * Registers a third party with clientLogin 1 and one account with its secret, then opens the
 * account page's platform list, where the party shows as not bound. The SDK's bind form refuses a
 * missing secret locally. A correct secret binds the account on the server and shows a success
 * dialog naming the party, the account and the user. Clicking the bound row again and confirming
 * unbinds it.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import example.platform.AccountCenter;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A third party's account bound with its secret from the account page, then unbound; the stand-in is the third party. */
@RunWith(RobolectricTestRunner.class)
public class ThirdAccountBindViewTest extends PersonalCenterTestBase {

	/**
	 * Clicks the positive button of the newest dialog, then idles so the work the click posts has
	 * run before the next check.
	 */
	private void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void thirdPartyAccountIsBoundWithItsSecretThenUnbound() throws Exception {
		server.center.addThirdParty("7", "Chirp", 1).secrets.put("bird", "tweet1");
		// This is the server's own live map, so the waitFor calls below see binds and unbinds as
		// the server applies them.
		Map<String, String> bound = server.center.member(uin).thirdAccounts;
		open("permit_manage");
		waitFor(() -> text("bind_hint").equals(string("bind_hint")));
		click("platform_row");
		assertTrue(page() instanceof ThirdPartyBindPanel);
		assertTrue(shows(string("notBound")));

		clickRow("Chirp");
		assertTrue(page() instanceof ThirdAccountBindView);
		type("account_input", "bird");
		clickText(string("submit"));
		// An account without a secret is refused with a toast before any request is sent.
		assertEquals(string("secret_empty"), toast());
		type("secret_input", "tweet1");
		clickText(string("submit"));
		waitFor(() -> "bird".equals(bound.get("7")));
		String message = string("bind_success_message", "Chirp", "bird", "user1");
		// The bind answer comes back asynchronously, so the test polls until a dialog exists and
		// carries the expected message.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		confirm();
		assertTrue(page() instanceof ThirdPartyBindPanel);
		assertTrue(shows(string("bound")));

		clickRow("Chirp");
		// On a bound row the click asks for confirmation, and confirming sends the unbind.
		confirm();
		waitFor(() -> bound.isEmpty());
		waitFor(() -> shows(string("notBound")));
		assertFalse(shows(string("bound")));
	}
}
