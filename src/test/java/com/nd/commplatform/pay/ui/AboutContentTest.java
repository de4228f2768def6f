/*
 * Checks the about page of the personal center: the merchant name set on the server arrives
 * through a reply, while the app_name and team fields are read right away, the latter as the
 * formatted SDK version.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutContentTest extends PersonalCenterTestBase {

	@Test
	public void aboutShowsTheAppAndItsMerchant() throws Exception {
		server.center.merchant = "Photo Works";
		open("about");
		// The merchant comes from a server reply, so the test waits for it before reading the
		// other fields.
		waitFor(() -> text("company").equals("Photo Works"));
		assertEquals("user1", text("app_name"));
		assertEquals(string("version_format", AccountManager.getInstance().getSdkVersion()), text("team"));
	}
}
