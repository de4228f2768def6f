package com.nd.android.mtbb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.view.PictureBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TexiaoFilterActivityTest {

	/** Each effect is listed on a sample; a tap previews it, save makes it the working image. */
	@Test
	public void tappedEffectIsPreviewedAndSaveKeepsIt() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		Bitmap orig = Bitmap.createBitmap(40, 30, Bitmap.Config.RGB_565);
		orig.eraseColor(Color.rgb(40, 120, 200));
		ImageProcessor.tempBmp = orig;
		ImageProcessor.history.clearAll();
		ImageProcessor.history.saveStep(orig);
		TexiaoFilterActivity a = Robolectric.buildActivity(TexiaoFilterActivity.class).setup().get();

		PictureBox box = (PictureBox) a.findViewById(R.id.effects);
		assertEquals(TexiaoFilterActivity.EFFECTS.length, box.getChildCount());
		for (int i = 0; i < box.getChildCount(); i++) {
			assertNotNull(TexiaoFilterActivity.EFFECTS[i], box.getPicture(i).getBitmap());
		}
		box.getChildAt(0).performClick(); // black_white
		shadowOf(Looper.getMainLooper()).idle();
		ImageView iv = (ImageView) a.findViewById(R.id.imageView);
		Bitmap shown = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		int p = shown.getPixel(20, 15);
		assertEquals(Color.red(p), Color.green(p), 2);
		assertEquals(Color.green(p), Color.blue(p), 2);
		assertNotEquals(orig.getPixel(20, 15), p);
		assertSame(orig, ImageProcessor.tempBmp);

		a.findViewById(R.id.btnSave).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertSame(shown, ImageProcessor.tempBmp);
		assertEquals(1, ImageProcessor.history.getStep());
	}
}
