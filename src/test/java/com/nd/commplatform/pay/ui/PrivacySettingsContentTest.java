/*
 * Drives the privacy settings page and checks each change on the server's member record. Choosing
 * the allow-none row stores canAdd "2". Switching the pay password on stores canPayPassword "1",
 * while switching it off asks for a password in a dialog. An empty password is refused with a
 * toast, and a real one turns the flag to "0" and stores that password. The last round shows that
 * switching on and off again with the same password also works.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import example.platform.AccountCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacySettingsContentTest extends PersonalCenterTestBase {

	/** Types into the password dialog and confirms it. */
	private void answer(String password) {
		// Acts on the most recent dialog, so it must be called right after the click that opens
		// it.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((TextView) dialog.findViewById(id("dialogInput"))).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void privacyFlagsAndPayPasswordAreKeptByTheServer() throws Exception {
		AccountCenter.Member member = server.center.member(uin);
		open("permission_set");
		// The page is used only after its allow-friends check is visible, that is, once the
		// settings have loaded.
		waitFor(() -> view("allowFriendsCheck").getVisibility() == View.VISIBLE);

		click("allowNoneRow");
		waitFor(() -> "2".equals(member.canAdd));
		assertEquals(View.VISIBLE, view("allowNoneCheck").getVisibility());

		CompoundButton payPassword = (CompoundButton) view("payPasswordSwitch");
		click("payPasswordSwitch");
		waitFor(() -> "1".equals(member.canPayPassword));
		assertTrue(payPassword.isChecked());

		click("payPasswordSwitch");
		answer("");
		// The empty password is refused locally, so the toast can be checked without waiting.
		assertEquals(string("emptyPayPassword"), toast());
		click("payPasswordSwitch");
		answer("abc123");
		waitFor(() -> "0".equals(member.canPayPassword));
		assertEquals("abc123", member.payPassword);
		assertFalse(payPassword.isChecked());

		// Switching on again asks for no password, and switching off with the stored one brings
		// the flag back to "0".
		click("payPasswordSwitch");
		waitFor(() -> "1".equals(member.canPayPassword));
		click("payPasswordSwitch");
		answer("abc123");
		waitFor(() -> "0".equals(member.canPayPassword));
		assertFalse(payPassword.isChecked());
	}
}
