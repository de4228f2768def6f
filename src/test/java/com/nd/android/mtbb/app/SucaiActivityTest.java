/*
 * Tests the materials screen against the StandIns servers, started in up with one account on the
 * platform and stopped in down. The screen is reached from the menu's button or from the sticker
 * list of DressupActivity, and is built from the Intent that screen recorded. Lists, thumbnails
 * and downloads arrive from server threads, so the checks wait through StandIns.waitFor on grid
 * child counts, on files in Constants' material folders and on the enabled state of each cell's
 * download button. Signing in always goes through the SDK login screen the app starts.
 */
package com.nd.android.mtbb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.model.NetSucaiItem;
import com.nd.android.mtbb.model.Shipin;
import com.nd.android.mtbb.view.PictureBox;

import example.StandInHttp;
import example.sucai.SucaiServer;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SucaiActivityTest {

	private StandIns servers;
	private MenuActivity menu;
	private SucaiActivity sucai;
	private GridView grid;

	@Before
	public void up() throws Exception {
		servers = new StandIns();
		servers.platform.addAccount("mary", "secret1", "Mary");
	}

	@After
	public void down() {
		servers.stop();
	}

	/** The materials screen as the menu's button opens it, once its online list is shown. */
	private void openFromMenu(int items) throws Exception {
		menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(R.id.btnSucai).performClick();
		// The menu's click is only recorded by its shadow; open builds the materials screen from
		// that Intent so its extras reach it.
		open(shadowOf(menu).getNextStartedActivity());
		StandIns.waitFor(() -> grid.getChildCount() == items);
	}

	private void open(Intent it) {
		sucai = Robolectric.buildActivity(SucaiActivity.class, it).setup().get();
		grid = sucai.findViewById(R.id.gridView);
	}

	/**
	 * getChildAt counts the grid's laid-out children, so cell is the index of a shown row, not of
	 * an adapter item.
	 */
	private View button(int cell) {
		return grid.getChildAt(cell).findViewById(R.id.btnDown);
	}

	private static boolean downloaded(String res) {
		// A material counts as downloaded once a file named res exists in
		// Constants.MATERIAL_SOURCE_FOLDER.
		return new File(Constants.MATERIAL_SOURCE_FOLDER, res).exists();
	}

	@Test
	public void onlineListShowsTheServersMaterialsOfEachCategory() throws Exception {
		openFromMenu(2);
		assertEquals("net_shipin_blue.png", ((NetSucaiItem) grid.getAdapter().getItem(0)).res);
		assertEquals(View.GONE, sucai.findViewById(R.id.progressBar).getVisibility());
		// Thumbnails are fetched separately after the list is shown, so the test waits for the
		// last one's file.
		StandIns.waitFor(() -> new File(Constants.MATERIAL_THUMBS_FOLDER, "net_shipin_red.png").exists());

		sucai.findViewById(R.id.btnJuese).performClick();
		// Each category button reloads the grid: one item for juese and two frames for xiangkuang.
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("juese", ((NetSucaiItem) grid.getAdapter().getItem(0)).category);
		sucai.findViewById(R.id.btnXiangkuang).performClick(); // landscape and portrait frames
		assertEquals(2, grid.getAdapter().getCount());
	}

	@Test
	public void downloadAsksForSignInAndThenTheStickerIsInTheStickerList() throws Exception {
		// DressupActivity works on ImageProcessor.tempBmp, so a blank 300x200 working image is
		// given first.
		ImageProcessor.tempBmp = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		DressupActivity dressup = Robolectric.buildActivity(DressupActivity.class,
				new Intent().putExtra("category", "shipin").putExtra("title", R.string.shipin)).setup().get();
		PictureBox list = dressup.findViewById(R.id.picbox);
		StandIns.waitFor(() -> list.getChildCount() == 3); // "more" and two bundled stickers
		// Child 0 is the "more" cell, which starts the materials screen for a result.
		list.getChildAt(0).performClick();
		Intent more = shadowOf(dressup).getNextStartedActivityForResult().intent;
		open(more);
		StandIns.waitFor(() -> grid.getChildCount() == 2);

		button(1).performClick();
		// With no session, pressing download starts the SDK login screen and nothing is fetched
		// yet.
		Intent login = shadowOf(sucai).getNextStartedActivity();
		assertFalse(downloaded("net_shipin_red.png"));
		StandIns.signIn(login, "mary", "secret1");
		// After signing in, the pending download goes on; its button is disabled when done, while
		// cell 0 stays enabled.
		StandIns.waitFor(() -> downloaded("net_shipin_red.png") && !button(1).isEnabled());
		assertTrue(button(0).isEnabled());

		sucai.findViewById(R.id.btnBack).performClick();
		// Hands the materials screen's result code back to the sticker screen, whose list then
		// reloads with the new sticker as a fourth child.
		shadowOf(dressup).receiveResult(more, shadowOf(sucai).getResultCode(), null);
		StandIns.waitFor(() -> list.getChildCount() == 4);
	}

	@Test
	public void downloadAllFetchesTheShownMaterialsNotYetDownloaded() throws Exception {
		openFromMenu(2);
		// Signing in from the menu first means downloading everything starts without a login
		// prompt.
		menu.findViewById(R.id.btnSDKLogin).performClick();
		StandIns.signIn(shadowOf(menu).getNextStartedActivity(), "mary", "secret1");

		sucai.findViewById(R.id.btnAllDown).performClick();
		StandIns.waitFor(() -> downloaded("net_shipin_blue.png") && downloaded("net_shipin_red.png")
				&& !button(0).isEnabled() && !button(1).isEnabled());
	}

	@Test
	public void localListDeletesTheSelectedMaterials() throws Exception {
		openFromMenu(2);
		sucai.findViewById(R.id.btnLocalSucai).performClick();
		StandIns.waitFor(() -> grid.getChildCount() == 2); // the two bundled stickers
		View deleteBar = sucai.findViewById(R.id.deleteSecondary);
		Shipin kept = (Shipin) grid.getAdapter().getItem(1);

		// Selecting a cell marks it and shows the delete bar; deleting removes only the marked
		// item and hides the bar.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(View.VISIBLE, grid.getChildAt(0).findViewById(R.id.sure).getVisibility());
		assertEquals(View.VISIBLE, deleteBar.getVisibility());
		sucai.findViewById(R.id.btnDelete).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals(View.GONE, deleteBar.getVisibility());

		sucai.findViewById(R.id.btnOnlineSucai).performClick();
		sucai.findViewById(R.id.btnLocalSucai).performClick(); // read again from the database
		assertEquals(1, grid.getAdapter().getCount());
		// The item left is the second one, compared by its source.
		assertEquals(kept.source, ((Shipin) grid.getAdapter().getItem(0)).source);
	}

	@Test
	public void aRefusedListIsToldAndLeavesTheGridEmpty() throws Exception {
		// Replaces the shared servers with a materials server given another Authorization value,
		// so the list request is refused; down() still calls servers.stop() afterwards.
		servers.stop();
		StandInHttp http = new StandInHttp();
		new SucaiServer(new File("stubs/example/sucai/materials"), "Basic another").start(http);
		try {
			menu = Robolectric.setupActivity(MenuActivity.class);
			menu.findViewById(R.id.btnSucai).performClick();
			open(shadowOf(menu).getNextStartedActivity());
			StandIns.waitFor(() -> sucai.findViewById(R.id.progressBar).getVisibility() == View.GONE);
			// Another 100 ms of looper time lets the toast posted after the progress bar hides be
			// shown.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals("鉴权失败", ShadowToast.getTextOfLatestToast());
			assertEquals(0, grid.getChildCount());
		} finally {
			http.stop();
		}
	}

	@Test
	public void aDownloadStaysMarkedWhenItsCategoryIsShownAgainAfterTheLocalTab() throws Exception {
		openFromMenu(2);
		menu.findViewById(R.id.btnSDKLogin).performClick();
		StandIns.signIn(shadowOf(menu).getNextStartedActivity(), "mary", "secret1");
		// Visits the local tab before the online list, then downloads cell 1 and changes category
		// away and back.
		sucai.findViewById(R.id.btnLocalSucai).performClick(); // lists what is downloaded so far
		sucai.findViewById(R.id.btnOnlineSucai).performClick();
		StandIns.waitFor(() -> grid.getChildCount() == 2);
		button(1).performClick();
		StandIns.waitFor(() -> downloaded("net_shipin_red.png") && !button(1).isEnabled());

		sucai.findViewById(R.id.btnJuese).performClick();
		sucai.findViewById(R.id.btnShipin).performClick();
		StandIns.waitFor(() -> grid.getChildCount() == 2);
		// Reloading the shipin list keeps item 1 flagged hasDown, so its button stays disabled
		// while cell 0 stays enabled.
		assertTrue(((NetSucaiItem) grid.getAdapter().getItem(1)).hasDown);
		assertFalse(button(1).isEnabled());
		assertTrue(button(0).isEnabled());
	}
}
