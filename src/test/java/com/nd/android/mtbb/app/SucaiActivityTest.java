package com.nd.android.mtbb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.model.NetSucaiItem;
import com.nd.android.mtbb.model.Shipin;
import com.nd.android.mtbb.model.SucaiManager;

import example.StandInHttp;
import example.sucai.SucaiServer;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SucaiActivityTest {

	private StandInHttp http;

	@Before
	public void up() throws Exception {
		http = new StandInHttp();
		new SucaiServer(new File("stubs/example/sucai/materials"), Constants.BASE64_Authorization)
				.start(http);
	}

	@After
	public void down() {
		http.stop();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private SucaiActivity openFromMenu() {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		menu.findViewById(R.id.btnSucai).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		return Robolectric.buildActivity(SucaiActivity.class, next).setup().get();
	}

	@Test
	public void onlineListShowsTheServersMaterialsOfEachCategory() throws Exception {
		SucaiActivity sucai = openFromMenu();
		final GridView grid = sucai.findViewById(R.id.gridView);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
		assertEquals("net_shipin_blue.png", ((NetSucaiItem) grid.getAdapter().getItem(0)).res);
		assertEquals(View.GONE, sucai.findViewById(R.id.progressBar).getVisibility());

		sucai.findViewById(R.id.btnJuese).performClick();
		assertEquals(1, grid.getAdapter().getCount());
		assertEquals("juese", ((NetSucaiItem) grid.getAdapter().getItem(0)).category);
		sucai.findViewById(R.id.btnXiangkuang).performClick();
		assertEquals(2, grid.getAdapter().getCount());
		System.out.println("children " + grid.getChildCount());
	}
}
