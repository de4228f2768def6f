/*
 * Builds a strip of effect thumbnails by running each of EFFECTS on a 100 by 100 copy of the
 * working image; each entry's extra holds the effect's name. A tap runs that effect on the full
 * working image in an EffectTask, with a progress bar shown meanwhile, and the result replaces
 * bitmap for Save.
 */
package com.nd.android.mtbb.app;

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
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.view.PictureBox;

/**
 * Effects screen: lists the effects of ImageProcessor.filters, each shown on a small sample of the
 * working image; a tap previews one on the whole image and only save writes it back.
 */
public class TexiaoFilterActivity extends IMGPBaseActivity implements
		PictureBox.OnPictureBoxListener {

	/** Effect names, as ImageProcessor.filters knows them. */
	static final String[] EFFECTS = { "black_white", "old_rem", "film", "sunshine" };

	PictureBox picbox;
	Bitmap bitmap;
	ImageView imageView;
	ProgressBar progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (backToMenuIfImageLost()) {
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_texiao);

		bitmap = ImageProcessor.tempBmp;
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setImageBitmap(bitmap);
		progress = (ProgressBar) findViewById(R.id.progressBar);

		picbox = (PictureBox) findViewById(R.id.effects);
		picbox.setListener(this);
		// Scaled to exactly 100 by 100 whatever the image's proportions, so thumbnails of
		// non-square images are stretched.
		Bitmap small = Bitmap.createScaledBitmap(bitmap, 100, 100, true);
		for (String effect : EFFECTS) {
			picbox.addPicture(ImageProcessor.filters.process(effect, small), null, effect);
		}
	}

	public void onClick(View view) {
		if (view.getId() == R.id.btnCancel) {
			closeTool(null);
		} else if (view.getId() == R.id.btnSave) {
			closeTool(bitmap);
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK)
			closeTool(null);
		return super.onKeyDown(keycode, event);
	}

	@Override
	public void OnItemClicked(PictureBox.Picture picture) {
		// The extra is the effect name the thumbnail was added with.
		new EffectTask().execute((String) picture.getExtra());
	}

	/** Applies one effect to the working image off the UI thread and shows the result. */
	class EffectTask extends AsyncTask<String, Integer, Bitmap> {
		@Override
		protected void onPreExecute() {
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(String... effects) {
			// Always starts from tempBmp, not from the last preview, so a second effect replaces
			// the first instead of stacking on it.
			return ImageProcessor.filters.process(effects[0], ImageProcessor.tempBmp);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			progress.setVisibility(View.INVISIBLE);
			// Save then commits whichever preview was posted last.
			bitmap = result;
			imageView.setImageBitmap(bitmap);
		}
	}
}
