package com.nd.android.mtbb.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;
import com.nd.android.mtbb.R;
import com.nd.android.mtbb.graphics.scene.DayanjingScene;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.view.SgsImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DayanjingActivityTest {

	/** Vertical stripes, so that any bending of the image shows in its pixels. */
	static Bitmap stripes(int w, int h) {
		int[] px = new int[w * h];
		for (int i = 0; i < px.length; i++) {
			px[i] = i % w % 6 < 3 ? 0xFF2040C0 : 0xFFF0E020;
		}
		return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	static Bitmap shown(DayanjingActivity a) {
		SgsImageView iv = (SgsImageView) a.findViewById(R.id.imageView);
		return ((DayanjingScene) iv.getSceneManager()).getBackground();
	}

	/** A tap bulges the area under the finger; back, next and restore walk the steps; save keeps it. */
	@Test
	public void tapBulgesUnderTheFingerAndSaveKeepsIt() throws Exception {
		Bitmap orig = stripes(200, 200);
		ImageProcessor.tempBmp = orig;
		ImageProcessor.history.clearAll();
		ImageProcessor.history.saveStep(orig);
		DayanjingActivity a = Robolectric.buildActivity(DayanjingActivity.class).setup().get();

		tap(a.findViewById(R.id.imageView), 100, 100);
		for (int i = 0; i < 500 && shown(a) == orig; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Bitmap bulged = shown(a);
		int[] before = AndroidUtils.bitmapToIntArray(orig);
		int[] after = AndroidUtils.bitmapToIntArray(bulged);
		int changed = 0;
		for (int y = 0; y < 200; y++) {
			for (int x = 0; x < 200; x++) {
				int i = y * 200 + x;
				boolean inside = (x - 100) * (x - 100) + (y - 100) * (y - 100) < 20 * 20;
				if (!inside) {
					assertEquals(before[i], after[i]);
				} else if (before[i] != after[i]) {
					changed++;
				}
			}
		}
		assertNotEquals(0, changed);

		a.onClick(a.findViewById(R.id.btnBack));
		assertArrayEquals(before, AndroidUtils.bitmapToIntArray(shown(a)));
		a.onClick(a.findViewById(R.id.btnNextStep));
		assertArrayEquals(after, AndroidUtils.bitmapToIntArray(shown(a)));
		a.onClick(a.findViewById(R.id.btnRestore));
		assertArrayEquals(before, AndroidUtils.bitmapToIntArray(shown(a)));
		a.onClick(a.findViewById(R.id.btnNextStep));
		assertArrayEquals(before, AndroidUtils.bitmapToIntArray(shown(a)));

		tap(a.findViewById(R.id.imageView), 100, 100);
		for (int i = 0; i < 500 && shown(a) == orig; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		a.findViewById(R.id.btnSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertArrayEquals(after, AndroidUtils.bitmapToIntArray(ImageProcessor.tempBmp));
		assertEquals(1, ImageProcessor.history.getStep());
		assertFalse(ImageProcessor.tempBmp == orig);
	}
}
