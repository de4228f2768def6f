package com.nd.android.mtbb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.nd.android.mtbb.R;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	@Test
	public void splashCoversTheMenuForASecond() {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		assertEquals(View.VISIBLE, menu.findViewById(R.id.loadingView).getVisibility());
		ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
		assertEquals(View.GONE, menu.findViewById(R.id.loadingView).getVisibility());
	}

	@Test
	public void backClosesTheWholeApp() {
		MenuActivity menu = Robolectric.setupActivity(MenuActivity.class);
		SucaiActivity sucai = Robolectric.buildActivity(SucaiActivity.class).create().get();
		assertTrue(menu.onKeyDown(KeyEvent.KEYCODE_BACK,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(menu.isFinishing());
		assertTrue(sucai.isFinishing());
	}
}
