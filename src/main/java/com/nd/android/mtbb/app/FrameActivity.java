/*
 * Lets the user choose a photo frame that matches the image's orientation and composes it over the
 * working image. setupFrames loads every frame thumbnail synchronously into the PictureBox, with a
 * "more" placeholder at index 0, and preloads the first real frame into the FrameScene together
 * with the image. Tapping an item swaps the scene's frame or opens SucaiActivity; after that
 * screen returns, the list is rebuilt with index 0 selected. save stores the scene's composed
 * bitmap as tempBmp and as a history step; cancel leaves both as they were.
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
import com.nd.android.mtbb.files.FileManager;
import com.nd.android.mtbb.graphics.scene.FrameScene;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.model.Shipin;
import com.nd.android.mtbb.model.SucaiManager;
import com.nd.android.mtbb.utils.SucaiUtil;
import com.nd.android.mtbb.view.PictureBox;
import com.nd.android.mtbb.view.SgsImageView;

import java.util.ArrayList;

public class FrameActivity extends IMGPBaseActivity implements
		PictureBox.OnPictureBoxListener {

	FrameScene scene;
	PictureBox picbox;
	SgsImageView imageView;
	Bitmap bitmap;
	/**
	 * Index 0 is the placeholder, so the default of 1 selects the first real frame; it drops to 0
	 * after a return from SucaiActivity.
	 */
	int selectIndex = 1;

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
		setContentView(R.layout.view_frame);

		setupUi();
	}
	
	private boolean isKilledByTaskKiller(){
		return (ImageProcessor.tempBmp == null);
	}
	
	private void setupUi() {
		bitmap = ImageProcessor.tempBmp;
		imageView = (SgsImageView) findViewById(R.id.imageView);
		scene = new FrameScene();
		imageView.setSceneManager(scene);
		imageView.setOnTouchListener(scene);
		imageView.setZOrderOnTop(true);
		setupFrames();
	}

	private void setupFrames() {
		picbox = (PictureBox) findViewById(R.id.picbox);
		picbox.setShowSelectIcon(true);
		picbox.clearAllPictures();
		picbox.setListener(this);
		picbox.setDefaultSelect(selectIndex);

		// 根据图像宽度和高度来选择对应的 横向相框 还是 竖向相框
		String cate = "";
		// Width over height: 800×600 gives 1.33 and landscape frames, 600×800 gives 0.75 and
		// portrait frames; square images count as landscape.
		float bitScale = (float) bitmap.getWidth() / (float) bitmap.getHeight();
		if (bitScale >= 1.0f) {
			//横向相框
			cate= "lxiangkuang";
		} else {
			//竖向相框
			cate="pxiangkuang";
		}
		
		// Read and decoded on the UI thread, with no background task.
		ArrayList<Shipin> shipins = SucaiManager.inst().getShipinBayTableName(cate);
		
		Shipin s = new Shipin(0, null, "asset://example/more.png",
				null, cate);
		shipins.add(0, s);
		
		if(shipins != null) {
			for(Shipin shipin: shipins) {
				Bitmap bmp = null; //预览图像
				// Every entry, the placeholder included, goes through the thumbs-path call, and
				// the result is added even when it is null.
				bmp = SucaiUtil.loadBitmap(shipin.category, shipin.thumbnail, SucaiUtil
				.getAssertThumbsPath(shipin.category)
				+ FileManager
						.getFilename(shipin.thumbnail), FrameActivity.this, getResources());
				picbox.addPicture(bmp, null, shipin);
			}
		}
		
		// Index 1 is the first real frame. When the list holds only the placeholder, the scene
		// receives neither a frame nor the image.
		if(shipins.size() >= 2) {
			Shipin shipin = shipins.get(1);
			Bitmap bmp = SucaiUtil.loadBitmap(shipin.category, shipin.source, SucaiUtil
					.getAssertMaterialPath(shipin.category)
					+ FileManager.getFilename(shipin.source), FrameActivity.this, getResources());	
			scene.setFrame(bmp);
			scene.setBitmap(bitmap);
		}
		

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		if (requestCode == 1001) {
			// After returning, index 0 is selected instead of the first frame.
			selectIndex = 0;
			setupFrames();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.btnZoomIn) {
			scene.zoom(0.1f);
		} else if (view.getId() == R.id.btnZoomOut) {
			scene.zoom(-0.1f);
		} else if (view.getId() == R.id.btnCancel) {
			cancel();
		} else if (view.getId() == R.id.btnSave) {
			save();
		}
	}

	private void cancel() {
		int resultCode = RESULT_OK;

		setResult(resultCode);
		finish();
		overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}

	private void save() {

		// The scene composes the frame with the image; the result replaces the local bitmap and
		// the shared tempBmp and is recorded in the history.
		bitmap = scene.saveBitmap();		
		ImageProcessor.tempBmp = bitmap;
		ImageProcessor.history.saveStep(bitmap);

		int resultCode = RESULT_OK;

		setResult(resultCode);
		finish();
		overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}

	@Override
	public void OnItemClicked(PictureBox.Picture item) {
		Shipin s = (Shipin) item.getExtra();

		if (s != null) {
			if (s.id == 0) { // More
				Intent it = new Intent(this, SucaiActivity.class);
				it.putExtra("category", "xiangkuang");
				startActivityForResult(it, 1001);
			} else {

				Bitmap bmp = SucaiUtil.loadBitmap(s.category, s.source, SucaiUtil
						.getAssertMaterialPath(s.category)
						+ FileManager.getFilename(s.source), FrameActivity.this, getResources());	
			
				// Only the frame changes; the image set in setupFrames stays.
				scene.setFrame(bmp);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Back does the same as the cancel button, and super still receives the event.
		if (keycode == KeyEvent.KEYCODE_BACK)
			cancel();
		return super.onKeyDown(keycode, event);
	}
}
