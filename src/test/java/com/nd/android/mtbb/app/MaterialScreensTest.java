/*
 * open() loads a plain or striped bitmap into MtbbActivity through ToolActivitiesTest.openEditor.
 * tool() presses a bar and a tool button, takes the intent started for a result and builds that
 * screen. shown() hands the screen's result code back and returns the bitmap the editor now
 * displays. Between these, tests click buttons, send taps and multi-finger touches to the scene
 * view, call frame() to render by hand, and read scene positions and pixels. State lives in
 * statics: ImageProcessor.tempBmp is the working image and ImageProcessor.history counts saved
 * steps.
 */
package com.nd.android.mtbb.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.math.Vector3;
import com.callatro.sgs.graphics.scene.SceneNode;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;
import com.nd.android.mtbb.R;
import com.nd.android.mtbb.graphics.scene.DayanjingScene;
import com.nd.android.mtbb.graphics.scene.DressupScene;
import com.nd.android.mtbb.graphics.scene.FrameScene;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.model.Shipin;
import com.nd.android.mtbb.model.SucaiManager;
import com.nd.android.mtbb.view.PictureBox;
import com.nd.android.mtbb.view.SgsImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;

/**
 * The screens that work with materials and effects (stickers, frames, big eyes, themes, effects),
 * each started from its button in the editor; the editor then shows what Save kept.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MaterialScreensTest {

	/**
	 * Set by open(); tool() and shown() act on it, so open() must come first in each test.
	 */
	private MtbbActivity editor;

	@Before
	public void runTasksAtOnce() {
		// AsyncTask work runs on the thread that starts it instead of waiting on a background
		// executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	private static Bitmap plain(int w, int h, int color) {
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		return bmp;
	}

	/** Opens the editor on photo as the menu does, and returns the working image it loaded. */
	private Bitmap open(Bitmap photo) throws IOException {
		editor = ToolActivitiesTest.openEditor(photo);
		// Read right after loading, so later assertSame and assertNotSame calls can tell whether a
		// screen replaced it.
		return ImageProcessor.tempBmp;
	}

	/** Opens a bar of the editor, presses a tool's button there and runs the screen it starts. */
	private <T extends Activity> T tool(int bar, int button, Class<T> screen) {
		editor.findViewById(bar).performClick();
		editor.findViewById(button).performClick();
		ShadowActivity.IntentForResult started = shadowOf(editor).getNextStartedActivityForResult();
		// The started screen's class is checked before it is built, so a wrong button fails here.
		assertEquals(screen.getName(), started.intent.getComponent().getClassName());
		T a = Robolectric.buildActivity(screen, started.intent).setup().get();
		// Idling runs anything the screen posted during setup before the test looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/** Hands the screen's answer to the editor, and returns the image the editor then shows. */
	private Bitmap shown(Activity tool) {
		assertTrue(tool.isFinishing());
		// tool.getIntent() is the intent the editor started, so receiveResult can match it to its
		// request code. No result data is sent.
		shadowOf(editor).receiveResult(tool.getIntent(), shadowOf(tool).getResultCode(), null);
		Bitmap bmp = ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.imageView)).getDrawable()).getBitmap();
		// The editor must display the working image object itself, not a copy.
		assertSame(ImageProcessor.tempBmp, bmp);
		return bmp;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** One frame of the scene view, as its drawing thread renders it. */
	private static void frame(Activity a) {
		View v = a.findViewById(R.id.imageView);
		// The target bitmap is thrown away; only the drawing's effect on the view and its scene is
		// kept.
		v.draw(new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private static void tap(Activity a, float x, float y) {
		View v = a.findViewById(R.id.imageView);
		long t = SystemClock.uptimeMillis();
		// Down and up at one point and one time make a tap with no movement, in view pixels.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Colours equal within the rounding of RGB_565. */
	private static void assertColor(int expected, int actual) {
		// RGB_565 keeps 5 or 6 bits per channel, a step of about 8 in 0..255 (255 / 31 ≈ 8.2), so
		// each channel gets that slack. Alpha is not compared.
		assertEquals(Color.red(expected), Color.red(actual), 8);
		assertEquals(Color.green(expected), Color.green(actual), 8);
		assertEquals(Color.blue(expected), Color.blue(actual), 8);
	}

	/** The list's "more" tile opens the materials screen on that category. */
	private static void assertMoreOpensMaterials(Activity a, PictureBox box, int more, String category) {
		box.getChildAt(more).performClick();
		ShadowActivity.IntentForResult it = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(SucaiActivity.class.getName(), it.intent.getComponent().getClassName());
		assertEquals(category, it.intent.getStringExtra("category"));
		assertEquals(1001, it.requestCode);
	}

	@Test
	public void stickerIsPlacedRemovedByItsHandleAndMergedOnSave() throws IOException {
		Bitmap before = open(plain(300, 200, Color.WHITE));
		DressupActivity a = tool(R.id.btnDressup, R.id.btnShipin, DressupActivity.class);
		assertEquals(a.getString(R.string.shipin), ((TextView) a.findViewById(R.id.title)).getText().toString());
		PictureBox box = (PictureBox) a.findViewById(R.id.picbox);
		assertEquals(3, box.getChildCount()); // "more" and the two bundled stickers
		assertMoreOpensMaterials(a, box, 0, "shipin");
		// a bundled material taken there, recorded as the materials screen records it, is listed
		// on return
		SucaiManager.inst().insertShipinByTableName("shipin", new Shipin("shipin3",
				Constants.MATERIAL_THUMBS_FOLDER + "/shipin1.png",
				Constants.MATERIAL_SOURCE_FOLDER + "/shipin1.png", "shipin"));
		// Coming back from the materials screen, even cancelled, reloads the list from
		// SucaiManager, so the new record adds a fourth tile.
		shadowOf(a).receiveResult(new Intent(a, SucaiActivity.class), Activity.RESULT_CANCELED, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, box.getChildCount());

		DressupScene scene = (DressupScene) ((SgsImageView) a.findViewById(R.id.imageView)).getSceneManager();
		box.getChildAt(2).performClick(); // shipin2, removed again by its delete handle
		frame(a);
		// The delete handle is tapped at its position exactly as the scene reports it.
		Vector3 del = scene.getDeleteHandle().getPosition();
		tap(a, del.x, del.y);
		assertEquals(0, scene.getRootSceneNode().getChildren().size());

		for (int i = 0; i < 10; i++) {
			click(a, R.id.btnZoomOut);
		}
		frame(a); // zoomed out as far as it goes, still drawn
		for (int i = 0; i < 8; i++) {
			click(a, R.id.btnZoomIn);
		}
		frame(a);

		box.getChildAt(1).performClick(); // shipin1, a red disc
		// Taken before saving so the sticker's position can still be read afterwards.
		SceneNode sticker = scene.getRootSceneNode().getChildren().get(0);
		frame(a);
		click(a, R.id.btnSave);
		Bitmap saved = shown(a);
		assertNotSame(before, saved);
		Vector3 p = sticker.getPosition();
		// The saved image is read at the sticker's scene position, so scene units are image pixels
		// here. The sticker shows its red, and the far corner stays white.
		assertColor(Color.rgb(230, 40, 40), saved.getPixel((int) p.x, (int) p.y));
		assertColor(Color.WHITE, saved.getPixel(2, 2));
		// The save added exactly one history step.
		assertEquals(1, ImageProcessor.history.getStep());
	}

	/** A touch event of the fingers given as {id, x, y}, in the view's pixels. */
	private static MotionEvent touch(int action, float[]... fingers) {
		// Each finger's id comes from its first value, so a finger keeps its id when other fingers
		// lift.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[fingers.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[fingers.length];
		for (int i = 0; i < fingers.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = (int) fingers[i][0];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = fingers[i][1];
			coords[i].y = fingers[i][2];
		}
		long t = SystemClock.uptimeMillis();
		// After the coordinates come meta state 0, button state 0, x and y precision 1, then
		// device id, edge flags, source and flags, all 0.
		return MotionEvent.obtain(t, t, action, fingers.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void stickerKeepsItsHandlesWhenTheyAreTappedAndFollowTwoFingersAndOne() throws IOException {
		open(plain(300, 200, Color.WHITE));
		DressupActivity a = tool(R.id.btnDressup, R.id.btnShipin, DressupActivity.class);
		((PictureBox) a.findViewById(R.id.picbox)).getChildAt(1).performClick();
		DressupScene scene = (DressupScene) ((SgsImageView) a.findViewById(R.id.imageView)).getSceneManager();
		SceneNode sticker = scene.getRootSceneNode().getChildren().get(0);
		View v = a.findViewById(R.id.imageView);
		frame(a);
		// a tap on the rotate handle, just off the sticker's corner, leaves the handle shown
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] { 0, 150, 150 }));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[] { 0, 150, 151 }));
		Vector3 handle = scene.getAccessory().getPosition();
		// The tap lands 8 pixels right of and below the handle's reported position.
		float hx = handle.x + 8, hy = handle.y + 8;
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] { 0, hx, hy }));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[] { 0, hx, hy }));
		Bitmap shown = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(shown));
		// The handle is still drawn at the tapped point, so that pixel is not the white
		// background.
		assertNotEquals(Color.WHITE, shown.getPixel((int) hx, (int) hy));

		// two fingers on the sticker; the first lifts and the other drags it on alone
		Vector2 c = scene.mapPointsFromSceneToView(sticker.getPosition().x, sticker.getPosition().y);
		float x0 = sticker.getPosition().x, y0 = sticker.getPosition().y;
		float[] first = { 0, c.x - 10, c.y }, second = { 1, c.x + 10, c.y };
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, first));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_2_DOWN, first, second));
		// ACTION_POINTER_UP with no index bits means pointer index 0, so finger id 0 is the one
		// lifting.
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, first, second));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] { 1, c.x + 30, c.y }));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[] { 1, c.x + 30, c.y }));
		// Finger 1 moves from c.x + 10 to c.x + 30, 20 pixels, and the sticker moves 20 in the
		// scene.
		assertEquals(x0 + 20, sticker.getPosition().x, 0.01);
		// then one finger drags it, as before
		c = scene.mapPointsFromSceneToView(sticker.getPosition().x, sticker.getPosition().y);
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] { 0, c.x, c.y }));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] { 0, c.x, c.y + 20 }));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[] { 0, c.x, c.y + 20 }));
		// The one-finger drag of 20 pixels moves it 20 down, and none of the gestures so far
		// changed its scale or rotation.
		assertEquals(y0 + 20, sticker.getPosition().y, 0.01);
		assertEquals(1, sticker.getScale().x, 0.001);
		assertEquals(0, sticker.getRotation().z, 0.001);

		// the first finger lifts and comes down again: the two fingers spread it larger
		c = scene.mapPointsFromSceneToView(sticker.getPosition().x, sticker.getPosition().y);
		first = new float[] { 0, c.x - 10, c.y };
		second = new float[] { 1, c.x + 10, c.y };
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, first));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_2_DOWN, first, second));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, first, second));
		// Finger 0 comes back down while finger 1 stays, so both are down again.
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, first, second));
		v.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] { 0, c.x - 30, c.y },
				new float[] { 1, c.x + 30, c.y }));
		// The fingers spread from 20 apart to 60 apart, three times the span, which takes the
		// scale past 1.5.
		assertTrue(sticker.getScale().x > 1.5f);
	}

	@Test
	public void stickersGoOnTheUndoneImageWhenItFitsTheViewExactly() throws IOException {
		// 320 wide, the width of the sticker view: the image is shown at scale 1
		open(plain(320, 240, Color.WHITE));
		DressupActivity a = tool(R.id.btnDressup, R.id.btnShipin, DressupActivity.class);
		click(a, R.id.btnSave);
		shown(a);
		click(editor, R.id.btnPrevStep); // back to the image as loaded, which is immutable
		a = tool(R.id.btnDressup, R.id.btnShipin, DressupActivity.class);
		((PictureBox) a.findViewById(R.id.picbox)).getChildAt(1).performClick();
		frame(a);
		click(a, R.id.btnSave);
		Bitmap saved = shown(a);
		assertEquals(320, saved.getWidth());
		// The image is 320 by 240, so (160,120) is its centre.
		assertColor(Color.rgb(230, 40, 40), saved.getPixel(160, 120));
	}

	@Test
	public void frameFollowsTheImageShapeAndSaveAppliesTheChosenOne() throws IOException {
		open(plain(300, 200, Color.BLUE));
		FrameActivity a = tool(R.id.btnDressup, R.id.btnXiangkuang, FrameActivity.class);
		PictureBox box = (PictureBox) a.findViewById(R.id.picbox);
		assertEquals(3, box.getChildCount()); // "more" and the two landscape frames
		assertMoreOpensMaterials(a, box, 0, "xiangkuang");

		FrameScene scene = (FrameScene) ((SgsImageView) a.findViewById(R.id.imageView)).getSceneManager();
		frame(a); // lxiangkuang1: a brown ring 38 px wide around 640x480
		// saveBitmap() gives the framed result at 640 by 480. (50,5) lies in the 38-pixel ring,
		// and the centre (320,240) shows the blue photo.
		assertColor(Color.rgb(150, 90, 40), scene.saveBitmap().getPixel(50, 5));
		assertColor(Color.BLUE, scene.saveBitmap().getPixel(320, 240));

		box.getChildAt(2).performClick(); // lxiangkuang2: a green ring 72 px wide
		frame(a);
		click(a, R.id.btnSave);
		Bitmap saved = shown(a);
		assertEquals(640, saved.getWidth());
		// The wider 72-pixel ring now also covers (50,50).
		assertColor(Color.rgb(30, 120, 60), saved.getPixel(50, 50));
		assertColor(Color.BLUE, saved.getPixel(320, 240));
	}

	@Test
	public void tapBulgesUnderTheFingerAndTheStepsWalkBackAndForth() throws Exception {
		// vertical stripes, so any bending of the image shows in its pixels
		int[] px = new int[200 * 200];
		for (int i = 0; i < px.length; i++) {
			// i % 200 is the column, and columns repeat every 6: three of the first colour, then
			// three of the second.
			px[i] = i % 200 % 6 < 3 ? 0xFF2040C0 : 0xFFF0E020;
		}
		Bitmap orig = open(Bitmap.createBitmap(px, 200, 200, Bitmap.Config.ARGB_8888));
		DayanjingActivity a = tool(R.id.btnMakeup, R.id.btnYanjing, DayanjingActivity.class);
		DayanjingScene scene = (DayanjingScene) ((SgsImageView) a.findViewById(R.id.imageView)).getSceneManager();

		tap(a, 100, 100); // the view has not been drawn yet, so view and image points agree
		// The bulge is computed off the test thread. The loop waits up to 500 × 10 ms, about 5 s,
		// for the background to change, idling the main looper each time so the result is
		// delivered.
		for (int i = 0; i < 500 && scene.getBackground() == orig; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		int[] before = AndroidUtils.bitmapToIntArray(orig);
		int[] after = AndroidUtils.bitmapToIntArray(scene.getBackground());
		int changed = 0;
		for (int i = 0; i < before.length; i++) {
			// Pixel i is at column i % 200 and row i / 200, shifted so the tap (100,100) is the
			// origin. For example, i = 20300 becomes (0,1).
			int x = i % 200 - 100, y = i / 200 - 100;
			if (x * x + y * y >= 20 * 20) {
				assertEquals(before[i], after[i]); // the lens's radius is 20
			} else if (before[i] != after[i]) {
				changed++;
			}
		}
		// Some pixel inside the lens must have moved.
		assertNotEquals(0, changed);

		// btnBack undoes the bulge and btnNextStep redoes it.
		click(a, R.id.btnBack);
		assertArrayEquals(before, AndroidUtils.bitmapToIntArray(scene.getBackground()));
		click(a, R.id.btnNextStep);
		assertArrayEquals(after, AndroidUtils.bitmapToIntArray(scene.getBackground()));
		click(a, R.id.btnRestore);
		click(a, R.id.btnNextStep); // restore dropped the steps
		assertArrayEquals(before, AndroidUtils.bitmapToIntArray(scene.getBackground()));
		click(a, R.id.btnCancel);
		// Cancel hands back the untouched original object.
		assertSame(orig, shown(a));

		a = tool(R.id.btnMakeup, R.id.btnYanjing, DayanjingActivity.class);
		scene = (DayanjingScene) ((SgsImageView) a.findViewById(R.id.imageView)).getSceneManager();
		// A new screen and the same tap must give the same pixels as before; Save then keeps them.
		tap(a, 100, 100);
		for (int i = 0; i < 500 && scene.getBackground() == orig; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		click(a, R.id.btnSave);
		assertArrayEquals(after, AndroidUtils.bitmapToIntArray(shown(a)));
		assertEquals(1, ImageProcessor.history.getStep());
	}

	@Test
	public void tappedThemeIsPreviewedOverTheImageAndSaveKeepsIt() throws IOException {
		Bitmap before = open(plain(300, 400, Color.WHITE));
		FilterActivity a = tool(R.id.btnEdit, R.id.btnFilter, FilterActivity.class);
		PictureBox box = (PictureBox) a.findViewById(R.id.picbox);
		assertEquals(3, box.getChildCount()); // the two bundled themes, then "more"
		assertEquals("zhuti1", ((TextView) box.getChildAt(0).findViewById(R.id.title)).getText().toString());
		// Here the "more" tile is last, at index 2, and it opens the overlay category.
		assertMoreOpensMaterials(a, box, 2, "overlay");

		box.getChildAt(0).performClick(); // zhuti1: a translucent yellow oval
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap preview = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView)).getDrawable()).getBitmap();
		assertNotEquals(Color.WHITE, preview.getPixel(150, 200));
		assertEquals(Color.WHITE, preview.getPixel(2, 2));
		// The preview does not replace the working image until Save.
		assertSame(before, ImageProcessor.tempBmp);

		click(a, R.id.btnSave);
		// Save keeps the previewed bitmap itself as the new working image.
		assertSame(preview, shown(a));
		assertEquals(1, ImageProcessor.history.getStep());
	}

	@Test
	public void tappedEffectIsPreviewedAndSaveKeepsIt() throws IOException {
		Bitmap before = open(plain(40, 30, Color.rgb(40, 120, 200)));
		TexiaoFilterActivity a = tool(R.id.btnEdit, R.id.btnTexiao, TexiaoFilterActivity.class);
		PictureBox box = (PictureBox) a.findViewById(R.id.effects);
		assertEquals(TexiaoFilterActivity.EFFECTS.length, box.getChildCount());
		for (int i = 0; i < box.getChildCount(); i++) {
			// One tile per effect, each with a thumbnail; the effect's name is the failure
			// message.
			assertTrue(TexiaoFilterActivity.EFFECTS[i], box.getPicture(i).getBitmap() != null);
		}

		box.getChildAt(0).performClick(); // black_white
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(before, ImageProcessor.tempBmp);
		click(a, R.id.btnSave);
		int p = shown(a).getPixel(20, 15);
		// The effect makes red, green and blue equal within 2, and the pixel differs from the
		// original colour (40,120,200).
		assertEquals(Color.red(p), Color.green(p), 2);
		assertEquals(Color.green(p), Color.blue(p), 2);
		assertNotEquals(before.getPixel(20, 15), p);
		assertEquals(1, ImageProcessor.history.getStep());
	}
}
