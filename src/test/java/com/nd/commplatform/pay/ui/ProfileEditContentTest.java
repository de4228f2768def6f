/*
 * Edits the profile from the personal center and checks the server's member record. An avatar
 * picked from the gallery is uploaded as a square image, and an empty nickname is refused. Then
 * the nickname, real name, sex, birth date and area are set through list dialogs and saved. After
 * that the session nickname is updated and the personal center is back on top.
 */
package com.nd.commplatform.pay.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.util.Calendar;

import example.platform.AccountCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileEditContentTest extends PersonalCenterTestBase {

	/**
	 * Clicks an item of the latest list dialog; the birth date and area pickers open their next
	 * dialog after each choice, so the calls follow the dialogs in order.
	 */
	private void choose(int index) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		idle();
	}

	@Test
	public void profileIsEditedOnTheServer() throws Exception {
		open("personal_info");
		waitFor(() -> "Nick".equals(text("nickName")));
		click("avatarArea");
		ShadowAlertDialog.getLatestAlertDialog().findViewById(id("pickGallery")).performClick();
		idle();
		// The gallery pick is started for a result from the host; the test answers it itself with
		// a bitmap in the data extra.
		Intent pick = shadowOf(host.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap picture = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		shadowOf(host.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", picture));
		waitFor(() -> string("avatarUploadSuccess").equals(toast()));
		byte[] photo = server.center.member(uin).photo;
		Bitmap uploaded = BitmapFactory.decodeByteArray(photo, 0, photo.length);
		// The 300 by 200 picture reaches the server as 200 by 200, so the page makes it square at
		// its shorter side before uploading.
		assertEquals(200, uploaded.getWidth());
		assertEquals(200, uploaded.getHeight());

		type("nickName", "");
		clickText(string("profileSave"));
		// The empty nickname is refused with a toast before anything is sent.
		assertEquals(string("nickNameEmpty"), toast());

		type("nickName", "Bob");
		type("trueName", "Bob Li");
		click("sex");
		// Item 1 of the sex list is stored as "2" on the server, as asserted below.
		choose(1);
		click("birthDate");
		// The year list counts down from the current year, so this index picks 1990; items 4 and 8
		// then pick month 5 and day 9, as the stored date shows.
		choose(Calendar.getInstance().get(Calendar.YEAR) - 1990);
		choose(4);
		choose(8);
		CityTable cities = CityTable.getInstance(context);
		// Province and city are chosen by their names' positions in CityTable, so the test follows
		// the table rather than fixed indexes.
		String province = cities.getName("320000");
		click("area");
		choose(cities.getProvinces().indexOf(province));
		choose(cities.getCities(province).indexOf(cities.getName("320200")));
		clickText(string("profileSave"));
		waitFor(() -> string("profileSaveSuccess").equals(toast()));

		AccountCenter.Member profile = server.center.member(uin);
		assertEquals("Bob Li", profile.trueName);
		assertEquals("2", profile.sex);
		assertEquals("1990-05-09", profile.bornYear + "-" + profile.bornMonth + "-" + profile.bornDay);
		assertEquals("320000", profile.province);
		assertEquals("320200", profile.city);
		// Saving also updates the nickname kept in the session state, not just the one on the
		// server.
		assertEquals("Bob", SessionState.nickName);
		assertTrue(page() instanceof PersonalCenterContent);
	}
}
