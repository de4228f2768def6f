/*
 * Lets the user lay decoration pictures from one material category over the current working image,
 * then keep or discard the result. onCreate reads the shared ImageProcessor.tempBmp and the
 * "category" extra, sets the title, and binds a DressupScene to the SgsImageView as both its scene
 * manager and its touch listener. setupShipin starts a SetupBackgroundsTask that loads thumbnails
 * off the UI thread and feeds them into the PictureBox. Tapping an item either opens SucaiActivity
 * (request 1001, after which the list is reloaded) or adds the full-size picture to the scene.
 * save writes the composed scene back to tempBmp and the history; cancel leaves both untouched.
 */
package com.nd.android.mtbb.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.files.FileManager;
import com.nd.android.mtbb.graphics.scene.DressupScene;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.model.Shipin;
import com.nd.android.mtbb.model.SucaiManager;
import com.nd.android.mtbb.net.SharePreferencesManager;
import com.nd.android.mtbb.utils.SucaiUtil;
import com.nd.android.mtbb.view.PictureBox;
import com.nd.android.mtbb.view.SgsImageView;

import java.util.ArrayList;

public class DressupActivity extends IMGPBaseActivity implements
		PictureBox.OnPictureBoxListener {

	/**
	 * Holds the layered drawing: the background from bitmap plus every picture added in
	 * OnItemClicked; save reads the composed result from it.
	 */
	DressupScene scene;
	PictureBox picbox;
	SgsImageView imageView;
	/**
	 * Starts as the shared tempBmp and is replaced by the composed output in save.
	 */
	Bitmap bitmap;
	/**
	 * Material category from the intent; it picks the title, the thumbnail table and the category
	 * forwarded to SucaiActivity. It must be present, because setupUi compares it with equals.
	 */
	String category;
    /**
     * Kept as a field so the popup's own click listener can dismiss it.
     */
    private PopupWindow help = null;
	/**
	 * Thumbnail loader that may still be running; setupShipin stops it before starting a new one,
	 * so two loaders do not fill the same PictureBox.
	 */
	SetupBackgroundsTask setUpTask = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(isKilledByTaskKiller()){ // 临时图像已丢失时回到主菜单
			Intent it = new Intent(this, MenuActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			finish();
			// Returning here skips the setup below, which would otherwise read the missing bitmap.
			return;
		}

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.view_dressup);

		// Not null here, because onCreate returned early otherwise.
		bitmap = ImageProcessor.tempBmp;
		category = getIntent().getStringExtra("category");
		setupUi();
	}
	
	private boolean isKilledByTaskKiller(){
		return (ImageProcessor.tempBmp == null);
	}

	private void setupUi() {
		TextView title = (TextView) findViewById(R.id.title);
		// The int "title" extra (default R.string.dressup) is applied first; the four known
		// categories then override it, and any other category keeps it.
		title.setText(getIntent().getIntExtra("title", R.string.dressup));
		if (category.equals("shipin")) {
			title.setText(R.string.shipin);
		} else if (category.equals("egao")) {
			title.setText(R.string.egao);
		} else if (category.equals("juese")){
			title.setText(R.string.juese);
		} else if(category.equals("wenben")) {
			title.setText(R.string.wenben);
		}

		imageView = (SgsImageView) findViewById(R.id.imageView);
		scene = new DressupScene();
		imageView.setSceneManager(scene);
		imageView.setOnTouchListener(scene);
		imageView.setZOrderOnTop(true);
		// The working image is drawn as the scene background, and decorations are layered above
		// it.
		scene.setBackground(bitmap);
		
		setupShipin();
		// showAtLocation needs the parent view to be attached to a window, which it is not yet
		// during onCreate, so the popup is posted to run 100 ms later.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showHelpInfo(R.drawable.bg_imageedit_help, R.id.creator_layout);
            }
        }, 100);
	}

	/**
	 * 首次显示帮助页
	 * @param resId
	 *            帮助页背景资源id
	 * @param parentLayoutId
	 *            fitview父布局 id
	 */
	private void showHelpInfo(int resId, int parentLayoutId) {

		// The flag is only written when the overlay is tapped, so the help reappears on every
		// visit until the user taps it.
		if (!SharePreferencesManager.readBoolean("hasShowImageEditHelp")) {
			View v = new View(this);
			v.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			v.setBackgroundResource(resId);
			v.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SharePreferencesManager.writeBoolean("hasShowImageEditHelp", true);
					if (help != null) {
						help.dismiss();
					}
				}
			});
			// Full-screen popup centred on the parent, which must be a RelativeLayout because of
			// the cast.
			help = new PopupWindow(v);
			help.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			help.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			help.showAtLocation((RelativeLayout) findViewById(parentLayoutId),
					Gravity.CENTER, 0, 0);			
		}
	}
	
	

	private void setupShipin() {
		if (setUpTask != null) { // 如果存在加载背景的进程，先停止该进程
			if (!setUpTask.isCancelled()) {
				// end and cancel are both checked in onProgressUpdate, so thumbnails the old task
				// has already queued for the UI thread are dropped.
				setUpTask.setEnd(true);
				setUpTask.cancel(true);
			}
		}

		picbox = (PictureBox) findViewById(R.id.picbox);
		// Cleared before the new task fills it, so a reload rebuilds the list instead of appending
		// to it.
		picbox.clearAllPictures();
		picbox.setListener(this);

		// 加载背景
		setUpTask = new SetupBackgroundsTask(category);
		setUpTask.execute();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// 1001 is the request code used for SucaiActivity. The list is rebuilt whatever resultCode
		// comes back.
		if (requestCode == 1001) {
			setupShipin();
		}
		System.out.println("onActivityResult");
		super.onActivityResult(requestCode, resultCode, intent);
	}

	public void onClick(View view) {
		if (view.getId() == R.id.btnZoomIn) {
			// Each zoom tap changes the scene scale by 0.1 up or down.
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
		// Returns the same RESULT_OK as save does; only save changes tempBmp and the history.
		int resultCode = RESULT_OK;

		setResult(resultCode);
		finish();
		overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}

	private void save() {

		// The composed scene becomes both this activity's bitmap and the shared working image,
		// then it is recorded as a new history step.
		ImageProcessor.tempBmp = bitmap = scene.saveBitmap();
		ImageProcessor.history.saveStep(bitmap);

		int resultCode = RESULT_OK;

		setResult(resultCode);
		finish();
		overridePendingTransition(R.anim.left_to_right_in,
				R.anim.left_to_right_out);
	}

	@Override
	public void OnItemClicked(PictureBox.Picture item) {
		// Each picture carries its Shipin as its extra; id 0 is the "more" placeholder that
		// SetupBackgroundsTask inserts first.
		Shipin s = (Shipin) item.getExtra();

		if (s != null) {
			if (s.id == 0) { // More
				Intent it = new Intent(this, SucaiActivity.class);
				// Only the listed categories are forwarded; for any other category SucaiActivity
				// gets no category extra.
				if (category.equals("beijing")) {
					it.putExtra("category", "beijing");
				} else if (category.equals("border")) {
					it.putExtra("category", "border");
				} else if (category.equals("egao")) {
					it.putExtra("category", "egao");
				} else if (category.equals("juese")) {
					it.putExtra("category", "juese");
				} else if (category.equals("xiangkuang")) {
					it.putExtra("category", "xiangkuang");
				} else if (category.equals("meihua")) {
					it.putExtra("category", "meihua");
				} else if (category.equals("qipao")) {
					it.putExtra("category", "qipao");
				} else if (category.equals("saihong")) {
					it.putExtra("category", "saihong");
				} else if (category.equals("shipin")) {
					it.putExtra("category", "shipin");
				} else if (category.equals("wenben")) {
					it.putExtra("category", "wenben");
				} else if (category.equals("overlay")) {
					it.putExtra("category", "overlay");
				}
				startActivityForResult(it, 1001);
			} else {

				// Loads the full-size material using its source plus an asset path built from the
				// category's material folder and the source file name.
				Bitmap bmp = SucaiUtil.loadBitmap(s.category, s.source,
						SucaiUtil.getAssertMaterialPath(s.category)
								+ FileManager.getFilename(s.source), this,
						getResources());

				// Rotate and delete handle images are decoded again for every added picture and
				// handed to the scene with it.
				Bitmap bmpRoate = BitmapFactory.decodeResource(getResources(),
						R.drawable.btn_rotate_handle);
				Bitmap bmpDelete = BitmapFactory.decodeResource(getResources(),
						R.drawable.btn_delete_handle);
				scene.createBitmap(bmp, bmpRoate, bmpDelete);
			}
		}
	}

	/**
	 * Loads thumbnails on a worker thread and publishes each one as a {bitmap, Shipin} pair;
	 * onProgressUpdate adds them to the PictureBox on the UI thread.
	 */
	public class SetupBackgroundsTask extends
			AsyncTask<String, Object[], Void> {
		/**
		 * Set by setupShipin when a newer task replaces this one.
		 */
		protected boolean end = false;
		private String tabaleName;

		public SetupBackgroundsTask(String table) {
			this.tabaleName = table;
		}

		public void setEnd(boolean end) {
			this.end = end;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... param) {
			ArrayList<Shipin> shipins = SucaiManager.inst()
					.getShipinBayTableName(tabaleName);

			// Placeholder with id 0, inserted at index 0, so "more" is always the first item in
			// the box.
			Shipin s = new Shipin(0, null, "asset://example/more.png", null,
					category);
			shipins.add(0, s);

			if (shipins != null) {
				for (Shipin shipin : shipins) {
					if (isCancelled()) {
						return null;
					}
					Bitmap bmp = null; // 预览图像
					// The placeholder's thumbnail is passed as both paths; real items get the
					// category's thumbs folder plus the file name.
					if (shipin.id == 0) {
						bmp = SucaiUtil.loadBitmap(shipin.category,
								shipin.thumbnail, shipin.thumbnail,
								DressupActivity.this, getResources());
					} else {
						bmp = SucaiUtil.loadBitmap(
								shipin.category,
								shipin.thumbnail,
								SucaiUtil.getAssertThumbsPath(shipin.category)
										+ FileManager
												.getFilename(shipin.thumbnail),
								DressupActivity.this, getResources());
					}

					// Thumbnails that fail to load are skipped rather than shown empty.
					if (bmp != null) {
						publishProgress(new Object[][] { { bmp, shipin } });
					}
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Object[]... values) {

			// Progress posted before cancellation can still arrive on the UI thread; this drops
			// it.
			if (this.isCancelled() || end) {
				return;
			}

			for (Object[] val : values) {
				picbox.addPicture((Bitmap) val[0], null, (Shipin) val[1]);
			}

			super.onProgressUpdate(values);
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {
		// Back does the same as the cancel button; the event is still passed on to super.
		if (keycode == KeyEvent.KEYCODE_BACK)
			cancel();
		return super.onKeyDown(keycode, event);
	}
}
