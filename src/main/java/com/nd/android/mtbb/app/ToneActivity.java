/*
 * Lets the user tone the working image with three seek bars and hands the result to closeTool.
 * onCreate stops at once when backToMenuIfImageLost reports true. Otherwise it takes
 * ImageProcessor.tempBmp as both the untouched source and the shown result. Every bar move
 * rebuilds the result from source with all three bar values; Save passes that result on, while
 * Cancel and Back pass null.
 */
package com.nd.android.mtbb.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.image.core.ImageProcessor;

/**
 * Tone screen: lightness, contrast and saturation bars whose middle position leaves the image as it
 * came; the three values are always applied together to the image on entry.
 */
public class ToneActivity extends IMGPBaseActivity implements SeekBar.OnSeekBarChangeListener {

	ImageView imageView;
	SeekBar seekLum;
	SeekBar seekContrast;
	SeekBar seekSaturation;
	/**
	 * Never replaced after onCreate, so each tone starts from the entry image and bar moves never
	 * stack on one another.
	 */
	Bitmap source;
	/**
	 * Starts as the same object as source, so saving with no bar moved hands back the entry image.
	 */
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (backToMenuIfImageLost()) {
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, because Android refuses window
		// features once content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_tone);

		source = bitmap = ImageProcessor.tempBmp;
		setupUi();
	}

	private void setupUi() {
		imageView = (ImageView) findViewById(R.id.imageView);
		seekLum = (SeekBar) findViewById(R.id.seekLum);
		seekContrast = (SeekBar) findViewById(R.id.seekContrast);
		seekSaturation = (SeekBar) findViewById(R.id.seekSaturation);
		seekLum.setOnSeekBarChangeListener(this);
		seekContrast.setOnSeekBarChangeListener(this);
		seekSaturation.setOnSeekBarChangeListener(this);
		imageView.setImageBitmap(bitmap);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnCancel) {
			closeTool(null);
		} else if (v.getId() == R.id.btnSave) {
			closeTool(bitmap);
		}
	}

	/**
	 * Each bar runs from 0 to twice its middle: lightness becomes an offset of -1..1, contrast and
	 * saturation factors of 0..2.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The max is halved with integer division. With a max of 200, progress 100 gives 100 / 100
		// - 1 = 0, progress 0 gives -1 and progress 200 gives 1.
		float lum = (float) seekLum.getProgress() / (seekLum.getMax() / 2) - 1;
		// With the same max of 200, progress 50 gives a factor of 0.5 and progress 200 a factor of
		// 2.
		float contrast = (float) seekContrast.getProgress() / (seekContrast.getMax() / 2);
		float saturation = (float) seekSaturation.getProgress() / (seekSaturation.getMax() / 2);
		// All three bars are read whichever one moved, because tone applies them together to
		// source.
		bitmap = ImageProcessor.filters.tone(source, lum, contrast, saturation);
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		if (keycode == KeyEvent.KEYCODE_BACK) {
			closeTool(null);
			return true;
		}
		return super.onKeyDown(keycode, event);
	}
}
