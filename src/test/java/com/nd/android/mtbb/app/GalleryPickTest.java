/*
 * Covers the menu's gallery button end to end. pick() presses it, checks that an image pick was
 * requested, and answers with RESULT_OK and a uri. editorPath() then reads the next started
 * intent, which must open MtbbActivity, and returns its path extra. Media-store uris resolve
 * through the test's Media provider and file uris through their own path. An unknown provider or
 * an empty cursor ends in the not-found toast, with no editor started.
 */
package com.nd.android.mtbb.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.image.core.ImageProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The menu's gallery button: the picture the gallery answers opens in the editor.
 */
@RunWith(RobolectricTestRunner.class)
public class GalleryPickTest {

	/**
	 * JUnit makes a new instance for each test, so each test gets its own menu.
	 */
	private MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();

	/** Presses the gallery button and answers the pick with uri. */
	private void pick(String uri) {
		menu.findViewById(R.id.btnGallery).performClick();
		Intent it = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, it.getAction());
		assertEquals("image/*", it.getType());
		shadowOf(menu).receiveResult(it, Activity.RESULT_OK, new Intent().setData(Uri.parse(uri)));
	}

	private String editorPath() {
		// getNextStartedActivity consumes one intent. pick() already took the gallery intent, so
		// this one is the editor's.
		Intent editor = shadowOf(menu).getNextStartedActivity();
		assertEquals(MtbbActivity.class.getName(), editor.getComponent().getClassName());
		return editor.getStringExtra("path");
	}

	@Test
	public void aMediaPickOpensTheEditorOnItsFile() {
		LoadImagesFromSDCardActivityTest.Media.files = new String[] { "/sdcard/DCIM/a.jpg" };
		// Registers the Media provider under the media-store authority, so the content uri
		// resolves to its one row.
		Robolectric.setupContentProvider(LoadImagesFromSDCardActivityTest.Media.class, MediaStore.AUTHORITY);
		pick("content://media/external/images/media/7");
		assertEquals("/sdcard/DCIM/a.jpg", editorPath());
		// The editor's file name is the last segment of the resolved path.
		assertEquals("a.jpg", ImageProcessor.filename);
	}

	@Test
	public void aFilePickOpensTheEditorOnThatFile() {
		pick("file:///sdcard/Pictures/b.png");
		assertEquals("/sdcard/Pictures/b.png", editorPath());
		assertEquals("b.png", ImageProcessor.filename);
	}

	@Test
	public void aPickNoProviderKnowsIsNotFound() {
		// No provider is registered for this authority, so the lookup fails.
		pick("content://nowhere/images/3");
		assertEquals(menu.getString(R.string.no_found), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void aMediaPickWithNoRowIsNotFound() {
		// An empty file list makes the provider return a cursor with no rows.
		LoadImagesFromSDCardActivityTest.Media.files = new String[0];
		Robolectric.setupContentProvider(LoadImagesFromSDCardActivityTest.Media.class, MediaStore.AUTHORITY);
		pick("content://media/external/images/media/9");
		assertEquals(menu.getString(R.string.no_found), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(menu).getNextStartedActivity());
	}
}
