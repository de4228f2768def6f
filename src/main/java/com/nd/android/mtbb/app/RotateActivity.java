/*
 * Keeps the current result in bitmap and shows each change at once. Quarter turns and flips apply
 * to that result, so two clockwise taps give 180 degrees. The free rotation bar instead turns the
 * result as it stood when the bar opened, by the seek bar's value in degrees. Save commits bitmap
 * through closeTool, while cancel and Back leave the working image untouched.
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
 * Rotate screen: quarter turns either way, horizontal and vertical flips, and a free rotation
 * driven by its seek bar, all on the shared working image ImageProcessor.tempBmp.
 */
public class RotateActivity extends IMGPBaseActivity implements SeekBar.OnSeekBarChangeListener {

	ImageView imageView;
	View rotateLayout;
	View freeRotatelayout;
	SeekBar seekbar;
	/**
	 * The result shown and saved.
	 */
	Bitmap bitmap;
	/**
	 * The image the free rotation turns; the seek bar's degrees apply to it, not to the last result.
	 */
	Bitmap freeBitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (backToMenuIfImageLost()) {
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_rotate);

		bitmap = ImageProcessor.tempBmp;
		setupUi();
	}

	private void setupUi() {
		imageView = (ImageView) findViewById(R.id.imageView);
		rotateLayout = findViewById(R.id.rotateLayout);
		freeRotatelayout = findViewById(R.id.freeRotatelayout);
		seekbar = (SeekBar) findViewById(R.id.seekbar);
		seekbar.setOnSeekBarChangeListener(this);
		imageView.setImageBitmap(bitmap);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.btnCW) {
			show(ImageProcessor.edit.rotate(bitmap, 90));
		} else if (v.getId() == R.id.btnCCW) {
			show(ImageProcessor.edit.rotate(bitmap, -90));
		} else if (v.getId() == R.id.btnFlipHorz) {
			// reverse takes 0 for the horizontal flip button and 1 for the vertical one.
			show(ImageProcessor.edit.reverse(bitmap, 0));
		} else if (v.getId() == R.id.btnFlipVert) {
			show(ImageProcessor.edit.reverse(bitmap, 1));
		} else if (v.getId() == R.id.btnFreeRotate) {
			freeRotate();
		} else if (v.getId() == R.id.btnCancel) {
			closeTool(null);
		} else if (v.getId() == R.id.btnSave) {
			closeTool(bitmap);
		}
	}

	/**
	 * Switches between the turn/flip bar and the free rotation bar; the free rotation starts at 0
	 * degrees from the current result.
	 */
	private void freeRotate() {
		if (freeRotatelayout.getVisibility() == View.VISIBLE) {
			freeRotatelayout.setVisibility(View.GONE);
			rotateLayout.setVisibility(View.VISIBLE);
		} else {
			freeBitmap = bitmap;
			// Resetting to 0 makes the seek bar's value match the frozen image's rotation; if it
			// was above 0, the change calls onProgressChanged and shows the frozen image turned by
			// 0 degrees.
			seekbar.setProgress(0);
			rotateLayout.setVisibility(View.GONE);
			freeRotatelayout.setVisibility(View.VISIBLE);
		}
	}

	private void show(Bitmap bmp) {
		bitmap = bmp;
		imageView.setImageBitmap(bmp);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// freeBitmap is null until the free bar is first opened, so seek changes before then do
		// nothing. Each value turns the frozen image afresh, so moving to 30 and then to 45 gives
		// 45 degrees, not 75.
		if (freeBitmap != null) {
			show(ImageProcessor.edit.rotate(freeBitmap, progress));
		}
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
