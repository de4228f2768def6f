/*
 * Signs user3 and then user2 in through ndSwitchAccount, so three accounts are remembered on the
 * device, then opens the account list through ndEnterAccountManage. It checks that the current
 * account user2 is marked and has no sign-in button, and deletes user3 in edit mode. It then signs
 * in with user1, whose saved password lets the host activity finish with no login page. Finally it
 * checks that user3 is gone from the stored history as well.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.nd.commplatform.NdCommplatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The accounts signed in on this device, from ndEnterAccountManage: sign in with one, forget another. */
@RunWith(RobolectricTestRunner.class)
public class AccountListPanelTest extends PersonalCenterTestBase {

	/** The row of the list that shows this account. */
	private View row(String account) {
		ListView list = (ListView) view("list_accounts");
		// Only the rows attached to the ListView are searched, so an account scrolled out of view
		// gives null just as a removed one does.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (account.equals(((TextView) row.findViewById(id("item_name"))).getText().toString())) {
				return row;
			}
		}
		return null;
	}

	@Test
	public void accountsOfTheDeviceAreListedSwitchedAndForgotten() throws Exception {
		server.addAccount("user2", "pass2", "Second");
		server.addAccount("user3", "pass3", "Third");
		NdCommplatform platform = NdCommplatform.getInstance();
		// A one-slot array lets the lambdas write the listener's result code; 1 stands for no
		// answer yet and 0 for success.
		int[] login = {1};
		// user2 is signed in last, so it is the current account when the list opens.
		for (String user : new String[] {"user3", "user2"}) {
			platform.ndSwitchAccount(context, code -> login[0] = code);
			openStarted();
			assertEquals(0, signInOnTheLoginPage(user, user.replace("user", "pass"), login));
		}

		assertEquals(0, platform.ndEnterAccountManage(context, code -> login[0] = code));
		openStarted();
		assertTrue(page() instanceof AccountListPanel);
		// Rows fill in after the list loads, so the test waits until both accounts other than the
		// current one appear.
		waitFor(() -> row("user1") != null && row("user3") != null);
		assertEquals(View.VISIBLE, row("user2").findViewById(id("item_current")).getVisibility());
		assertEquals(View.INVISIBLE, row("user2").findViewById(id("item_login")).getVisibility());

		click("btn_edit");
		// In edit mode the row's toggle is clicked before its delete button, and the row is gone
		// once the looper has run.
		row("user3").findViewById(id("item_toggle")).performClick();
		row("user3").findViewById(id("item_delete")).performClick();
		idle();
		assertEquals(null, row("user3"));
		click("btn_edit");

		// Reset so that the wait below sees the code from this sign-in, not from the earlier ones.
		login[0] = 1;
		// its password is remembered on the device: no login page
		row("user1").findViewById(id("item_login")).performClick();
		// The finishing activity is destroyed by hand and host is cleared, so stop() does not
		// destroy it a second time.
		waitFor(() -> host.get().isFinishing());
		host.pause().stop().destroy();
		host = null;
		waitFor(() -> login[0] == 0);
		assertEquals(uin, platform.getLoginUin());
		// The deleted account is removed from the stored sign-in history too, not just from the
		// list.
		assertFalse(AccountHistoryStore.getHistory().contains("user3"));
	}
}
