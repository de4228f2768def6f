/*
 * Covers leaving the current account. Confirming the personal center's switch dialog reports -50
 * to the switch listener and clears auto sign-in. After that, ndLogin shows the login page, where
 * a wrong password gives the -104 error toast before the right one signs in as user2. The second
 * test recovers a password from the login page with a code sent to the phone bound on the server,
 * and first rejects a number that is not bound.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.nd.commplatform.NdCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Switching the account, from the personal center and through the API, and a password reset on the way. */
@RunWith(RobolectricTestRunner.class)
public class AccountSwitchTest extends PersonalCenterTestBase {

	@Test
	public void switchFromThePersonalCenterThenSignInAsAnother() throws Exception {
		String uin2 = server.addAccount("user2", "pass2", "Second");
		NdCommplatform platform = NdCommplatform.getInstance();
		// One-slot array written by the switch listener; it stays 1 until the listener is called.
		int[] switched = {1};
		platform.setOnSwitchAccountListener(code -> switched[0] = code);
		open("switch_account");
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(-50, switched[0]);
		// The stored auto sign-in flag is off after the switch, and the ndLogin that follows opens
		// the login page, as asserted next.
		assertFalse(AccountStore3.isAutoLoginSaved(context));

		int[] login = {1};
		platform.ndLogin(context, code -> login[0] = code);
		openStarted();
		assertTrue(page() instanceof LoginPanel);
		type("nd_user_name", "user2");
		type("nd_user_pwd", "wrong1");
		click("nd_btn_login");
		// The toast is compared with ErrorHelper's message for -104, so the test does not depend
		// on the wording.
		waitFor(() -> ErrorHelper.getErrorMessage(context, -104).equals(toast()));
		// signInOnTheLoginPage is passed the same login array, so it returns the code from the
		// ndLogin listener.
		assertEquals(0, signInOnTheLoginPage("user2", "pass2", login));
		assertEquals(uin2, platform.getLoginUin());
	}

	@Test
	public void passwordResetWithTheCodeTextedToTheBoundPhone() throws Exception {
		// The phone is bound on the server side only; the reset page must match what is typed
		// against it.
		server.center.member(uin).phone = "13800000000";
		int[] login = {1};
		NdCommplatform.getInstance().ndSwitchAccount(context, code -> login[0] = code);
		openStarted();
		type("nd_user_name", "user1");
		click("nd_btn_reset_password");
		assertTrue(page() instanceof PasswordRecovery);
		assertEquals("user1", text("resetAccountInput"));
		type("resetPhoneInput", "13900000000");
		click("resetSendCodeButton");
		// A number other than the bound one is answered with the -25005 message; toast() can be
		// null before any toast, so null is checked first.
		waitFor(() -> toast() != null && toast().equals(ErrorHelper.getErrorMessage(context, -25005)));

		type("resetPhoneInput", "13800000000");
		click("resetSendCodeButton");
		waitFor(() -> string("codeSent").equals(toast()));
		// The code is read back from what the server recorded for that phone, as a user would read
		// it from the text message.
		type("resetCodeInput", server.center.codeSentTo("13800000000"));
		click("resetSubmitButton");
		waitFor(() -> page() instanceof PasswordChangeContent);
		type("newPasswordInput", "fresh123");
		type("confirmPasswordInput", "fresh123");
		click("changePasswordSubmit");
		waitFor(() -> string("passwordChanged").equals(toast()));
		idle();
		// After the change the flow returns to the login page, where the new password must work.
		assertTrue(page() instanceof LoginPanel);
		assertEquals(0, signInOnTheLoginPage("user1", "fresh123", login));
	}
}
