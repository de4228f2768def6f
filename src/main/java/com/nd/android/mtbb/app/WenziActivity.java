/*
 * Drives a WenziScene drawn on an SgsImageView over the working image. Writing and styling happen
 * in other screens started for a result, and onActivityResult copies their answers into the text
 * node. getText makes that node on first need, using the style fields kept here. The bubble list
 * in PictureBox either sets the node's background bitmap or, for its "More" entry, opens
 * SucaiActivity and is refilled on return. Save hands scene.saveBitmap() to closeTool; Cancel and
 * Back hand null.
 */
package com.nd.android.mtbb.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.files.FileManager;
import com.nd.android.mtbb.graphics.scene.TextAndroidBitmap;
import com.nd.android.mtbb.graphics.scene.WenziScene;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.model.Shipin;
import com.nd.android.mtbb.utils.SucaiUtil;
import com.nd.android.mtbb.view.PictureBox;
import com.nd.android.mtbb.view.SgsImageView;

/**
 * Text screen (写文字): puts one text on the working image. The text comes from
 * WriteWenziActivity, its colour, size and typeface from WenziStyleActivity, and a speech-bubble
 * background from the "qipao" materials; the text can be moved, turned and deleted on the photo.
 */
public class WenziActivity extends IMGPBaseActivity implements
		PictureBox.OnPictureBoxListener {

	/**
	 * Request codes are told apart in onActivityResult; each screen started for a result here uses
	 * its own.
	 */
	private static final int REQ_WRITE = 1;
	private static final int REQ_STYLE = 2;
	private static final int REQ_SUCAI = 1001;

	WenziScene scene;
	PictureBox picbox;
	View qipaoLayout;
	SgsImageView imageView;
	Bitmap bitmap;
	/**
	 * Style handed to and from WenziStyleActivity; it is kept here so that it also applies to a
	 * text written after it was chosen.
	 */
	int textColor = Color.BLACK;
	int textSize = 20;
	int textType = WenziStyleActivity.TYPEFACE_NORMAL;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (backToMenuIfImageLost()) {
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_wenzi);

		bitmap = ImageProcessor.tempBmp;
		setupUi();
	}

	private void setupUi() {
		imageView = (SgsImageView) findViewById(R.id.imageView);
		scene = new WenziScene();
		imageView.setSceneManager(scene);
		// The scene both draws into the view and takes its touches.
		imageView.setOnTouchListener(scene);
		imageView.setZOrderOnTop(true);
		scene.setBackground(bitmap);

		qipaoLayout = findViewById(R.id.horizontalScrollView1);
		setupQipao();
	}

	private void setupQipao() {
		picbox = (PictureBox) findViewById(R.id.picbox);
		// Cleared first because setupQipao runs again after SucaiActivity returns, and listing
		// into a filled box would repeat entries.
		picbox.clearAllPictures();
		picbox.setListener(this);

		listMaterials(picbox, "qipao");
	}

	public void onClick(View view) {
		if (view.getId() == R.id.btnWenziWrite) {
			Intent it = new Intent(this, WriteWenziActivity.class);
			// The current text goes along so the writing screen opens with it; with no node yet,
			// no extra is sent.
			if (scene.getBn() != null) {
				it.putExtra("content", scene.getBn().getContent());
			}
			startActivityForResult(it, REQ_WRITE);
			overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		} else if (view.getId() == R.id.btnWenziStyle) {
			Intent it = new Intent(this, WenziStyleActivity.class);
			it.putExtra("textColor", textColor);
			it.putExtra("textSize", textSize);
			it.putExtra("textType", textType);
			startActivityForResult(it, REQ_STYLE);
			overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		} else if (view.getId() == R.id.btnWenziDressup) {
			// Each press flips the bubble list between shown and gone.
			qipaoLayout.setVisibility(qipaoLayout.getVisibility() == View.VISIBLE
					? View.GONE : View.VISIBLE);
		} else if (view.getId() == R.id.btnCancel) {
			closeTool(null);
		} else if (view.getId() == R.id.btnSave) {
			closeTool(scene.saveBitmap());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Both text screens answer RESULT_OK; only a save brings data back.
		if (requestCode == REQ_WRITE && intent != null) {
			String content = intent.getStringExtra("content");
			// A missing or empty text is ignored, so no node is made just to hold nothing.
			if (content != null && content.length() > 0) {
				getText().setContent(content);
			}
		} else if (requestCode == REQ_STYLE && intent != null) {
			// Each extra falls back to the current value when absent. The style is kept even when
			// there is no node yet, and getText applies it when it makes one.
			textColor = intent.getIntExtra("textColor", textColor);
			textSize = intent.getIntExtra("textSize", textSize);
			textType = intent.getIntExtra("textType", textType);
			if (scene.getBn() != null) {
				applyStyle(scene.getBn());
			}
		} else if (requestCode == REQ_SUCAI) {
			// Refilled whatever the result code, so the list reflects any change made in
			// SucaiActivity.
			setupQipao();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * The text node on the photo, made with the chosen style when there is none yet.
	 */
	private TextAndroidBitmap getText() {
		if (scene.getBn() == null) {
			Bitmap bmpRoate = BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_rotate_handle);
			Bitmap bmpDelete = BitmapFactory.decodeResource(getResources(),
					R.drawable.btn_delete_handle);
			// The node starts with empty content and the two handle images; from here on getBn
			// returns it.
			scene.createTextBitmap(null, "", bmpRoate, bmpDelete);
			applyStyle(scene.getBn());
		}
		return scene.getBn();
	}

	private void applyStyle(TextAndroidBitmap text) {
		text.setTxtColor(textColor);
		text.setTxtType(textType);
		text.setBoldText(textType == WenziStyleActivity.TYPEFACE_BOLD);
		// Italic is a shear of -0.25 on x, and any other type resets it to 0, just as the line
		// above resets bold.
		text.setSkewX(textType == WenziStyleActivity.TYPEFACE_ITALIC ? -0.25f : 0);
		// Set last: it resizes the node to the text measured with the other settings.
		text.setTxtSize(textSize);
		scene.refreshAccessory();
	}

	@Override
	public void OnItemClicked(PictureBox.Picture item) {
		Shipin s = (Shipin) item.getExtra();

		if (s != null) {
			if (s.id == 0) { // More
				// Opens the materials screen for the same "qipao" category; its reply arrives as
				// REQ_SUCAI.
				Intent it = new Intent(this, SucaiActivity.class);
				it.putExtra("category", "qipao");
				startActivityForResult(it, REQ_SUCAI);
			} else {
				// Loads the bubble from the entry's category and source, also passing the
				// category's asset folder joined with the last segment of source.
				Bitmap bmp = SucaiUtil.loadBitmap(s.category, s.source,
						SucaiUtil.getAssertMaterialPath(s.category)
								+ FileManager.getFilename(s.source), this,
						getResources());
				// getText makes a node if none exists, so a bubble chosen before any writing gives
				// a node with empty text.
				getText().setBitmap(bmp);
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
