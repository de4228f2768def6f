/*
 * Follows a camera shot from the menu's camera button to the editor. A custom shadow hands each
 * takePicture call the JPEG held in ShadowJpegCamera.picture, so the test sets that field before
 * every shutter press. The test takes a picture, retakes it, and keeps a red one. That picture
 * must then arrive in the working folder, be named in ImageProcessor.filename and be opened by the
 * editor.
 */
package com.nd.android.mtbb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.view.View;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.image.core.ImageProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = MtbbCameraActivityTest.ShadowJpegCamera.class)
public class MtbbCameraActivityTest {

	/** Robolectric's camera, whose picture is the JPEG a test gives it. */
	@Implements(Camera.class)
	public static class ShadowJpegCamera extends ShadowCamera {
		/**
		 * Shared by every camera in the test run, and null until a test sets it before a shutter
		 * press.
		 */
		static byte[] picture;

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
				Camera.PictureCallback jpeg) {
			// Only the jpeg callback fires, at once and on the calling thread; the shutter and raw
			// callbacks are never called.
			jpeg.onPictureTaken(picture, null);
		}
	}

	private static byte[] jpeg(int color) {
		// A solid 40x30 picture at quality 100, so the kept file's width and the color at its
		// center, (20, 15), can be checked.
		Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return out.toByteArray();
	}

	@Test
	public void takesRetakesAndOpensTheEditorOnTheKeptPicture() {
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.btnCamera).performClick();
		Intent it = shadowOf(menu).getNextStartedActivityForResult().intent;
		assertEquals(MtbbCameraActivity.class.getName(), it.getComponent().getClassName());
		MtbbCameraActivity activity = Robolectric.buildActivity(MtbbCameraActivity.class, it)
				.setup().get();

		ShadowJpegCamera.picture = jpeg(Color.BLUE);
		activity.findViewById(R.id.btnCamera).performClick();
		File first = new File(activity.path);
		assertTrue(first.exists());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnUse).getVisibility());

		// Retaking deletes the first shot and brings back the shutter button.
		activity.findViewById(R.id.btnChongpai).performClick();
		assertFalse(first.exists());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btnCamera).getVisibility());

		ShadowJpegCamera.picture = jpeg(Color.RED);
		activity.findViewById(R.id.btnCamera).performClick();
		activity.findViewById(R.id.btnUse).performClick();

		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		// Robolectric does not pass the camera's result back by itself, so the result code and
		// intent are handed to the menu by hand, and the menu then starts the editor.
		shadowOf(menu).receiveResult(it, shadow.getResultCode(), shadow.getResultIntent());
		Intent editor = shadowOf(menu).getNextStartedActivity();
		assertEquals(MtbbActivity.class.getName(), editor.getComponent().getClassName());
		String path = editor.getStringExtra("path");
		assertEquals(Constants.WORKING_FOLDER, new File(path).getParent());
		assertEquals(new File(path).getName(), ImageProcessor.filename);
		Bitmap kept = BitmapFactory.decodeFile(path);
		assertEquals(40, kept.getWidth());
		int px = kept.getPixel(20, 15);
		assertTrue(Color.red(px) > 200 && Color.blue(px) < 50);
	}
}
