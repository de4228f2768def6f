/*
 * Checks the collage picker from the menu's collage button to the collage screen. Media is a
 * content provider, registered under the media-store authority, that lists the paths in its static
 * files array. picture() writes solid-colour JPEGs that back those rows. The test picks, removes
 * and over-fills the selection, then checks the bitmaps handed to ImageProcessor.puzzle for count,
 * size and order.
 */
package com.nd.android.mtbb.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.image.core.ImageProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LoadImagesFromSDCardActivityTest {

	/** The device's media store, listing the files a test made. */
	public static class Media extends ContentProvider {
		/**
		 * Must be set before the provider is queried, because query iterates over it.
		 */
		static String[] files;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query gets a single DATA column with one row per entry of files, in array
			// order, whatever its uri, selection or sort order.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			for (String f : files) {
				c.addRow(new Object[] { f });
			}
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String picture(File dir, String name, int color) throws IOException {
		// 1600 by 1200 in one colour, saved as JPEG at quality 90. The lossy encoding is why
		// colour checks below allow a tolerance of 8.
		Bitmap bmp = Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		File f = new File(dir, name);
		FileOutputStream out = new FileOutputStream(f);
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getAbsolutePath();
	}

	@Test
	public void picksUpToNineImagesAndStartsTheCollageWithThem() throws IOException {
		File dir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
		Media.files = new String[] { picture(dir, "a.jpg", Color.RED), picture(dir, "b.jpg", Color.GREEN),
				picture(dir, "c.jpg", Color.BLUE) };
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.btnPintu).performClick();
		LoadImagesFromSDCardActivity a = Robolectric.buildActivity(LoadImagesFromSDCardActivity.class,
				shadowOf(menu).getNextStartedActivity()).setup().get();
		GridView grid = (GridView) a.findViewById(R.id.gridView);
		// One grid cell per provider row.
		assertEquals(3, grid.getAdapter().getCount());

		a.findViewById(R.id.btnUse).performClick();
		// Using with nothing picked shows the too-few toast.
		assertEquals(a.getString(R.string.picLess), ShadowToast.getTextOfLatestToast());

		// performItemClick(view, position, id) picks red at 0, blue at 2, then green at 1.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		grid.performItemClick(null, 1, 1);
		// the first pick is taken back with its remove mark
		a.relayoutImages.getChildAt(0).findViewById(R.id.removed).performClick();
		// After removing red, two are picked: num1 shows 2 and num2 shows the 7 of 9 places left.
		assertEquals("2", ((TextView) a.findViewById(R.id.num1)).getText().toString());
		assertEquals("7", ((TextView) a.findViewById(R.id.num2)).getText().toString());
		// Eight more picks would make ten. The ninth fills the bar and the tenth is refused with
		// the full toast.
		for (int i = 0; i < 8; i++) {
			grid.performItemClick(null, 0, 0);
		}
		assertEquals(a.getString(R.string.images_full), ShadowToast.getTextOfLatestToast());
		assertEquals(9, a.relayoutImages.getChildCount());

		a.findViewById(R.id.btnUse).performClick();
		assertEquals(PuzzleActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The collage gets all nine bitmaps, in the order they were picked.
		assertEquals(9, ImageProcessor.puzzle.bitmaps.size());
		Bitmap first = ImageProcessor.puzzle.bitmaps.get(0);
		// brought near the editor's 800 pixels on the long edge
		assertEquals(800, first.getWidth());
		// in the order picked: blue, then green
		assertEquals(255, Color.blue(first.getPixel(10, 10)), 8);
		assertEquals(255, Color.green(ImageProcessor.puzzle.bitmaps.get(1).getPixel(10, 10)), 8);
	}
}
