/*
 * Drives the photo editor, MtbbActivity, under Robolectric with native graphics, so bitmaps, JPEG
 * files and EXIF tags are real. Each test writes a photo into a temporary folder and opens the
 * editor over a menu. Results are read back through the views and through ImageProcessor's static
 * state (origBmp, tempBmp, history, filename). AsyncTasks run inline, so the photo has loaded by
 * the end of setup unless a test swaps the executor. The tests cover loading and scaling, the tool
 * bars, undo and redo, saving, leaving, and an editor restored without its menu.
 */
package com.nd.android.mtbb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.files.FileManager;
import com.nd.android.mtbb.image.core.ImageProcessor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MtbbActivityTest {

	/**
	 * Holds the photo each test writes; it is deleted after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void runTasksAtOnce() {
		// Every AsyncTask runs on the calling thread when executed, so the editor's photo load is
		// done when setup returns; toolsWaitUntilThePhotoHasLoaded swaps in an executor that drops
		// tasks.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** A JPEG of w x h, red on its left half and blue on its right, with an EXIF orientation. */
	static String photo(File dir, int w, int h, int orientation) throws IOException {
		// The red rectangle spans x from 0 to w/2, so after a 90 degree turn the red half ends up
		// on top. The orientation tag is written after the JPEG is saved and moves no pixels.
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(Color.BLUE);
		Paint red = new Paint();
		red.setColor(Color.RED);
		new Canvas(bmp).drawRect(0, 0, w / 2, h, red);
		File f = new File(dir, "photo.jpg");
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		out.close();
		ExifInterface exif = new ExifInterface(f.getPath());
		exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
		exif.saveAttributes();
		return f.getPath();
	}

	/** Opens the editor on path as the menu does: over MenuActivity, with a "path" extra. */
	static ActivityController<MtbbActivity> open(String path) {
		// A menu is set up first because an editor started without one finishes and goes back to
		// the menu, as anEditorRestoredWithoutItsMenuGoesBackToTheMenu shows.
		Robolectric.buildActivity(MenuActivity.class).setup();
		// Set the way the menu sets it before starting the editor; the save in
		// okSavesTheEditedImageIntoTheWorkingFolder writes under this same name.
		ImageProcessor.filename = FileManager.getFilename(path);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MtbbActivity.class);
		it.putExtra("path", path);
		return Robolectric.buildActivity(MtbbActivity.class, it).setup();
	}

	/** A 500x800 photo, red above and blue below once turned by its EXIF tag. */
	ActivityController<MtbbActivity> openPhoto() throws IOException {
		// A 1600x1000 photo turned by 90 degrees is 1000x1600; scaling the long edge from 1600 to
		// 800 halves both sides, giving 500x800.
		return open(photo(tmp.getRoot(), 1600, 1000, ExifInterface.ORIENTATION_ROTATE_90));
	}

	static boolean isRed(int c) {
		// Thresholds rather than an exact match with RED, since JPEG compression shifts the colors
		// a little.
		return Color.red(c) > 200 && Color.blue(c) < 60;
	}

	static Bitmap shown(Activity a) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView)).getDrawable()).getBitmap();
	}

	static int icon(Activity a, int id) {
		// The resource id the button's drawable was created from; the undo and redo icons switch
		// between the plain and _no drawables to show whether a step is possible.
		return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void click(Activity a, int id) {
		// performClick returns true only when a click listener ran; idling then runs whatever the
		// click posted.
		assertTrue(a.findViewById(id).performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void opensThePhotoTurnedByItsExifTagWithTheLongEdgeNear800() throws IOException {
		MtbbActivity editor = openPhoto().get();

		Bitmap orig = ImageProcessor.origBmp;
		assertEquals(500, orig.getWidth());
		assertEquals(800, orig.getHeight());
		// Pixel (250, 100) lies in the top half and (250, 700) in the bottom half, one on each
		// side of row 400.
		assertTrue(isRed(orig.getPixel(250, 100)));
		assertFalse(isRed(orig.getPixel(250, 700)));
		assertSame(orig, shown(editor));
		// tempBmp is a separate, mutable copy for the tools, while origBmp is what is shown; step
		// 0 with both icons greyed means there is nothing to undo or redo.
		assertNotSame(orig, ImageProcessor.tempBmp);
		assertTrue(ImageProcessor.tempBmp.isMutable());
		assertEquals(0, ImageProcessor.history.getStep());
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.loadProgressBar).getVisibility());
		assertEquals(R.drawable.ic_prev_step_no, icon(editor, R.id.btnPrevStep));
		assertEquals(R.drawable.ic_next_step_no, icon(editor, R.id.btnNextStep));
	}

	@Test
	public void toolsWaitUntilThePhotoHasLoaded() throws IOException {
		// Tasks handed to this executor are dropped, so the photo never loads and none of the
		// three tools may start an activity.
		ShadowPausedAsyncTask.overrideExecutor(task -> { }); // the photo is still loading
		MtbbActivity editor = openPhoto().get();
		click(editor, R.id.btnMakeup);
		click(editor, R.id.btnMeifu);
		click(editor, R.id.btnYanjing);
		assertNull(shadowOf(editor).getNextStartedActivityForResult());
	}

	@Test
	public void aFileThatIsNoImageIsReported() throws IOException {
		// An empty file with a .jpg name cannot be decoded, and the editor reports it with the
		// images_not_exist toast.
		File f = tmp.newFile("notes.jpg");
		open(f.getPath());
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.images_not_exist),
				ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void eachBarButtonTogglesItsBarAndClosesTheOthers() throws IOException {
		MtbbActivity editor = openPhoto().get();
		View edit = editor.findViewById(R.id.editSecondary);
		View makeup = editor.findViewById(R.id.makeupSecondary);
		View dressup = editor.findViewById(R.id.dressupSecondary);
		assertEquals(View.INVISIBLE, edit.getVisibility());

		click(editor, R.id.btnEdit);
		assertEquals(View.VISIBLE, edit.getVisibility());
		// The focused background marks the open bar; the -1 checked later means the background was
		// not made from a resource, so the focus is gone once the bar closes.
		assertEquals(R.drawable.bg_main_button_focused,
				shadowOf(editor.findViewById(R.id.focusEdit).getBackground()).getCreatedFromResId());

		click(editor, R.id.btnDressup);
		assertEquals(View.INVISIBLE, edit.getVisibility());
		assertEquals(View.VISIBLE, dressup.getVisibility());
		assertEquals(View.INVISIBLE, makeup.getVisibility());

		click(editor, R.id.btnDressup);
		assertEquals(View.INVISIBLE, dressup.getVisibility());
		assertEquals(-1, shadowOf(editor.findViewById(R.id.focusDressup).getBackground()).getCreatedFromResId());
	}

	@Test
	public void undoAndRedoStepThroughToolResults() throws IOException {
		ActivityController<MtbbActivity> controller = openPhoto();
		MtbbActivity editor = controller.get();
		Bitmap orig = ImageProcessor.tempBmp;

		// Each crop adds a step. Undo greys out undo and lights redo, and redo shows the very same
		// bitmap object, so the history hands back the bitmap it stored.
		CropActivityTest.cropSquare(controller, true);
		Bitmap cropped = shown(editor);
		assertEquals(375, cropped.getWidth());
		assertEquals(R.drawable.ic_prev_step, icon(editor, R.id.btnPrevStep));
		assertEquals(R.drawable.ic_next_step_no, icon(editor, R.id.btnNextStep));

		click(editor, R.id.btnPrevStep);
		assertEquals(800, shown(editor).getHeight());
		assertEquals(800, ImageProcessor.tempBmp.getHeight());
		assertEquals(R.drawable.ic_prev_step_no, icon(editor, R.id.btnPrevStep));
		assertEquals(R.drawable.ic_next_step, icon(editor, R.id.btnNextStep));

		click(editor, R.id.btnNextStep);
		assertSame(cropped, shown(editor));
		assertSame(cropped, ImageProcessor.tempBmp);
		assertNotSame(orig, cropped);

		// a step taken after an undo replaces the undone one, so undo goes back to the photo
		click(editor, R.id.btnPrevStep);
		CropActivityTest.cropSquare(controller, true);
		// With the redo branch replaced, one undo from the second crop lands on the 800-high
		// photo.
		click(editor, R.id.btnPrevStep);
		assertEquals(800, shown(editor).getHeight());
	}

	@Test
	public void okSavesTheEditedImageIntoTheWorkingFolder() throws IOException {
		MtbbActivity editor = openPhoto().get();
		File saved = new File(Constants.WORKING_FOLDER, "photo.jpg");

		// With storage removed the save is refused and nothing is written; once storage is
		// mounted, the file holds the edited 500x800 image, not the 1600x1000 source.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		click(editor, R.id.btnOK);
		assertEquals(editor.getString(R.string.notSDExist), ShadowToast.getTextOfLatestToast());
		assertFalse(saved.exists());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		click(editor, R.id.btnOK);
		assertEquals(editor.getString(R.string.saveSuccess), ShadowToast.getTextOfLatestToast());
		Bitmap back = BitmapFactory.decodeFile(saved.getPath());
		assertEquals(500, back.getWidth());
		assertEquals(800, back.getHeight());
	}

	@Test
	public void homeAndBackAskBeforeLeavingTheEditor() throws IOException {
		MtbbActivity editor = openPhoto().get();

		// Home, and a back key pair sent down then up, both open the same query_exit dialog;
		// cancel only dismisses it, and accept finishes the editor with RESULT_OK.
		click(editor, R.id.btnHome);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(editor.getString(R.string.query_exit),
				((TextView) dialog.findViewById(R.id.textView)).getText().toString());
		dialog.findViewById(R.id.buttonCancel).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(editor.isFinishing());

		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertFalse(editor.isFinishing());

		dialog.findViewById(R.id.buttonAccept).performClick();
		assertTrue(editor.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
	}

	@Test
	public void anEditorRestoredWithoutItsMenuGoesBackToTheMenu() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MtbbActivity.class);
		it.putExtra("path", "/nowhere.jpg");
		// Only create runs and this test builds no menu, so the editor finishes at once and
		// restarts the menu with FLAG_ACTIVITY_CLEAR_TOP.
		MtbbActivity editor = Robolectric.buildActivity(MtbbActivity.class, it).create().get();

		assertTrue(editor.isFinishing());
		Intent next = shadowOf(editor).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), next.getComponent().getClassName());
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
