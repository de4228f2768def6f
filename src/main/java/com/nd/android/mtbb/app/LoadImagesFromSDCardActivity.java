/*
 * Lists every image on the device in a grid of small thumbnails, newest first. Tapped images are
 * kept in selected, in tap order, with a matching row of thumbnails in relayoutImages that each
 * carry a remove button. Use decodes each selected file to about 800 pixels on its long edge,
 * stores the list in ImageProcessor.puzzle.bitmaps and starts PuzzleActivity; this screen stays
 * open beneath it.
 */
package com.nd.android.mtbb.app;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.image.core.ImageProcessor;

import java.util.ArrayList;

/**
 * Picks the images of a collage (选图) from the device's pictures and starts PuzzleActivity with
 * them in ImageProcessor.puzzle.bitmaps.
 */
public class LoadImagesFromSDCardActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * The largest collage template holds nine images, as many as the free collage lays out.
	 */
	public static final int MAX_IMAGES = 9;
	/**
	 * Long edge the picked images are brought near, as the editor does with its image.
	 */
	private static final int MAX_LONG_EDGE_LENGTH = 800;
	/**
	 * Long-edge target for thumbnails in the grid and in the selection row.
	 */
	private static final int THUMB_SIZE = 100;

	ArrayList<String> paths = new ArrayList<String>();
	ArrayList<String> selected = new ArrayList<String>();
	LinearLayout relayoutImages;
	TextView num1;
	TextView num2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_xuantu);

		relayoutImages = (LinearLayout) findViewById(R.id.relayoutImages);
		num1 = (TextView) findViewById(R.id.num1);
		num2 = (TextView) findViewById(R.id.num2);
		loadImagePaths();
		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new ImageAdapter());
		gridView.setOnItemClickListener(this);
		updateCount();
	}

	/**
	 * The files of the device's pictures, newest first.
	 */
	private void loadImagePaths() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_ADDED + " DESC");
		// query returns null when the provider cannot answer; the grid is then empty.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				// Rows without a file path are skipped, so every entry in paths can be decoded by
				// path.
				if (cursor.getString(0) != null) {
					paths.add(cursor.getString(0));
				}
			}
			cursor.close();
		}
	}

	/**
	 * path decoded with the power-of-two sample size that brings its long edge nearest above
	 * maxEdge; null when it is no image.
	 */
	static Bitmap decodeFile(String path, int maxEdge) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int longEdge = Math.max(opts.outWidth, opts.outHeight);
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = 1;
		// Halving stops once the edge would drop below maxEdge. A 3200-pixel edge with maxEdge 800
		// goes to 1600, then 800, giving sample size 4 and an 800-pixel result; with maxEdge 100
		// it goes up to 32, for 100 pixels. An unreadable file has edge 0, keeps size 1, and the
		// second decode gives null.
		while (longEdge / (opts.inSampleSize * 2) >= maxEdge) {
			opts.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, opts);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if (selected.size() >= MAX_IMAGES) {
			Toast.makeText(this, R.string.images_full, Toast.LENGTH_SHORT).show();
			return;
		}
		// The same picture may be added more than once; each tap adds one entry and one thumbnail.
		selected.add(paths.get(position));
		final View item = getLayoutInflater().inflate(R.layout.item_picture_box_remove, relayoutImages, false);
		((ImageView) item.findViewById(R.id.image)).setImageBitmap(decodeFile(paths.get(position), THUMB_SIZE));
		item.findViewById(R.id.removed).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// remove(int) drops by position, which matches because relayoutImages holds one
				// view per entry of selected, in the same order.
				selected.remove(relayoutImages.indexOfChild(item));
				relayoutImages.removeView(item);
				updateCount();
			}
		});
		relayoutImages.addView(item);
		updateCount();
	}

	private void updateCount() {
		num1.setText(String.valueOf(selected.size()));
		// num1 shows how many are picked and num2 how many more fit, e.g. 3 and 6.
		num2.setText(String.valueOf(MAX_IMAGES - selected.size()));
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnUse) {
			if (selected.isEmpty()) {
				Toast.makeText(this, R.string.picLess, Toast.LENGTH_SHORT).show();
				return;
			}
			ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
			for (String path : selected) {
				Bitmap bmp = decodeFile(path, MAX_LONG_EDGE_LENGTH);
				// One file that cannot be decoded stops the whole use with a toast, and nothing is
				// handed to the collage.
				if (bmp == null) {
					Toast.makeText(this, R.string.fileNoExist, Toast.LENGTH_SHORT).show();
					return;
				}
				bitmaps.add(bmp);
			}
			ImageProcessor.puzzle.bitmaps = bitmaps;
			startActivity(new Intent(this, PuzzleActivity.class));
		}
	}

	class ImageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.size();
		}

		@Override
		public Object getItem(int position) {
			return paths.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled item views are reused and only a missing one is inflated, but the thumbnail
			// is decoded again on every call.
			if (convertView == null) {
				convertView = View.inflate(LoadImagesFromSDCardActivity.this, R.layout.item_image, null);
			}
			((ImageView) convertView.findViewById(R.id.imgImg)).setImageBitmap(
					decodeFile(paths.get(position), THUMB_SIZE));
			return convertView;
		}
	}
}
