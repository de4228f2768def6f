package com.nd.android.mtbb.image.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessorTest {

	private static Bitmap bmp(int w, int h) {
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}

	@Test
	public void historyUndoesRedoesAndDropsTheUndoneStepsOnANewOne() {
		ImageProcessor.History h = ImageProcessor.history;
		h.clearAll();
		assertEquals(-1, h.getStep());
		assertEquals(-1, h.getSavedSteps());
		assertNull(h.prevStep());
		Bitmap a = bmp(1, 1), b = bmp(1, 1), c = bmp(1, 1), d = bmp(1, 1);
		h.saveStep(a);
		h.saveStep(b);
		h.saveStep(c);
		assertEquals(2, h.getStep());
		assertNull(h.nextStep());
		assertSame(b, h.prevStep());
		assertSame(a, h.prevStep());
		assertNull(h.prevStep());
		assertEquals(0, h.getStep());
		assertSame(b, h.nextStep());
		h.saveStep(d);
		assertEquals(2, h.getStep());
		assertEquals(2, h.getSavedSteps());
		assertSame(b, h.prevStep());
		assertSame(d, h.nextStep());
	}

	@Test
	public void editsCropRotateAndMirror() {
		Bitmap src = bmp(40, 20);
		src.eraseColor(Color.WHITE);
		src.setPixel(0, 0, Color.RED);

		Bitmap part = ImageProcessor.edit.crop(src, new RectF(0.5f, 0, 10.7f, 20));
		assertEquals(10, part.getWidth());
		assertEquals(20, part.getHeight());
		assertEquals(Color.RED, part.getPixel(0, 0));

		Bitmap turned = ImageProcessor.edit.rotate(src, 90);
		assertEquals(20, turned.getWidth());
		assertEquals(40, turned.getHeight());
		assertEquals(Color.RED, turned.getPixel(19, 0));

		assertEquals(Color.RED, ImageProcessor.edit.reverse(src, 0).getPixel(39, 0));
		assertEquals(Color.RED, ImageProcessor.edit.reverse(src, 1).getPixel(0, 19));
	}

	@Test
	public void overlayFilterDrawsTheSecondImageStretchedOverTheFirst() {
		Bitmap src = bmp(40, 20);
		src.eraseColor(Color.WHITE);
		Bitmap overlay = bmp(2, 2);
		overlay.setPixel(1, 1, Color.BLUE);

		Bitmap out = ImageProcessor.filters.process("overlay", src, overlay);
		assertEquals(Color.WHITE, out.getPixel(5, 5));
		assertEquals(Color.BLUE, out.getPixel(35, 15));
		assertEquals(Color.WHITE, src.getPixel(35, 15));
	}
}
