package com.nd.android.mtbb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.image.core.ImageProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/**
 * The editor's tool screens on the working image: each changes its pixels as asked on Save, and
 * leaves it as it was on Cancel.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolActivitiesTest {

	/** A working image as the editor makes it: mutable RGB_565, left half and right half. */
	private static Bitmap halves(int w, int h, int left, int right) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				bmp.setPixel(x, y, x < w / 2 ? left : right);
			}
		}
		return bmp;
	}

	private static <T extends Activity> T start(Class<T> tool) {
		return Robolectric.buildActivity(tool).setup().get();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void seek(Activity a, int id, int progress) {
		((SeekBar) a.findViewById(id)).setProgress(progress);
	}

	/** One frame of the scene view, as its drawing thread renders it. */
	private static void frame(View sceneView) {
		sceneView.draw(new Canvas(Bitmap.createBitmap(sceneView.getWidth(), sceneView.getHeight(),
				Bitmap.Config.ARGB_8888)));
	}

	/** Runs the screen the tool started for a result, and hands its answer back to the tool. */
	private static <T extends Activity> T answer(Activity tool, Class<T> screen) {
		ShadowActivity.IntentForResult started = shadowOf(tool).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, started.intent).setup().get();
		return a;
	}

	private static void handBack(Activity tool, Activity screen) {
		shadowOf(tool).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	private static int count(Bitmap bmp, int color) {
		int n = 0;
		for (int x = 0; x < bmp.getWidth(); x++) {
			for (int y = 0; y < bmp.getHeight(); y++) {
				n += bmp.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	private static int grey(int px) {
		return (Color.red(px) + Color.green(px) + Color.blue(px)) / 3;
	}

	private static void assertSaved(Activity a, Bitmap before) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertNotSame(before, ImageProcessor.tempBmp);
		assertEquals(1, ImageProcessor.history.getStep());
	}

	@Before
	public void setUp() {
		ImageProcessor.tempBmp = halves(40, 20, Color.RED, Color.BLUE);
		ImageProcessor.history.clearAll();
		ImageProcessor.history.saveStep(ImageProcessor.tempBmp);
	}

	@Test
	public void rotateTurnsFlipsAndRotatesFreely() {
		Bitmap before = ImageProcessor.tempBmp;
		RotateActivity a = start(RotateActivity.class);
		click(a, R.id.btnCW);
		click(a, R.id.btnFlipVert);
		click(a, R.id.btnFreeRotate);
		seek(a, R.id.seekbar, 180);
		click(a, R.id.btnSave);

		assertSaved(a, before);
		Bitmap out = ImageProcessor.tempBmp;
		// a quarter turn clockwise puts the left (red) half on top; the flip and the half turn
		// bring it back there
		assertEquals(20, out.getWidth());
		assertEquals(40, out.getHeight());
		assertEquals(Color.RED, out.getPixel(10, 8));
		assertEquals(Color.BLUE, out.getPixel(10, 32));
	}

	@Test
	public void cancelLeavesTheImageAsItWas() {
		Bitmap before = ImageProcessor.tempBmp;
		RotateActivity a = start(RotateActivity.class);
		click(a, R.id.btnCCW);
		click(a, R.id.btnCancel);

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertSame(before, ImageProcessor.tempBmp);
		assertEquals(0, ImageProcessor.history.getSavedSteps());
	}

	@Test
	public void aLostImageSendsTheUserToTheMenu() {
		ImageProcessor.tempBmp = null;
		SharpenActivity a = start(SharpenActivity.class);
		assertTrue(a.isFinishing());
		assertEquals(MenuActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void sharpenRaisesTheContrastAtEdgesOnly() {
		Bitmap before = ImageProcessor.tempBmp = halves(40, 20, Color.rgb(96, 96, 96),
				Color.rgb(160, 160, 160));
		SharpenActivity a = start(SharpenActivity.class);
		seek(a, R.id.seekSharpen, 100);
		click(a, R.id.btnSave);

		assertSaved(a, before);
		Bitmap out = ImageProcessor.tempBmp;
		int flatDark = grey(before.getPixel(5, 10));
		int flatLight = grey(before.getPixel(35, 10));
		assertEquals(flatDark, grey(out.getPixel(5, 10)));
		assertEquals(flatLight, grey(out.getPixel(35, 10)));
		assertTrue(grey(out.getPixel(19, 10)) < flatDark - 30);
		assertTrue(grey(out.getPixel(20, 10)) > flatLight + 30);
	}

	@Test
	public void toneChangesLightnessContrastAndSaturation() {
		Bitmap before = ImageProcessor.tempBmp = halves(40, 20, Color.rgb(48, 48, 48),
				Color.rgb(200, 96, 48));
		ToneActivity a = start(ToneActivity.class);
		seek(a, R.id.seekSaturation, 0);
		int px = a.bitmap.getPixel(30, 10);
		assertEquals(Color.red(px), Color.blue(px), 2);
		seek(a, R.id.seekSaturation, 100);

		seek(a, R.id.seekLum, 150);
		assertTrue(grey(a.bitmap.getPixel(5, 10)) > 48 + 50);
		seek(a, R.id.seekLum, 100);

		seek(a, R.id.seekContrast, 200);
		click(a, R.id.btnSave);

		assertSaved(a, before);
		Bitmap out = ImageProcessor.tempBmp;
		// twice the contrast about mid grey: 48 falls to 0, 200 rises past white
		assertEquals(Color.rgb(0, 0, 0), out.getPixel(5, 10));
		assertEquals(255, Color.red(out.getPixel(30, 10)));
	}

	@Test
	public void skinSmoothsAndWhitens() {
		Bitmap before = ImageProcessor.tempBmp = Bitmap.createBitmap(40, 40, Bitmap.Config.RGB_565);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 40; y++) {
				int g = (x + y) % 2 == 0 ? 96 : 160;
				before.setPixel(x, y, Color.rgb(g, g, g));
			}
		}
		ColorFilterActivity a = start(ColorFilterActivity.class);
		click(a, R.id.btnSave);

		assertSaved(a, before);
		Bitmap out = ImageProcessor.tempBmp;
		int inDiff = Math.abs(grey(before.getPixel(20, 20)) - grey(before.getPixel(21, 20)));
		int outDiff = Math.abs(grey(out.getPixel(20, 20)) - grey(out.getPixel(21, 20)));
		assertTrue(outDiff < inDiff / 2);
		int inMean = (grey(before.getPixel(20, 20)) + grey(before.getPixel(21, 20))) / 2;
		int outMean = (grey(out.getPixel(20, 20)) + grey(out.getPixel(21, 20))) / 2;
		assertTrue(outMean > inMean + 10);
	}

	@Test
	public void borderFramesThePhotoWithTheChosenLace() {
		Bitmap before = ImageProcessor.tempBmp = halves(300, 200, Color.WHITE, Color.WHITE);
		BorderActivity a = start(BorderActivity.class);
		frame(a.imageView);
		// the first border of table "border" (red) is on at once, the second is blue
		assertTrue(Color.red(a.scene.saveBitmap().getPixel(5, 5)) > 150);
		a.picbox.getChildAt(2).performClick();
		frame(a.imageView);
		click(a, R.id.btnSave);

		assertSaved(a, before);
		Bitmap out = ImageProcessor.tempBmp;
		assertEquals(0, out.getWidth() % 25);
		assertTrue(Color.blue(out.getPixel(5, 5)) > 150);
		assertTrue(Color.blue(out.getPixel(out.getWidth() - 5, out.getHeight() / 2)) > 150);
		assertEquals(Color.WHITE, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
	}

	@Test
	public void textIsWrittenStyledAndPutOnABubble() {
		Bitmap before = ImageProcessor.tempBmp = halves(300, 200, Color.GREEN, Color.GREEN);
		WenziActivity a = start(WenziActivity.class);
		frame(a.imageView);

		click(a, R.id.btnWenziWrite);
		WriteWenziActivity write = answer(a, WriteWenziActivity.class);
		((EditText) write.findViewById(R.id.edtContent)).setText("Hello");
		click(write, R.id.btnSave);
		handBack(a, write);
		frame(a.imageView);
		int normal = count(a.scene.saveBitmap(), Color.BLACK);
		assertTrue(normal > 0);

		click(a, R.id.btnWenziStyle);
		WenziStyleActivity style = answer(a, WenziStyleActivity.class);
		click(style, R.id.radioButtonBlackbody);
		seek(style, R.id.seekLum, 20);
		click(style, R.id.btnSave);
		handBack(a, style);
		assertEquals(40, a.scene.getBn().getTxtSize());
		frame(a.imageView);
		assertTrue(count(a.scene.saveBitmap(), Color.BLACK) > 2 * normal);

		click(a, R.id.btnWenziDressup);
		assertEquals(View.VISIBLE, a.findViewById(R.id.horizontalScrollView1).getVisibility());
		a.picbox.getChildAt(1).performClick();
		frame(a.imageView);
		click(a, R.id.btnSave);

		assertSaved(a, before);
		// the white bubble now stands behind the text
		assertTrue(count(ImageProcessor.tempBmp, Color.WHITE) > 1000);
	}
}
