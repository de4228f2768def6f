/*
 * Adds two messages to the signed-in account on the server and opens the system message list. It
 * checks that a plain message opens AppMessageView showing its send time. A message with a cmd
 * link opens SysMsgDetailPanel with an action hint naming the link text.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertTrue;

import example.platform.AccountCenter;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SysMsgPanelTest extends PersonalCenterTestBase {

	@Test
	public void messagesOfTheServerAreListedAndOpened() throws Exception {
		List<AccountCenter.Message> messages = server.center.member(uin).messages;
		// The list shows this content with its anchor tag removed, as "Your order: details", which
		// is the text the row is clicked by.
		messages.add(new AccountCenter.Message("2", "Your order: <a cmd=\"1\" params=\"42\">details</a>",
				"2024-05-02 10:00"));
		messages.add(new AccountCenter.Message("1", "Welcome to Mtbb", "2024-05-01 09:00"));
		open("system_message");
		waitFor(() -> shows("Welcome to Mtbb"));

		clickRow("Welcome to Mtbb");
		assertTrue(page() instanceof AppMessageView);
		assertTrue(shows("2024-05-01 09:00"));
		// Back returns to the list, which is waited for before the second row is clicked.
		clickText(string("frameBack"));
		waitFor(() -> shows("Your order: details"));
		clickRow("Your order: details");
		assertTrue(page() instanceof SysMsgDetailPanel);
		assertTrue(shows(string("hintActionFormat", "details")));
	}
}
