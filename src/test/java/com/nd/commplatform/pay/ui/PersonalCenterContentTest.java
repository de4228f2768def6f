/*
 * Opens the personal center through ndEnterPlatform with the app's own settings. The first test
 * adds an app-defined entry and passes the consume flag. The record entry is then labelled for
 * consumption, clicking the app's row calls its listener with the same item object, and the record
 * entry opens the payment record list. The second passes a list of config items and checks that
 * entries left out of it are GONE.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdCommplatform.PersonalCenterItem;
import com.nd.commplatform.entry.NdConfigItemEnum;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The personal center as the app configures it: its own entries, the record entry, only some entries. */
@RunWith(RobolectricTestRunner.class)
public class PersonalCenterContentTest extends PersonalCenterTestBase {

	@Test
	public void appEntriesAndTheConsumeRecordEntry() throws Exception {
		PersonalCenterItem[] clicked = {null};
		// The item's click listener records the item it receives, so the test can check it is the
		// very instance passed in.
		PersonalCenterItem works = new PersonalCenterItem(7, new ColorDrawable(0xff3366cc), "My works", null,
				null, item -> clicked[0] = item);
		// ndEnterPlatform returns 0 when it has started the activity; openStarted then builds it.
		assertEquals(0, NdCommplatform.getInstance().ndEnterPlatform(context, 0,
				NdCommplatform.RechargeConsumeFlag.EFlagConsume, Arrays.asList(works)));
		openStarted();
		assertEquals(string("consume_record_entry"), text("recharge_record_title"));
		clickRow("My works");
		assertSame(works, clicked[0]);
		click("recharge_record");
		assertTrue(page() instanceof PayRecordList);
	}

	@Test
	public void onlyTheConfiguredEntries() throws Exception {
		assertEquals(0, NdCommplatform.getInstance().ndEnterPlatform(context, 0,
				Arrays.asList(NdConfigItemEnum.PersionInfo, NdConfigItemEnum.About)));
		openStarted();
		assertEquals(View.VISIBLE, view("personal_info").getVisibility());
		assertEquals(View.VISIBLE, view("about").getVisibility());
		// GONE rather than INVISIBLE: entries left out of the list take no room in the layout.
		assertEquals(View.GONE, view("permit_manage").getVisibility());
		assertEquals(View.GONE, view("switch_account").getVisibility());
	}
}
