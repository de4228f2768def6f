/*
 * Robolectric tests drive the collage screen through template, border, stitched and free layouts,
 * and through saving. setUp fills the shared static image list, makes background tasks run at once
 * on the calling thread, then builds the activity. The helpers render a frame of the scene view,
 * tap at scene coordinates, click views and sample pixel colours. Tests read pixels of the
 * composed collage, so the asserted colours depend on where each picked image lands.
 */
package com.nd.android.mtbb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.view.PictureBox;
import com.nd.android.mtbb.view.SgsImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The collage screen on two picked images: a landscape one, red on the left and green on the
 * right, and a portrait blue one.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PuzzleActivityTest {

	private PuzzleActivity a;
	private SgsImageView view;

	private static Bitmap solid(int w, int h, int color) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	@Before
	public void setUp() {
		Bitmap left = solid(400, 300, Color.RED);
		// The green image is drawn from x 200, so the right half of the 400x300 image is green.
		new Canvas(left).drawBitmap(solid(200, 300, Color.GREEN), 200, 0, null);
		// Tasks queued on the AsyncTask executor run at once inside execute; only their results
		// still wait on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// The image list is static, so each test replaces it rather than adding to the previous
		// test's images.
		ImageProcessor.puzzle.bitmaps = new ArrayList<Bitmap>();
		ImageProcessor.puzzle.bitmaps.add(left);
		ImageProcessor.puzzle.bitmaps.add(solid(300, 400, Color.BLUE));
		a = Robolectric.buildActivity(PuzzleActivity.class).setup().get();
		view = (SgsImageView) a.findViewById(R.id.imageView);
		settle();
	}

	/** Lets the results of the list tasks, run at once, reach the screen. */
	private static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** One frame of the scene view, and the collage it composed. */
	private Bitmap frame() {
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888)));
		return view.getSceneManager().saveBitmap();
	}

	private void tapScene(float x, float y) {
		float[] p = { x, y };
		// The camera matrix maps the scene point to view pixels, so a tap hits the same collage
		// spot at any view scale.
		view.getSceneManager().getCamera().mapPoints(p);
		long t = SystemClock.uptimeMillis();
		// Down and up share one timestamp and position, so the view sees a tap, not a drag.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p[0], p[1], 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, p[0], p[1], 0));
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	private static int count(Bitmap bmp, int color) {
		int n = 0;
		// Only every second pixel in each direction is read, so a count is about a quarter of the
		// matching area, and the thresholds of 100 are sample counts.
		for (int x = 0; x < bmp.getWidth(); x += 2) {
			for (int y = 0; y < bmp.getHeight(); y += 2) {
				n += bmp.getPixel(x, y) == color ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void templateCellsTurnAndTakeAnotherImageAndTheCollageIsSaved() throws IOException {
		// the template for two images: one cell above the other, in a 480x640 collage
		Bitmap out = frame();
		assertEquals(480, out.getWidth());
		assertEquals(Color.GREEN, out.getPixel(440, 40));
		assertEquals(Color.BLUE, out.getPixel(240, 470));

		// The point (240, 170) lies in the top cell; selecting it shows the rotate controls.
		tapScene(240, 170);
		assertEquals(View.VISIBLE, a.findViewById(R.id.rotateRelayout).getVisibility());
		click(R.id.btnCW);
		// the template tab stays highlighted
		assertEquals(R.drawable.btn_pin_selected,
				shadowOf(a.findViewById(R.id.btnMobanPin).getBackground()).getCreatedFromResId());
		// turned a quarter clockwise, the red left half is now on top
		assertEquals(Color.RED, frame().getPixel(440, 40));
		// A vertical flip of the turned image brings the green part back to the top.
		click(R.id.btnFlipVert);
		assertEquals(Color.GREEN, frame().getPixel(440, 40));

		File yellow = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "y.png");
		FileOutputStream fo = new FileOutputStream(yellow);
		solid(300, 300, Color.YELLOW).compress(Bitmap.CompressFormat.PNG, 100, fo);
		fo.close();
		// The provider from the other test is registered under the MediaStore authority with the
		// yellow file as its only entry.
		LoadImagesFromSDCardActivityTest.Media.files = new String[] { yellow.getAbsolutePath() };
		Robolectric.setupContentProvider(LoadImagesFromSDCardActivityTest.Media.class, MediaStore.AUTHORITY);
		click(R.id.btnChangeImg);
		// The button started a pick activity for result; the test answers that request directly.
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		// The top cell, which was tapped earlier, now holds the yellow image.
		assertEquals(Color.YELLOW, frame().getPixel(240, 170));

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(R.id.btnSave);
		// Queued main-looper work runs before the saved file is read.
		settle();
		Bitmap saved = BitmapFactory.decodeFile(new File(Constants.WORKING_FOLDER,
				ImageProcessor.filename).getAbsolutePath());
		assertEquals(480, saved.getWidth());
		assertEquals(640, saved.getHeight());
	}

	@Test
	public void framesFromTheBorderListGoAroundTheTemplate() {
		// the second border (blue) is on by default
		assertTrue(Color.blue(frame().getPixel(5, 5)) > 150);
		click(R.id.btnTupianXiangkuang);
		settle();
		PictureBox picbox = (PictureBox) a.findViewById(R.id.picbox);
		// The second child of the border list is a red border.
		picbox.getChildAt(1).performClick();
		assertTrue(Color.red(frame().getPixel(5, 5)) > 150);
	}

	@Test
	public void templatesStillLoadingStayOutOfTheNextTabsList() {
		click(R.id.btnTupianLink);
		settle();
		PictureBox picbox = (PictureBox) a.findViewById(R.id.picbox);
		// The number of entries in the border list, before any template thumbnails could arrive.
		int borders = picbox.getAllPictures().size();
		click(R.id.btnMobanPin); // its thumbnails are on their way to the list
		click(R.id.btnTupianLink);
		settle();
		// The list after switching back must hold only the borders again.
		assertEquals(borders, picbox.getAllPictures().size());
	}

	@Test
	@Config(qualifiers = "w480dp-h900dp") // the 480x640 backgrounds are shown at scale 1
	public void freeCollageLaysThePiecesOnABackground() {
		click(R.id.btnZiyouPin);
		settle();
		Bitmap out = frame();
		assertTrue(count(out, Color.BLUE) > 100);
		assertTrue(count(out, Color.RED) > 100);
	}

	@Test
	public void stitchedCollageStacksTheImages() {
		click(R.id.btnTupianLink);
		settle();
		frame();
		Bitmap out = view.getSceneManager().saveBitmap();
		assertTrue(out.getHeight() > out.getWidth());
		assertTrue(count(out, Color.GREEN) > 100);
		assertTrue(count(out, Color.BLUE) > 100);
	}

	@Test
	public void tallStitchedCollageIsSavedSmallerEvenBeforeABorderIsChosen() {
		ImageProcessor.puzzle.bitmaps.add(solid(300, 800, Color.GREEN));
		ImageProcessor.puzzle.bitmaps.add(solid(300, 800, Color.BLUE));
		// Tasks are now dropped, so the border list never loads and save runs with no border
		// chosen.
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the border list is still loading
		click(R.id.btnTupianLink);
		frame();
		click(R.id.btnSave);
		// 3450 px of images and gaps, halved and cut to whole 12 px border tiles
		assertEquals(1716, ImageProcessor.tempBmp.getHeight());
		// At y 1200 the saved image shows the last stacked image, the blue 300x800 one.
		assertEquals(Color.BLUE, ImageProcessor.tempBmp.getPixel(125, 1200));
	}

	@Test
	public void backAsksBeforeLeavingTheCollage() {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// A full press, down then up, is what opens the confirm dialog.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(a.isFinishing());
		// Only accepting in the dialog finishes the activity.
		dialog.findViewById(R.id.buttonAccept).performClick();
		assertTrue(a.isFinishing());
	}
}
