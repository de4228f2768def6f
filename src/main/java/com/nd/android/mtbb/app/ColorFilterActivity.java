/*
 * Runs the "meifu" filter once when the screen opens and keeps the result. Save passes that
 * precomputed bitmap to closeTool, while Cancel and Back pass null so the working image stays as
 * it was. It uses the view_curves layout, of which only imageView and the two buttons are wired up
 * here.
 */
package com.nd.android.mtbb.app;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.image.core.ImageProcessor;

/**
 * Skin screen (美肤): shows the working image through the smoothing and whitening filter "meifu";
 * Save keeps it.
 */
public class ColorFilterActivity extends IMGPBaseActivity {

	ImageView imageView;
	Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Returns before any layout when the working image is gone, since the filter below needs
		// it.
		if (backToMenuIfImageLost()) {
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_curves);

		bitmap = ImageProcessor.filters.process("meifu", ImageProcessor.tempBmp);
		imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setImageBitmap(bitmap);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnCancel) {
			closeTool(null);
		} else if (v.getId() == R.id.btnSave) {
			closeTool(bitmap);
		}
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
