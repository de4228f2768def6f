/*
 * Shows the working image above a strip of effect previews and applies the effect the user picks
 * to a copy before committing it. SetupFiltersTask loads each Texiao thumbnail in the background.
 * On the UI thread it blends each one as an overlay onto a 100×100 scaled copy of the image, so
 * the preview shows the effect. Tapping a preview runs FilterTask, which processes
 * ImageProcessor.tempBmp with that filter into the bitmap field and displays the result; the
 * "more" entry opens SucaiActivity, and the list is rebuilt on return. save commits bitmap to
 * tempBmp and the history; cancel does not.
 */
package com.nd.android.mtbb.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.files.FileManager;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.model.SucaiManager;
import com.nd.android.mtbb.model.Texiao;
import com.nd.android.mtbb.utils.SucaiUtil;
import com.nd.android.mtbb.view.PictureBox;

import java.util.ArrayList;

public class FilterActivity extends IMGPBaseActivity implements
		PictureBox.OnPictureBoxListener {
	public static final int FILTER_NONE = 0;
	public static final int FILTER_OLD_REM = 1;
	public static final int FILTER_BLUR = 2;
	public static final int FILTER_SHARPEN = 3;
	public static final int FILTER_FILM = 4;
	public static final int FILTER_SUNSHINE = 5;
	public static final int FILTER_NEON = 6;
	public static final int FILTER_HALO = 7;
	public static final int FILTER_FIND_FACES = 8;
	public static final int FILTER_BLACK_WHITE = 9;
	public static final int FILTER_PIXELATE = 10;
	public static final int FILTER_XINGKONG = 11;

	PictureBox picbox;
	/**
	 * Candidate result: it starts as tempBmp and each FilterTask replaces it, so save commits
	 * whichever effect finished last.
	 */
	Bitmap bitmap;
	ImageView imageView;
	ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(isKilledByTaskKiller()){ // 临时图像已丢失时回到主菜单
			Intent it = new Intent(this, MenuActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			finish();
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_filter);

		setupUi();
	}
	
	private boolean isKilledByTaskKiller(){
		return (ImageProcessor.tempBmp == null);
	}

	private void setupUi() {
		// Not null here, because onCreate returned early otherwise.
		bitmap = ImageProcessor.tempBmp;
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setImageBitmap(bitmap);
		progress = (ProgressBar) findViewById(R.id.progressBar);
		setupFilters();
	}

	private void setupFilters() {
		picbox = (PictureBox) findViewById(R.id.picbox);
		picbox.clearAllPictures();
		picbox.setListener(this);
		picbox.setPictureItemView(R.layout.item_filter_picture_box);

		// Clearing the box above keeps a reload from duplicating entries that are already shown.
		new SetupFiltersTask().execute();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnCancel:
			cancel();
			break;
		case R.id.btnSave:
			save();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// 1001 marks a return from SucaiActivity; the previews are rebuilt whatever the result.
		if (requestCode == 1001) {
			setupFilters();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	private void save() {
		ImageProcessor.tempBmp = bitmap;
		ImageProcessor.history.saveStep(bitmap);

		int resultCode = RESULT_OK;

		setResult(resultCode);
		finish();
		overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}

	private void cancel() {
		// Returns the same RESULT_OK as save does, but leaves tempBmp and the history unchanged.
		int resultCode = RESULT_OK;

		setResult(resultCode);
		finish();
		overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK)
			cancel();
		return super.onKeyDown(keycode, event);
	}

	@Override
	public void OnItemClicked(PictureBox.Picture picture) {
		Texiao texiao = (Texiao) picture.getExtra();
		if (texiao != null) {
			// id 0 is the "more" placeholder, which SetupFiltersTask appends last.
			if (texiao.id == 0) {// more
				Intent it = new Intent(this, SucaiActivity.class);
				it.putExtra("category", "overlay");
				startActivityForResult(it, 1001);
			} else {
				// Every tap starts its own task, and all of them write the shared bitmap field, so
				// the one that finishes last is shown and saved.
				FilterTask task = new FilterTask();
				task.execute(texiao);
			}
		}
	}

	class FilterTask extends AsyncTask<Texiao, Integer, String> {
		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Texiao... texiaos) {

			// Always filters the committed tempBmp rather than the previous preview, so picking
			// two effects in a row does not stack them.
			Bitmap tempBmp = ImageProcessor.tempBmp;

			Texiao texiao = texiaos[0];
			if (texiao.filter.equals("overlay")) {
				// With no overlay, bitmap keeps its earlier value, and onPostExecute simply shows
				// that again.
				if (texiao.overlay != null) {
					Bitmap overlay = SucaiUtil.loadBitmap(texiao.category,
							texiao.overlay, SucaiUtil.getAssertMaterialPath(texiao.category)
									+ FileManager.getFilename(texiao.overlay), FilterActivity.this, getResources());			

					bitmap = ImageProcessor.filters.process(texiao.filter,
							tempBmp, overlay);
				}
			} else {
				bitmap = ImageProcessor.filters.process(texiao.filter, tempBmp);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so it may touch the views that doInBackground must not touch.
			progress.setVisibility(View.INVISIBLE);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
			super.onPostExecute(result);
		}
	}

	/**
	 * Pairs a loaded thumbnail with its Texiao so both can travel through publishProgress.
	 */
	class TexiaoImage {
		Bitmap image;
		Texiao texiao;
	}

	public class SetupFiltersTask extends AsyncTask<Void, TexiaoImage, Void> {
		/**
		 * Built when the task is constructed, from the current bitmap and ignoring its aspect
		 * ratio; an 800×600 image becomes 100×100. Every preview is blended onto this copy.
		 */
		Bitmap small = Bitmap.createScaledBitmap(bitmap, 100, 100, true);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... param) {
			ArrayList<Texiao> texiaos = SucaiManager.inst().getAllTexiao();
			// The placeholder is appended at the end, with the overlay category.
			Texiao more = new Texiao(0, "更多", "asset://example/more.png",
					"overlay");
			texiaos.add(more);

			if (texiaos != null) {
				for (Texiao texiao : texiaos) {
					Bitmap bmp = null;
					if (texiao.id == 0) {
						bmp = SucaiUtil.loadBitmap(texiao.category,
								texiao.thumbnail, texiao.thumbnail,
								FilterActivity.this, getResources());
					} else {
						bmp = SucaiUtil.loadBitmap(texiao.category,
								texiao.thumbnail, SucaiUtil
										.getAssertThumbsPath(texiao.category)
										+ FileManager
												.getFilename(texiao.thumbnail),
								FilterActivity.this, getResources());
					}
					// Thumbnails that fail to load are left out of the box.
					if (bmp != null) {
						TexiaoImage ti = new TexiaoImage();
						ti.image = bmp;
						ti.texiao = texiao;
						publishProgress(ti);
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(TexiaoImage... values) {

			for (TexiaoImage val : values) {
				Texiao tx = val.texiao;
				if (tx != null) {
					Bitmap image = null;
					// The placeholder shows its own thumbnail; every other entry is rendered as
					// its overlay applied to the small copy.
					if (tx.id == 0) {
						image = val.image;
					} else {
						image = ImageProcessor.filters.process("overlay",
								small, val.image);
					}
					picbox.addPicture(image, val.texiao.name, val.texiao);
				}
			}
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

}
