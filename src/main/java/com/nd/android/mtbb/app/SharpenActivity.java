/*
 * Reapplies the sharpen filter to the image as it was on entry each time the seek bar moves, so
 * strengths never stack, and keeps the latest result for Save.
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
 * Sharpen screen: the seek bar sets the strength, from 0 (the image as it came) to its maximum,
 * always applied to the image on entry.
 */
public class SharpenActivity extends IMGPBaseActivity implements SeekBar.OnSeekBarChangeListener {

	ImageView imageView;
	SeekBar seekSharpen;
	/**
	 * The image on entry; every strength is applied to it afresh.
	 */
	Bitmap source;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (backToMenuIfImageLost()) {
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_sharpen);

		// Both start as the working image, so Save before any move commits it unchanged.
		source = bitmap = ImageProcessor.tempBmp;
		setupUi();
	}

	private void setupUi() {
		imageView = (ImageView) findViewById(R.id.imageView);
		seekSharpen = (SeekBar) findViewById(R.id.seekSharpen);
		seekSharpen.setOnSeekBarChangeListener(this);
		imageView.setImageBitmap(bitmap);
	}

	public void onClick(View v) {
		// Cancel passes null, so closeTool leaves the working image as it was.
		if (v.getId() == R.id.btnCancel) {
			closeTool(null);
		} else if (v.getId() == R.id.btnSave) {
			closeTool(bitmap);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// The float cast avoids integer division: progress 50 of max 100 gives 0.5, where 50 / 100
		// in ints would be 0.
		bitmap = ImageProcessor.filters.sharpen(source, (float) progress / seekBar.getMax());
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
