/*
 * Drives the feedback page against the server. It waits for the merchant line built from the
 * server's merchant and the user's name, then checks the service phone text and that confirming
 * the dialog dials it. Blank feedback is refused with a toast, and trimmed feedback reaches the
 * server's list, after which the input is cleared.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ServiceContactContentTest extends PersonalCenterTestBase {

	@Test
	public void feedbackReachesTheServer() throws Exception {
		open("feedback");
		waitFor(() -> text("merchant_text").equals(string("service_info_merchant_format", "user1", "Mtbb Studio")));
		assertEquals("4008000000", text("service_phone"));
		click("service_phone");
		// The call starts only after the dialog's positive button. idle lets the work it posts run
		// before the started activity is read.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("tel://4008000000", shadowOf(context).getNextStartedActivity().getDataString());

		// Input made only of spaces counts as empty, so no request is sent.
		type("feedback_content", "   ");
		clickText(string("submit"));
		assertEquals(string("feedback_empty"), toast());

		type("feedback_content", " Nice stickers ");
		type("feedback_contact", "13800000000");
		clickText(string("submit"));
		waitFor(() -> string("feedback_sent").equals(toast()));
		// Type 0, the content without its surrounding spaces, and the contact, joined as the
		// server stores them.
		assertEquals(Arrays.asList("0|Nice stickers|13800000000"), server.center.feedback);
		assertEquals("", text("feedback_content"));
	}
}
