/*
 * Checks the editor's tool screens end to end, with AsyncTask work running inline from setUp. Each
 * test writes a photo into the app's files, opens MtbbActivity on it through MtbbActivityTest.open
 * and idles, so ImageProcessor.tempBmp holds the loaded working image. tool presses a bar and a
 * button in the editor and builds the activity the editor started for a result; the test moves its
 * controls and presses Save or Cancel, and handBack delivers the result to the editor. shown then
 * checks that the editor's ImageView draws tempBmp itself, and assertSaved checks the tool
 * finished with RESULT_OK, replaced tempBmp and left the history at one step.
 */
package com.nd.android.mtbb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.image.core.ImageProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * The editor's tool screens, each started from its button in the editor: Save changes the working
 * image's pixels as asked and the editor shows the result; Cancel leaves it as it was.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolActivitiesTest {

	private MtbbActivity editor;

	/**
	 * Columns x < w / 2 take left: for w 40, columns 0 to 19 are left and 20 to 39 are right, so
	 * the split falls between columns 19 and 20.
	 */
	private static Bitmap halves(int w, int h, int left, int right) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				bmp.setPixel(x, y, x < w / 2 ? left : right);
			}
		}
		return bmp;
	}

	/** Opens the editor on photo as the menu does, once the photo is loaded. */
	static MtbbActivity openEditor(Bitmap photo) throws IOException {
		File f = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.png");
		FileOutputStream out = new FileOutputStream(f);
		// PNG is lossless and ignores the quality value, so the editor loads exactly these pixels.
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		MtbbActivity editor = MtbbActivityTest.open(f.getPath()).get();
		// Lets the load the editor posted finish before tempBmp is read.
		shadowOf(Looper.getMainLooper()).idle();
		return editor;
	}

	/** Opens the editor on photo, and returns the working image it loaded. */
	private Bitmap open(Bitmap photo) throws IOException {
		editor = openEditor(photo);
		// Tests keep this reference to check by identity whether the tool replaced the working
		// image.
		return ImageProcessor.tempBmp;
	}

	/** Opens a bar of the editor, presses a tool's button there and runs the screen it starts. */
	private <T extends Activity> T tool(int bar, int button, Class<T> screen) {
		click(editor, bar);
		click(editor, button);
		return answer(editor, screen);
	}

	/** Hands the tool's answer to the editor, and returns the image the editor then shows. */
	private Bitmap shown(Activity tool) {
		handBack(editor, tool);
		ImageView view = (ImageView) editor.findViewById(R.id.imageView);
		Bitmap bmp = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// The editor must show the very bitmap now in tempBmp, not a copy of it.
		assertSame(ImageProcessor.tempBmp, bmp);
		return bmp;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	private static void seek(Activity a, int id, int progress) {
		((SeekBar) a.findViewById(id)).setProgress(progress);
	}

	/** Taps the big-eye screen at (x, y) and waits until the lens is applied there. */
	private static void bigEye(DayanjingActivity a, float x, float y) throws InterruptedException {
		// Applying the lens replaces the scene's background bitmap, so the wait compares
		// references against the one from before the tap.
		Bitmap was = a.scene.getBackground();
		View v = a.findViewById(R.id.imageView);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		StandIns.waitFor(() -> a.scene.getBackground() != was);
	}

	/** One frame of the scene view, as its drawing thread renders it. */
	private static void frame(View sceneView) {
		// Drawing into a throwaway canvas makes the scene compose, which saveBitmap and the tool's
		// Save then read.
		sceneView.draw(new Canvas(Bitmap.createBitmap(sceneView.getWidth(), sceneView.getHeight(),
				Bitmap.Config.ARGB_8888)));
	}

	/** Runs the screen that a for-result start opened. */
	private static <T extends Activity> T answer(Activity from, Class<T> screen) {
		// Pops the editor's latest start for a result and checks which screen it names; building
		// from that same Intent gives the tool its extras.
		ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started.intent).setup().get();
	}

	private static void handBack(Activity from, Activity screen) {
		// The result is delivered with the tool's own starting Intent, its result code and its
		// result Intent.
		shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
				shadowOf(screen).getResultIntent());
	}

	/**
	 * Counts every pixel, unlike the sampled count in PuzzleActivityTest.
	 */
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
		// Integer mean of the three channels; for rgb(200, 96, 48) it is 344 / 3 = 114.
		return (Color.red(px) + Color.green(px) + Color.blue(px)) / 3;
	}

	private static void assertSaved(Activity a, Bitmap before) {
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertNotSame(before, ImageProcessor.tempBmp);
		// One step, because the editor was opened fresh and exactly one tool was saved.
		assertEquals(1, ImageProcessor.history.getStep());
	}

	@Before
	public void setUp() {
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@Test
	public void rotateTurnsFlipsAndRotatesFreely() throws IOException {
		// A 40x20 image, red on the left half and blue on the right.
		Bitmap before = open(halves(40, 20, Color.RED, Color.BLUE));
		RotateActivity a = tool(R.id.btnEdit, R.id.btnRotate, RotateActivity.class);
		click(a, R.id.btnCW);
		click(a, R.id.btnFlipVert);
		click(a, R.id.btnFreeRotate);
		seek(a, R.id.seekbar, 180);
		click(a, R.id.btnSave);

		assertSaved(a, before);
		Bitmap out = shown(a);
		// a quarter turn clockwise puts the left (red) half on top; the flip and the half turn
		// bring it back there
		assertEquals(20, out.getWidth());
		assertEquals(40, out.getHeight());
		// (10, 8) lies in the top half of the 20x40 result and (10, 32) in the bottom half.
		assertEquals(Color.RED, out.getPixel(10, 8));
		assertEquals(Color.BLUE, out.getPixel(10, 32));
	}

	@Test
	public void cancelLeavesTheImageAsItWas() throws IOException {
		Bitmap before = open(halves(40, 20, Color.RED, Color.BLUE));
		RotateActivity a = tool(R.id.btnEdit, R.id.btnRotate, RotateActivity.class);
		// Cancel still finishes with RESULT_OK, but the working image stays the same object and no
		// step is saved.
		click(a, R.id.btnCCW);
		click(a, R.id.btnCancel);

		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertSame(before, shown(a));
		assertEquals(0, ImageProcessor.history.getSavedSteps());
	}

	@Test
	public void aLostImageSendsTheUserToTheMenu() {
		// With no working image, both tools finish at once and start the menu.
		ImageProcessor.tempBmp = null;
		for (Class<? extends Activity> tool : Arrays.asList(SharpenActivity.class, TexiaoFilterActivity.class)) {
			Activity a = Robolectric.buildActivity(tool).setup().get();
			assertTrue(a.isFinishing());
			assertEquals(MenuActivity.class.getName(),
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void sharpenRaisesTheContrastAtEdgesOnly() throws IOException {
		// Flat halves of grey 96 and 160 meet between columns 19 and 20.
		Bitmap before = open(halves(40, 20, Color.rgb(96, 96, 96), Color.rgb(160, 160, 160)));
		SharpenActivity a = tool(R.id.btnEdit, R.id.btnSharpen, SharpenActivity.class);
		seek(a, R.id.seekSharpen, 100);
		click(a, R.id.btnSave);

		assertSaved(a, before);
		Bitmap out = shown(a);
		int flatDark = grey(before.getPixel(5, 10));
		int flatLight = grey(before.getPixel(35, 10));
		assertEquals(flatDark, grey(out.getPixel(5, 10)));
		assertEquals(flatLight, grey(out.getPixel(35, 10)));
		// Far from the edge the greys stay as they were; next to it the dark side falls below 66
		// and the light side rises above 190.
		assertTrue(grey(out.getPixel(19, 10)) < flatDark - 30);
		assertTrue(grey(out.getPixel(20, 10)) > flatLight + 30);
	}

	@Test
	public void toneChangesLightnessContrastAndSaturation() throws IOException {
		Bitmap before = open(halves(40, 20, Color.rgb(48, 48, 48), Color.rgb(200, 96, 48)));
		ToneActivity a = tool(R.id.btnEdit, R.id.btnTone, ToneActivity.class);
		// a.bitmap is the tool's preview, updated on each seek; at saturation 0 pixel (30, 10)
		// turns grey, so red matches blue within 2.
		seek(a, R.id.seekSaturation, 0);
		int px = a.bitmap.getPixel(30, 10);
		assertEquals(Color.red(px), Color.blue(px), 2);
		seek(a, R.id.seekSaturation, 100);

		// Lightness 150 lifts the dark half above 98; resetting to 100 leaves only the contrast
		// change for Save.
		seek(a, R.id.seekLum, 150);
		assertTrue(grey(a.bitmap.getPixel(5, 10)) > 48 + 50);
		seek(a, R.id.seekLum, 100);

		seek(a, R.id.seekContrast, 200);
		click(a, R.id.btnSave);

		assertSaved(a, before);
		Bitmap out = shown(a);
		// twice the contrast about mid grey: 48 falls to 0, 200 rises past white
		assertEquals(Color.rgb(0, 0, 0), out.getPixel(5, 10));
		assertEquals(255, Color.red(out.getPixel(30, 10)));
	}

	@Test
	public void skinSmoothsAndWhitens() throws IOException {
		// A checkerboard of grey 96 and 160, so neighbours differ by 64 and average 128.
		Bitmap checks = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 40; x++) {
			for (int y = 0; y < 40; y++) {
				int g = (x + y) % 2 == 0 ? 96 : 160;
				checks.setPixel(x, y, Color.rgb(g, g, g));
			}
		}
		Bitmap before = open(checks);
		ColorFilterActivity a = tool(R.id.btnMakeup, R.id.btnMeifu, ColorFilterActivity.class);
		click(a, R.id.btnSave);

		assertSaved(a, before);
		Bitmap out = shown(a);
		int inDiff = Math.abs(grey(before.getPixel(20, 20)) - grey(before.getPixel(21, 20)));
		int outDiff = Math.abs(grey(out.getPixel(20, 20)) - grey(out.getPixel(21, 20)));
		// Smoothing must bring neighbours within 32 of each other, and whitening must lift their
		// mean above 138.
		assertTrue(outDiff < inDiff / 2);
		int inMean = (grey(before.getPixel(20, 20)) + grey(before.getPixel(21, 20))) / 2;
		int outMean = (grey(out.getPixel(20, 20)) + grey(out.getPixel(21, 20))) / 2;
		assertTrue(outMean > inMean + 10);
	}

	@Test
	public void borderFramesThePhotoWithTheChosenLace() throws IOException {
		// An all-white 300x200 photo, so any coloured pixel comes from the border.
		Bitmap before = open(halves(300, 200, Color.WHITE, Color.WHITE));
		BorderActivity a = tool(R.id.btnDressup, R.id.btnBorder, BorderActivity.class);
		// The scene must be drawn once before saveBitmap can be read.
		frame(a.imageView);
		// the first border of table "border" (red) is on at once, the second is blue
		assertTrue(Color.red(a.scene.saveBitmap().getPixel(5, 5)) > 150);
		// Child 2 chooses the blue border.
		a.picbox.getChildAt(2).performClick();
		frame(a.imageView);
		click(a, R.id.btnSave);

		assertSaved(a, before);
		Bitmap out = shown(a);
		// The saved width is a whole multiple of 25, and both the corner and the right edge show
		// blue while the centre stays white.
		assertEquals(0, out.getWidth() % 25);
		assertTrue(Color.blue(out.getPixel(5, 5)) > 150);
		assertTrue(Color.blue(out.getPixel(out.getWidth() - 5, out.getHeight() / 2)) > 150);
		assertEquals(Color.WHITE, out.getPixel(out.getWidth() / 2, out.getHeight() / 2));
	}

	@Test
	public void textIsWrittenStyledAndPutOnABubble() throws IOException {
		Bitmap before = open(halves(300, 200, Color.GREEN, Color.GREEN));
		WenziActivity a = tool(R.id.btnDressup, R.id.btnWriteWenzi, WenziActivity.class);
		frame(a.imageView);

		// WriteWenziActivity is run from the Intent the text screen started; its text comes back
		// through handBack.
		click(a, R.id.btnWenziWrite);
		WriteWenziActivity write = answer(a, WriteWenziActivity.class);
		((EditText) write.findViewById(R.id.edtContent)).setText("Hello");
		click(write, R.id.btnSave);
		handBack(a, write);
		frame(a.imageView);
		// Black pixels of the plain text give the baseline for the styled text below.
		int normal = count(a.scene.saveBitmap(), Color.BLACK);
		assertTrue(normal > 0);

		click(a, R.id.btnWenziStyle);
		WenziStyleActivity style = answer(a, WenziStyleActivity.class);
		// The blackbody style with the size bar at 20 gives a text size of 40, and the bolder,
		// larger text covers more than twice the black pixels.
		click(style, R.id.radioButtonBlackbody);
		seek(style, R.id.seekLum, 20);
		click(style, R.id.btnSave);
		handBack(a, style);
		assertEquals(40, a.scene.getBn().getTxtSize());
		frame(a.imageView);
		assertTrue(count(a.scene.saveBitmap(), Color.BLACK) > 2 * normal);

		click(a, R.id.btnWenziDressup);
		assertEquals(View.VISIBLE, a.findViewById(R.id.horizontalScrollView1).getVisibility());
		// Child 1 chooses a bubble, which puts white pixels behind the text.
		a.picbox.getChildAt(1).performClick();
		frame(a.imageView);
		click(a, R.id.btnSave);

		assertSaved(a, before);
		// the white bubble now stands behind the text
		assertTrue(count(shown(a), Color.WHITE) > 1000);
	}

	@Test
	public void bigEyeRedoAfterANewTapKeepsTheNewestImage() throws Exception {
		// Stripes of 3 red and 3 blue columns, so the lens changes pixels wherever it is applied.
		Bitmap stripes = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 200; x++) {
			for (int y = 0; y < 200; y++) {
				stripes.setPixel(x, y, x % 6 < 3 ? Color.RED : Color.BLUE);
			}
		}
		open(stripes);
		DayanjingActivity a = tool(R.id.btnMakeup, R.id.btnYanjing, DayanjingActivity.class);
		bigEye(a, 60, 100); // the view is not drawn yet, so view and image points agree
		// btnBack steps back to the image from before the first tap, and the second tap then makes
		// a new newest image.
		click(a, R.id.btnBack);
		bigEye(a, 140, 100);
		Bitmap newest = a.scene.getBackground();

		click(a, R.id.btnNextStep); // nothing is left to redo after a new tap
		assertSame(newest, a.scene.getBackground());
		click(a, R.id.btnSave);
		// Save hands back the newest image itself.
		assertSame(newest, shown(a));
	}
}
