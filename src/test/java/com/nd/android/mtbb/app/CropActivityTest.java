/*
 * Drives CropActivity as the editor starts it. openCrop presses the editor's crop button, takes
 * the intent it started for a result, pauses the editor and builds the crop screen from that
 * intent. close feeds the crop screen's result code back to the editor and resumes it. cropSquare
 * chains both around a 1:1 save or cancel. The tests check the crop box's shape and button
 * highlight, zoom steps, one-at-a-time decoration nodes, and that only Save replaces
 * ImageProcessor.tempBmp.
 */
package com.nd.android.mtbb.app;

import static com.nd.android.mtbb.app.MtbbActivityTest.click;
import static com.nd.android.mtbb.app.MtbbActivityTest.isRed;
import static com.nd.android.mtbb.app.MtbbActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.widget.Button;

import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.scene.SceneNode;
import com.nd.android.mtbb.R;
import com.nd.android.mtbb.graphics.scene.AndroidBitmap;
import com.nd.android.mtbb.image.core.ImageProcessor;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void runTasksAtOnce() {
		// AsyncTask work runs on the thread that starts it, so work started by a click does not
		// wait on a background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	/** Opens the crop screen from the editor's own button, the editor pausing under it. */
	static CropActivity openCrop(ActivityController<MtbbActivity> editor) {
		click(editor.get(), R.id.btnCrop);
		// The editor starts the crop screen for a result, so the intent comes from the for-result
		// record.
		Intent it = shadowOf(editor.get()).getNextStartedActivityForResult().intent;
		// Pausing the editor matches its lifecycle while the crop screen covers it; close()
		// resumes it.
		editor.pause();
		return Robolectric.buildActivity(CropActivity.class, it).setup().get();
	}

	/** Hands the crop screen's result back to the editor, which then resumes. */
	static void close(ActivityController<MtbbActivity> editor, CropActivity crop) {
		// Save and cancel must both finish the crop screen. Its result code is all that gets
		// passed back.
		assertTrue(crop.isFinishing());
		// receiveResult finds the request code by matching this intent against the one the editor
		// started, so an intent naming CropActivity is enough. No result data is sent.
		Intent it = new Intent(editor.get(), CropActivity.class);
		shadowOf(editor.get()).receiveResult(it, shadowOf(crop).getResultCode(), null);
		editor.resume();
	}

	/** Crops the editor's image with the 1:1 box and saves, or cancels. */
	static void cropSquare(ActivityController<MtbbActivity> editor, boolean save) {
		CropActivity crop = openCrop(editor);
		click(crop, R.id.btnRatio11);
		click(crop, save ? R.id.btnSave : R.id.btnCancel);
		close(editor, crop);
	}

	ActivityController<MtbbActivity> openPhoto() throws IOException {
		// 1600 by 1000 pixels, tagged with the EXIF value for a 90-degree rotation.
		return MtbbActivityTest.open(MtbbActivityTest.photo(tmp.getRoot(), 1600, 1000,
				ExifInterface.ORIENTATION_ROTATE_90));
	}

	static int textColor(Activity a, int id) {
		return ((Button) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void aRatioButtonSetsTheBoxShapeAndTakesTheHighlight() throws IOException {
		CropActivity crop = openCrop(openPhoto());
		RectF box = crop.scene.getCropRect();
		assertEquals(125, box.width(), 0.5);
		assertEquals(125, box.height(), 0.5);

		click(crop, R.id.btnRatio169);
		box = crop.scene.getCropRect();
		assertEquals(16 / 9f, box.width() / box.height(), 0.01);
		assertEquals(400, box.centerY(), 0.5);
		// The chosen ratio gets black text and the btn_ratio background. The others keep white
		// text and a background that was not made from a resource, which the shadow reports as -1.
		assertEquals(Color.BLACK, textColor(crop, R.id.btnRatio169));
		assertEquals(R.drawable.btn_ratio,
				shadowOf(crop.findViewById(R.id.btnRatio169).getBackground()).getCreatedFromResId());
		assertEquals(Color.WHITE, textColor(crop, R.id.btnRatioAny));
		assertEquals(-1,
				shadowOf(crop.findViewById(R.id.btnRatioAny).getBackground()).getCreatedFromResId());
	}

	@Test
	public void zoomButtonsScaleTheView() throws IOException {
		CropActivity crop = openCrop(openPhoto());
		// mapRadius(1) is read after each fixAndCenter as the camera's current zoom factor.
		crop.scene.fixAndCenter();
		float fit = crop.scene.getCamera().mapRadius(1);

		click(crop, R.id.btnZoomIn);
		crop.scene.fixAndCenter();
		// Each press moves the zoom by a tenth of the fitted scale: one in gives 1.1, and two out
		// then give 0.9. Compounding would give 1.1 × 0.9 × 0.9 ≈ 0.89, which would fail.
		assertEquals(1.1f * fit, crop.scene.getCamera().mapRadius(1), 0.001);

		click(crop, R.id.btnZoomOut);
		click(crop, R.id.btnZoomOut);
		crop.scene.fixAndCenter();
		assertEquals(0.9f * fit, crop.scene.getCamera().mapRadius(1), 0.001);
	}

	/**
	 * Fails unless the scene holds exactly one node, and returns that node as a bitmap node.
	 */
	static AndroidBitmap only(List<SceneNode> nodes) {
		assertEquals(1, nodes.size());
		return (AndroidBitmap) nodes.get(0);
	}

	@Test
	public void decorationsShowOneAtATimeCentredOnTheImage() throws IOException {
		CropActivity crop = openCrop(openPhoto());
		// The list is read once; the size checks after later clicks rely on it changing as the
		// scene changes.
		List<SceneNode> nodes = crop.scene.getRootSceneNode().getChildren();

		click(crop, R.id.btnTuer);
		AndroidBitmap ears = only(nodes);
		assertEquals(90, ears.getBitmap().getHeight());
		Vector2 c = ears.getCenter();
		assertEquals(250, c.x, 0.5);
		assertEquals(400, c.y, 0.5);

		click(crop, R.id.btnAll);
		// btnAll shows two nodes at once, unlike the single decorations around it.
		assertEquals(2, nodes.size());

		click(crop, R.id.btnHaimianbaobao);
		// Choosing another decoration brings the scene back to a single node.
		assertEquals(80, only(nodes).getBitmap().getWidth());
	}

	@Test
	public void saveCropsTheWorkingImageAndCancelLeavesIt() throws IOException {
		ActivityController<MtbbActivity> editor = openPhoto();
		Bitmap before = ImageProcessor.tempBmp;

		cropSquare(editor, false);
		// Cancel leaves the working image and the editor's display on the very same bitmap object.
		assertSame(before, ImageProcessor.tempBmp);
		assertSame(before, shown(editor.get()));

		cropSquare(editor, true);
		Bitmap after = ImageProcessor.tempBmp;
		// The 1:1 save gives a square image. The two pixel checks at x 187, about half of 375,
		// compare a point near the top with one near the bottom.
		assertEquals(375, after.getWidth());
		assertEquals(375, after.getHeight());
		assertTrue(isRed(after.getPixel(187, 10)));
		assertFalse(isRed(after.getPixel(187, 365)));
		assertSame(after, shown(editor.get()));
	}
}
