/*
 * Drives the account page opened from the personal center. It shows the signed-in account, and its
 * auto sign-in switch starts on because the base class saved auto login; turning the switch off
 * clears the stored flag. It then sets a pay password on the password page. A mismatched
 * confirmation only raises a toast. A matching one is stored by the server, after which the
 * account page is back on top.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account page: its account, the automatic sign-in switch and the pay password it sets. */
@RunWith(RobolectricTestRunner.class)
public class AccountBindingContentTest extends PersonalCenterTestBase {

	@Test
	public void autoSignInSwitchAndPayPassword() throws Exception {
		open("permit_manage");
		assertEquals(string("account_format", "user1"), text("account_text"));
		CompoundButton autoLogin = (CompoundButton) view("auto_login_switch");
		assertTrue(autoLogin.isChecked());
		click("auto_login_switch");
		assertFalse(AccountStore3.isAutoLoginSaved(context));

		// The permission row is clicked only after its layout is showing, which the test waits
		// for.
		waitFor(() -> view("permission_layout").isShown());
		click("permission_row");
		assertTrue(page() instanceof PasswordEditContent);
		type("password", "abc123");
		type("passwordConfirm", "abc124");
		clickText(string("passwordSave"));
		// The mismatch is reported at once with a toast, so no wait is needed before checking it.
		assertEquals(string("passwordMismatch"), toast());
		type("passwordConfirm", "abc123");
		clickText(string("passwordSave"));
		waitFor(() -> string("passwordSetSuccess").equals(toast()));
		assertEquals("abc123", server.center.member(uin).payPassword);
		// The return to the account page comes after the success toast, so the looper runs once
		// more before the page is checked.
		idle();
		assertTrue(page() instanceof AccountBindingContent);
	}
}
