/*
 * Loads recharge records into the record list in pages of ten and narrows them by month. Eleven
 * card recharges in one past month and one sms recharge on the first of the current month make
 * twelve rows in all. The first month in the month dialog leaves just the sms record, and its
 * detail page shows the amount and the type.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MoreRechargesViewTest extends PersonalCenterTestBase {

	/**
	 * Counts data rows only: headers and footers are subtracted, and -1 means no adapter yet, so a
	 * wait never takes an unset list as loaded.
	 */
	private static int rows(ListView list) {
		return list.getAdapter() == null ? -1
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void rechargesArePagedAndPickedByMonth() throws Exception {
		for (int day = 1; day <= 11; day++) {
			server.center.recharge(uin, String.format("2020-01-%02d 10:00:00", day), "card", day);
		}
		// Formats the current year and month with day 01, so this record always falls in the
		// current month whenever the test runs.
		server.center.recharge(uin, String.format("%tY-%<tm-01 08:00:00", Calendar.getInstance()), "sms", 20);
		open("recharge_record");
		click("menu_primary");
		ListView list = (ListView) page().getChildAt(0);
		waitFor(() -> rows(list) == 10);

		// Position 10 is the item right after the first ten rows, the footer that loads the next
		// page; once everything is loaded the footer is removed.
		list.getAdapter().getView(10, null, list).performClick();
		waitFor(() -> rows(list) == 12);
		assertEquals(0, list.getFooterViewsCount());

		clickText(string("select_month"));
		// Item 0 of the month list leaves only the current month's record.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		waitFor(() -> rows(list) == 1);
		clickRow("sms");
		assertTrue(page() instanceof RechargeRecordDetailView);
		assertTrue(shows("20.00"));
		assertTrue(shows("sms"));
	}
}
