/*
 * Edits the shared working image by framing it with a border. On entry the image becomes the
 * background of a BorderScene drawn by an SgsImageView, and the PictureBox below lists the border
 * materials after a "more" entry. A tap on a border draws it at once, while "more" opens the
 * materials screen, and the list is rebuilt when that screen returns. Save hands the scene's
 * rendered bitmap to closeTool; cancel and Back leave the working image unchanged.
 */
package com.nd.android.mtbb.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.graphics.scene.BorderScene;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.model.Shipin;
import com.nd.android.mtbb.view.PictureBox;
import com.nd.android.mtbb.view.SgsImageView;

import java.util.ArrayList;

/**
 * Lace border screen (花边): draws a border from the "border" materials around the working image.
 */
public class BorderActivity extends IMGPBaseActivity implements
		PictureBox.OnPictureBoxListener {

	/**
	 * Side of the tiles cut from a border material, and of the margin BorderScene leaves for them.
	 */
	private static final int BORDER_SIZE = 25;

	BorderScene scene;
	PictureBox picbox;
	SgsImageView imageView;
	Bitmap bitmap;
	/**
	 * 1 is the first real border after "more" at index 0; after a return from the material screen
	 * it becomes 0.
	 */
	int selectIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The check comes before any window or layout setup, so a screen without an image leaves
		// at once for the menu.
		if (backToMenuIfImageLost()) {
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_border);

		setupUi();
	}

	private void setupUi() {
		bitmap = ImageProcessor.tempBmp;
		imageView = (SgsImageView) findViewById(R.id.imageView);
		scene = new BorderScene();
		scene.setBackground(bitmap);
		imageView.setSceneManager(scene);
		imageView.setZOrderOnTop(true);
		setupBorders();
	}

	private void setupBorders() {
		picbox = (PictureBox) findViewById(R.id.picbox);
		picbox.setShowSelectIcon(true);
		// This runs again after the materials screen returns, so the old entries are cleared
		// before the list is rebuilt.
		picbox.clearAllPictures();
		picbox.setListener(this);
		picbox.setDefaultSelect(selectIndex);

		ArrayList<Shipin> shipins = listMaterials(picbox, "border");

		// The first real border is applied at once, as the frame screen does with its frames.
		if (shipins.size() >= 2) {
			// Index 1 is the first real border because index 0 is always the "more" entry; a size
			// of at least 2 ensures that one exists.
			scene.setBorder(shipins.get(1), BORDER_SIZE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Any return from the materials screen counts, whatever resultCode it brings; the list is
		// rebuilt with the "more" entry selected.
		if (requestCode == 1001) {
			selectIndex = 0;
			setupBorders();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.btnCancel) {
			closeTool(null);
		} else if (view.getId() == R.id.btnSave) {
			closeTool(scene.saveBitmap());
		}
	}

	@Override
	public void OnItemClicked(PictureBox.Picture item) {
		Shipin s = (Shipin) item.getExtra();

		if (s != null) {
			// Id 0 marks the "more" entry that listMaterials puts first.
			if (s.id == 0) { // More
				Intent it = new Intent(this, SucaiActivity.class);
				it.putExtra("category", "border");
				startActivityForResult(it, 1001);
			} else {
				scene.setBorder(s, BORDER_SIZE);
			}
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
