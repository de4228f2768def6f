/*
 * Binds a phone to the signed-in account from the account page, then changes it. With
 * asksToBindPhone set on the server the page shows the phone as unbound, and the account row opens
 * the binding page. There a number that is too short is refused on the spot, while a full one gets
 * a code that the test reads back from the server. Once the phone is bound, the same row opens the
 * verify page, which changes the number with a code sent to the new phone.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import example.platform.AccountCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Phone binding from the account page: the code the stand-in texts binds the phone, then changes it. */
@RunWith(RobolectricTestRunner.class)
public class PhoneDialerTest extends PersonalCenterTestBase {

	@Test
	public void phoneIsBoundWithTheTextedCodeThenChanged() throws Exception {
		AccountCenter center = server.center;
		center.asksToBindPhone = true;
		open("permit_manage");
		// The bind status comes from a server reply, so the test waits for it before clicking the
		// row.
		waitFor(() -> text("bind_status").equals(string("phone_unbound")));
		click("account_type_row");
		assertTrue(page() instanceof PhoneDialer);
		assertEquals(string("bindPhoneHint", "user1"), text("bindHintText"));

		type("bindPhoneInput", "1380000");
		click("bindSendCodeButton");
		// The short number is refused with a toast right away, with no server reply to wait for.
		assertEquals(string("bindPhoneInvalid"), toast());
		type("bindPhoneInput", "13800000000");
		click("bindSendCodeButton");
		waitFor(() -> string("codeSent").equals(toast()));
		type("bindCodeInput", center.codeSentTo("13800000000"));
		click("bindSubmitButton");
		// The server records the bound phone before the confirmation dialog appears, so both are
		// waited for in turn.
		waitFor(() -> "13800000000".equals(center.member(uin).phone));
		waitFor(() -> ShadowAlertDialog.getLatestDialog() != null);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming the dialog returns to the account page, which then reports the phone as
		// bound.
		assertTrue(page() instanceof AccountBindingContent);
		waitFor(() -> text("bind_status").equals(string("phone_bound")));

		click("account_type_row");
		// With a phone bound, the account row leads to PhoneVerifyContent instead of the binding
		// page.
		assertTrue(page() instanceof PhoneVerifyContent);
		waitFor(() -> text("currentPhoneText").equals(string("currentPhoneFormat", "user1", "13800000000")));
		type("changePhoneInput", "13900000000");
		click("changePhoneSendCodeButton");
		// Waiting until the server has recorded a code for the new number shows the send request
		// arrived before the code is typed.
		waitFor(() -> center.codeSentTo("13900000000") != null);
		type("changePhoneCodeInput", center.codeSentTo("13900000000"));
		click("changePhoneSubmitButton");
		waitFor(() -> string("phoneChanged").equals(toast()));
		assertEquals("13900000000", center.member(uin).phone);
	}
}
