/*
 * Acts as the image-editing hub. A background task decodes the file named in the "path" extra,
 * downsamples it by a power of two and rotates it by its EXIF orientation, then publishes the
 * result in the static ImageProcessor.origBmp and tempBmp fields shared with the tool screens.
 * Each tool is a separate activity started for a result; on RESULT_OK this screen just shows
 * whatever ImageProcessor.tempBmp holds, so tools hand back their work through that field, not the
 * Intent. Undo and redo walk ImageProcessor.history, which is cleared before each load and seeded
 * with the loaded bitmap. The loading flag blocks every tool launch and saving while the task
 * runs.
 */
package com.nd.android.mtbb.app;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.image.core.ImageProcessor;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MtbbActivity extends IMGPBaseActivity {

	/**
	 * Long-edge target in pixels that loadImage divides by to pick the sample size. It is a
	 * rounding target, not a hard cap (see the loop there).
	 */
	public static final int MAX_LONG_EDGE_LENGTH = 800;
	
	//反向传值的标示符
	public static final int REQ_DO_TONE = 1001;
	/**
	 * Most tools return under REQ_DO_TONE. Filter and texiao use REQ_DO_FILTER, which may also
	 * come back as a result code that closes this screen.
	 */
	public static final int REQ_DO_FILTER= 1002;
	
	/**
	 * Displayed bitmap: set by loadImage on the worker thread and by undo/redo, and read in
	 * onPostExecute to decide whether loading succeeded.
	 */
	Bitmap bitmap = null;
	/**
	 * Mutable RGB_565 copy of the loaded bitmap, also published as ImageProcessor.tempBmp.
	 */
	Bitmap tempBitmap = null;
	
	private static final String BAR_EDIT = "edit";
	private static final String BAR_MAKEUP = "makeup";
	private static final String BAR_DRESSUP = "dressup";
	
	/**
	 * 保存每个二级菜单的 Map，可利用 map 遍历快速显示和隐藏
	 */
	Map<String, View> secondaries = new HashMap<String, View>();
	
	/**
	 * 标志用户正在后台操作（加载数据，保存文件等）
	 */
	boolean loading = false;
	
	/**
	 * Background views behind the three main buttons; updateFocus highlights at most one of them.
	 */
	View editFocus;
	View makeupFocus;
	View dressupFocus;
	/**
	 * The main button whose secondary bar is open, or null when none is; updateFocus reads it.
	 */
	private View focused;
	
	ImageView imageView;
	ProgressBar loadProgressBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//隐藏顶部状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,   
	                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		
		// When isFirstActivity reports this screen as first, it restarts MenuActivity with
		// CLEAR_TOP and finishes without setting content or starting the load.
		if (isKilledByTaskKiller()) {
			//被task终止结束当前界面，重复回首界面
			Intent it = new Intent(this, MenuActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			this.finish();
		} else {
			setContentView(R.layout.view_main);
			setupUi();
			//开始加载图片
			LoadImageTask task = new LoadImageTask();
			// The load runs off the UI thread; the image view stays empty until onPostExecute.
			task.execute();
		}
	}

	private void setupUi() {
		editFocus = findViewById(R.id.focusEdit);
		dressupFocus = findViewById(R.id.focusDressup);
		makeupFocus = findViewById(R.id.focusMakeup);
		imageView = (ImageView) findViewById(R.id.imageView);
		loadProgressBar = (ProgressBar) findViewById(R.id.loadProgressBar);

		// showSecondary, hideSecondary and isSecondaryShown look up these three keys, so setupUi
		// must run before any of them.
		secondaries.put(BAR_EDIT, findViewById(R.id.editSecondary));
		secondaries.put(BAR_DRESSUP, findViewById(R.id.dressupSecondary));
		secondaries.put(BAR_MAKEUP, findViewById(R.id.makeupSecondary));
		
		hideAllSecondaryToolbars();
	}

	/**
	 * Delegates to isFirstActivity from the base class; only onCreate calls it.
	 */
	public boolean isKilledByTaskKiller() {
		return isFirstActivity();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs each time the screen returns, including after a tool screen, so the highlight and
		// undo/redo icons match the current state.
		resetUi();
		updatePrevNextIcon();
	}

	private void resetUi() {
		updateFocus();
	}

	private void showSecondary(String key) {
		View v = secondaries.get(key);
		// Only INVISIBLE becomes VISIBLE; a view that is GONE stays GONE.
		if (v.getVisibility() == View.INVISIBLE) {
			v.setVisibility(View.VISIBLE);
		}
	}

	private void hideSecondary(String key) {
		View v = secondaries.get(key);
		// Only VISIBLE becomes INVISIBLE, so a GONE bar is left alone.
		if (v.getVisibility() == View.VISIBLE) {
			v.setVisibility(View.INVISIBLE);
		}
	}

	private boolean isSecondaryShown(String key) {
		// Only exactly VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
		return secondaries.get(key).getVisibility() == View.VISIBLE;
	}

	private void hideAllSecondaryToolbars() {
		hideSecondary(BAR_EDIT);
		hideSecondary(BAR_MAKEUP);
		hideSecondary(BAR_DRESSUP);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs on the AsyncTask worker thread. It fills bitmap, tempBitmap and the ImageProcessor
	 * fields, or leaves bitmap null when the file's bounds cannot be read.
	 */
	private void loadImage(String path) {
		Matrix oritMat = new Matrix();
		try {
			//旋转角度
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int rotateDegree = 0;
			// Only the four listed orientations set an angle. Any other EXIF value keeps 0, and an
			// IOException leaves the matrix unrotated.
			switch (orientation) {
			case ExifInterface.ORIENTATION_NORMAL:					//角度0，不用旋转
				rotateDegree = 0;
				break;
			case ExifInterface.ORIENTATION_ROTATE_90:				//角度90
				rotateDegree = 90;
				break;
			case ExifInterface.ORIENTATION_ROTATE_180:				//角度180
				rotateDegree = 180;
				break;
			case ExifInterface.ORIENTATION_ROTATE_270:				//角度270
				rotateDegree = 270;
				break;
			}
			oritMat.postRotate(rotateDegree);
		} catch (IOException e) {
			e.printStackTrace();
		}
		//适配随机大小的进来的bitmap
		BitmapFactory.Options options = new BitmapFactory.Options();
		//只是返回参数，但不会创建 Bitmap 对象
		options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated.
        BitmapFactory.decodeFile(path, options);
        float bw,bh;
		bw = options.outWidth;
		bh = options.outHeight;
		// Bounds of 0 or -1 mean the file could not be decoded. Returning here leaves bitmap null.
		if (bw <= 0 || bh <= 0) return;
		//缩放比例
		float scale = 1;
		// scale is the long edge divided by 800; for example, 3000x2000 gives 3000/800 = 3.75. An
		// image whose long edge is at most 800 keeps 1.
		if (bw >= bh && bw > MAX_LONG_EDGE_LENGTH) {
			scale = bw / MAX_LONG_EDGE_LENGTH;
		} else if (bh > bw && bh > MAX_LONG_EDGE_LENGTH) {
			scale = bh / MAX_LONG_EDGE_LENGTH;
		}
		//取不小于缩放比例的2的幂（最大8），否则保持原比例
		for (int n = 0; n < 4; n++) {
			// scale is rounded to the nearest integer and replaced by the first of 1, 2, 4, 8 that
			// reaches it. So 3.75 rounds to 4 and gives 4, while 1.25 rounds to 1 and gives 1, so
			// a 1000x800 image decodes at full size. A rounded value above 8, such as 20, matches
			// no power and scale stays 20.0.
			int para = (int) Math.pow(2, n);
			if (para >= (int)(scale + 0.5f)) {
				scale = para;
				break;
			}
		}
		//生成新的bitmap
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		//缩放比例
		newOpts.inSampleSize = (int) scale;
		// inSampleSize takes the integer part of scale, and RGB_565 stores 2 bytes per pixel
		// instead of ARGB_8888's 4.
		newOpts.inPreferredConfig = Config.RGB_565;
		Bitmap b = BitmapFactory.decodeFile(path, newOpts);
		// Applies the EXIF rotation with filtering over the whole decoded size; 90 or 270 degrees
		// swaps width and height.
		b = Bitmap.createBitmap(b, 0, 0, newOpts.outWidth, newOpts.outHeight, oritMat, true);
		bitmap = Bitmap.createBitmap(b);
		ImageProcessor.origBmp = bitmap;
		// tempBitmap is a separate mutable copy, so tools can draw on ImageProcessor.tempBmp
		// without changing the bitmap stored in origBmp.
		tempBitmap = bitmap.copy(Config.RGB_565, true);
		ImageProcessor.tempBmp = tempBitmap;
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.btnEdit) {
			// Each main button toggles its own bar. Clicking the open one closes it and clears
			// focus; otherwise all three are hidden first and then this one is shown, so at most
			// one is open this way.
			if (isSecondaryShown(BAR_EDIT)) {
				hideSecondary(BAR_EDIT);
				focused = null;
			} else {
				hideAllSecondaryToolbars();
				showSecondary(BAR_EDIT);
				focused = v;
			}
		} else if (v.getId() == R.id.btnMakeup) {
			if (isSecondaryShown(BAR_MAKEUP)) {
				hideSecondary(BAR_MAKEUP);
				focused = null;
			} else {
				hideAllSecondaryToolbars();
				showSecondary(BAR_MAKEUP);
				focused = v;
			}
		} else if (v.getId() == R.id.btnDressup) {
			if (isSecondaryShown(BAR_DRESSUP)) {
				hideSecondary(BAR_DRESSUP);
				focused = null;
			} else {
				hideAllSecondaryToolbars();
				showSecondary(BAR_DRESSUP);
				focused = v;
			}
		} else if (v.getId() == R.id.btnCrop) {
			crop();
		} else if (v.getId() == R.id.btnRotate) {
			rotate();
		} else if (v.getId() == R.id.btnSharpen) {
			sharpen();
		} else if (v.getId() == R.id.btnTone) {
			tone();
		} else if (v.getId() == R.id.btnHome) {
			queryExit();
		} else if (v.getId() == R.id.btnShipin) {
			dressup(R.string.shipin, "shipin");
		} else if (v.getId() == R.id.btnEgao) {
			dressup(R.string.egao, "egao");
		} else if (v.getId() == R.id.btnJuese) {
			dressup(R.string.juese, "juese");
		} else if (v.getId() == R.id.btnOK) {
			saveAtSD();
		}  else if (v.getId() == R.id.btnSaihong) {
			dressup(R.string.saihong, "saihong");
		} else if (v.getId() == R.id.btnWriteWenzi) {
			WriteWenzi();
		} else if (v.getId() == R.id.btnWenben) {
			dressup(R.string.wenben, "wenben");
		} else if (v.getId() == R.id.btnMeihua) {
			dressup(R.string.meihua, "meihua");
		} else if (v.getId() == R.id.btnXiangkuang) {
			addFrame();
		} else if (v.getId() == R.id.btnBorder) {
			addBorder();
		} else if (v.getId() == R.id.btnPrevStep) {
			prevStep();
		} else if (v.getId() == R.id.btnNextStep) {
			nextStep();
		} else if (v.getId() == R.id.btnMeifu) {
			meifu();
		} else if(v.getId() == R.id.btnYanjing){
			dayanjing();
		} else if (v.getId() == R.id.btnFilter) {
			filter();
		} else if (v.getId() == R.id.btnTexiao) {
			teXiao();
		}
		// Runs after every click, so the highlight always follows focused.
		updateFocus();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The exit dialog is shown, and the key is not passed on, so the dialog decides.
			queryExit();
			return true;
		} 

		return super.onKeyDown(keyCode, event);
	}

	private void updateFocus() {
		// All three highlights are first cleared to transparent, then only the one matching
		// focused is set; with focused null, none is shown.
		editFocus.setBackgroundColor(Color.parseColor("#00000000"));
		makeupFocus.setBackgroundColor(Color.parseColor("#00000000"));
		dressupFocus.setBackgroundColor(Color.parseColor("#00000000"));
		if (focused != null) {
			if (focused.getId() == R.id.btnEdit) {
				editFocus.setBackgroundResource(R.drawable.bg_main_button_focused);
			} else if (focused.getId() == R.id.btnMakeup) {
				makeupFocus.setBackgroundResource(R.drawable.bg_main_button_focused);
			} else if (focused.getId() == R.id.btnDressup) {
				dressupFocus.setBackgroundResource(R.drawable.bg_main_button_focused);
			}
		}
	}

	public class LoadImageTask extends AsyncTask<Integer, Integer, String>{
		@Override
		protected void onPreExecute() {
			// History is cleared before every load, so undo cannot reach an image from an earlier
			// load.
			ImageProcessor.history.clearAll();
			updatePrevNextIcon();  
			// loading is set on the UI thread before the work begins, so tool buttons are blocked
			// for the whole load.
			loading = true;
			//显示进度条
			loadProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(Integer... params) {
			String path = getIntent().getStringExtra("path");
			// A null "path" extra skips loading, so bitmap stays null and onPostExecute shows the
			// failure toast.
			if (path != null) {
				loadImage(path);
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			loading = false;

			loadProgressBar.setVisibility(View.INVISIBLE);
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
				// The loaded bitmap becomes the first history step that undo can return to.
				ImageProcessor.history.saveStep(bitmap);
			} else {
				//图片加载失败
				showToast(getString(R.string.images_not_exist), Toast.LENGTH_SHORT);
			}
			super.onPostExecute(result);
		}

	}

	private void cancel() {
		//传值
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
	}
	
	@Override
	protected void saveAtSD(){
		// Saving is ignored while the image is still loading.
		if (!loading) {
			super.saveAtSD();
		}
	}
	
	/**
	 * 进入裁剪页面
	 */
	private void crop(){
		// Like every tool launcher here, it does nothing while loading and returns under
		// REQ_DO_TONE.
		if (!loading) {
			Intent it = new Intent(this, CropActivity.class);
			startActivityForResult(it, REQ_DO_TONE);
			overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		}
	}

	/**
	 * 打开图层页面
	 */
	private void dressup(int titleResId, String category) {
		if (!loading) {
			// One DressupActivity serves all dressup buttons; only the category string and the
			// title resource id differ.
			Intent it = new Intent(this, DressupActivity.class);
			it.putExtra("category", category);
			it.putExtra("title", titleResId);
			startActivityForResult(it, REQ_DO_TONE);
			overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		}
	}

	/**
	 * 写文字
	 */
	private void WriteWenzi(){
		if (!loading) {
			Intent it = new Intent(this, WenziActivity.class);
			startActivityForResult(it, REQ_DO_TONE);
			overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		}
	}

	/**
	 * 美肤
	 */
	private void meifu(){
		if (loading) return;
		Intent it = new Intent(this, ColorFilterActivity.class);
		startActivityForResult(it, REQ_DO_TONE);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
	}

	/**
	 * 大眼睛
	 */
	private void dayanjing(){
		if (loading) return;
		Intent it = new Intent(this, DayanjingActivity.class);
		startActivityForResult(it, REQ_DO_TONE);
		overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
	}
	
	/**
	 * 添加像框
	 */
	private void addFrame(){
		if (!loading) {
			Intent it = new Intent(this, FrameActivity.class);
			startActivityForResult(it, REQ_DO_TONE);
			overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		}
	}
	
	/**
	 * 添加花边
	 */
	private void addBorder(){
		if (!loading) {
			Intent it = new Intent(this, BorderActivity.class);
			startActivityForResult(it, REQ_DO_TONE);
			overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		}
	}
	
	private void prevStep() {
		// On a null result only the icons are refreshed. A returned bitmap is shown and also
		// becomes ImageProcessor.tempBmp, so the next tool starts from it.
		Bitmap bmp = ImageProcessor.history.prevStep();
		if (bmp != null) {
			ImageProcessor.tempBmp = bmp;
			bitmap = bmp;
			imageView.setImageBitmap(bmp);
			imageView.invalidate();
		}
		updatePrevNextIcon();
	}

	private void nextStep() {
		// Mirrors prevStep going forward: a non-null step replaces tempBmp and the displayed
		// bitmap.
		Bitmap bmp = ImageProcessor.history.nextStep();
		if (bmp != null) {
			ImageProcessor.tempBmp = bmp;
			bitmap = bmp;
			imageView.setImageBitmap(bmp);
			imageView.invalidate();
		}
		updatePrevNextIcon();
	}

	private void updatePrevNextIcon() {
		int step = ImageProcessor.history.getStep();
		int saved = ImageProcessor.history.getSavedSteps();
		
		ImageButton imgBtnPrev = (ImageButton)findViewById(R.id.btnPrevStep);
		ImageButton imgBtnNext = (ImageButton)findViewById(R.id.btnNextStep);
		// Four states are mapped. -1/-1 disables both buttons; step 0 below saved enables only
		// redo; step equal to a positive saved enables only undo; step between 0 and saved enables
		// both. Any other pair, such as step 0 with saved 0, leaves the icons as they were.
		if (step == -1 && saved == -1) {
			//当刚进入时什么也不做
			imgBtnPrev.setImageResource(R.drawable.ic_prev_step_no);
			imgBtnNext.setImageResource(R.drawable.ic_next_step_no);
		} else if (step == 0 && step < saved) { 
			//已经到达头部
			imgBtnPrev.setImageResource(R.drawable.ic_prev_step_no);
			imgBtnNext.setImageResource(R.drawable.ic_next_step);
		} else if (step == saved && step > 0) {
			//头部
			imgBtnPrev.setImageResource(R.drawable.ic_prev_step);
			imgBtnNext.setImageResource(R.drawable.ic_next_step_no);
		} else if (step > 0 && step < saved) {
			//头部
			imgBtnPrev.setImageResource(R.drawable.ic_prev_step);
			imgBtnNext.setImageResource(R.drawable.ic_next_step);
		}
	}
	
	private void sharpen(){
		if (!loading) {
			Intent it = new Intent(this, SharpenActivity.class);
			startActivityForResult(it, REQ_DO_TONE);
			overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		}
	}
	
	private void rotate(){
		if (!loading) {
			Intent it = new Intent(this, RotateActivity.class);
			startActivityForResult(it, REQ_DO_TONE);
			overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		}
	}

	private void tone(){
		if (!loading) {
			Intent it = new Intent(this, ToneActivity.class);
			startActivityForResult(it, REQ_DO_TONE);
			overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		}
	}
	
	private void filter(){
		if (!loading) {
			Intent it = new Intent(this, FilterActivity.class);
			// Filter and texiao use REQ_DO_FILTER, so onActivityResult can also react to their
			// close-request result code.
			startActivityForResult(it, REQ_DO_FILTER);
			overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		}
	}
	
	private void teXiao() {
		if (!loading) {
			Intent it = new Intent(this, TexiaoFilterActivity.class);
			startActivityForResult(it, REQ_DO_FILTER);
			overridePendingTransition(R.anim.right_to_left_in, R.anim.right_to_left_out);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// On RESULT_OK both request codes just redisplay ImageProcessor.tempBmp and the result
		// Intent is not read. A filter screen that returns result code 1002 instead closes this
		// screen through cancel, and any other result is ignored.
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_DO_TONE) {
				imageView.setImageBitmap(ImageProcessor.tempBmp);
			} else if (requestCode == REQ_DO_FILTER) {
				imageView.setImageBitmap(ImageProcessor.tempBmp);
			}
 		} else if (requestCode ==REQ_DO_FILTER && resultCode == REQ_DO_FILTER) {
			//可以做页面返回需要的操作
			cancel();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	//询问退出
	private void queryExit() {
		// Exit confirmation: accept dismisses the dialog before cancel finishes the activity,
		// while the cancel button only dismisses and leaves the editor as it was.
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dlg_query);
		
		TextView textView = (TextView)dialog.findViewById(R.id.textView);
		textView.setText(R.string.query_exit);
		dialog.findViewById(R.id.buttonAccept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				cancel();
			}
		});
		
		dialog.findViewById(R.id.buttonCancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
}
