/*
 * Applies a sphere (magnifier) distortion to the shared image at each point the user taps, with
 * local undo, redo and restore, and on save writes the result back to ImageProcessor.tempBmp and
 * its history. DayanjingScene reports taps through onclick, and apply reads the pixels on the UI
 * thread and filters them on a worker thread. It then returns to the UI thread to push the
 * previous bitmap and show the new one. The bitmap field always holds the image on display, while
 * tempBmp stays as it was on entry until save. A one-time help popup is posted 100 ms after
 * creation and suppressed by a shared-preferences flag.
 */
package com.nd.android.mtbb.app;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.jabistudio.androidjhlabs.filter.SphereFilter;
import com.jabistudio.androidjhlabs.filter.util.AndroidUtils;
import com.nd.android.mtbb.R;
import com.nd.android.mtbb.graphics.scene.DayanjingScene;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.net.SharePreferencesManager;
import com.nd.android.mtbb.view.SgsImageView;

import java.util.Stack;

public class DayanjingActivity extends IMGPBaseActivity implements OnSeekBarChangeListener, DayanjingScene.ViewOnclick{
	private Bitmap bitmap; //displayed bitmap
	private SgsImageView imageView;
	DayanjingScene scene;
	private ProgressBar progress;
	/**
	 * Pixel buffer handed from the UI thread to the worker thread: filled before the worker
	 * starts, replaced by the filtered result, then read back on the UI thread.
	 */
	private int[] mColors;
	
    private ProgressDialog mProgressDialog;

	
	
	/**
	 * Undo and redo stacks of full bitmaps; a new apply pushes onto lastBitmaps and clears
	 * nextBitmaps.
	 */
	private Stack<Bitmap> lastBitmaps =new Stack<Bitmap>();
	private Stack<Bitmap> nextBitmaps =new Stack<Bitmap>();

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.view_dayanjing);
		setupUi();
		// 第一次进入显示帮助信息
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				showHelpInfo(R.drawable.bg_dayanjing_help, R.id.creator_layout);
			}
		}, 100);
	}
	

	
	private void setupUi(){
		// Starts as the shared image itself; apply never draws into it and builds a new bitmap
		// instead, so restore can return to it.
		bitmap= ImageProcessor.tempBmp;

		imageView = (SgsImageView) findViewById(R.id.imageView);
		// Passing this lets the scene call onclick with the tap position.
		scene = new DayanjingScene(this);
		
		imageView.setSceneManager(scene);
		imageView.setOnTouchListener(scene);
		imageView.setZOrderOnTop(true);
		scene.setBackground(bitmap);
		
		progress = (ProgressBar) findViewById(R.id.progressBar);
	}
	
	@Override
	public void onclick(float x,float y){
		apply(x,y);
	}
	/*
	 * 首次显示功能介绍页面.
	 */
	private void showHelpInfo(int decorationlayout, int viewpagelayout) {
		if (!SharePreferencesManager.readBoolean("hasShowDaYanJingHelp")) {
			View view = new View(this);
			view.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT));
			view.setBackgroundResource(decorationlayout);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The flag is written only when the user taps the help image, so a popup
					// closed any other way appears again next time.
					SharePreferencesManager.writeBoolean("hasShowDaYanJingHelp",
							true);
					if (help != null) {
						help.dismiss();
					}
				}
			});
			help = new PopupWindow(view);
			help.setWidth(LayoutParams.FILL_PARENT);
			help.setHeight(LayoutParams.FILL_PARENT);
			help.showAtLocation((RelativeLayout) findViewById(viewpagelayout),
					Gravity.CENTER, 0, 0);

		}
	}
	private PopupWindow help = null;
	
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) 
	{

	}
	
	
	/**
	 * Maps p to 1 + p/100; for example p = 20 gives 1.2.
	 */
	private float getRefractionValue(int p) {
		return (float) (p + 100) / 100;
	}
	
	/**
	 * Maps p to p/100; for example p = 50 gives 0.5.
	 */
	private float getValue(int p) {
		return ((float) p) / 100;
	}
	

	
	public void onClick(View v){
		if(v.getId()==R.id.btnCancel){
			cancel();
		}else if(v.getId()==R.id.btnSave){
			save();
		}else if(v.getId()==R.id.btnBack){
			// Undo with an empty stack does nothing; otherwise the displayed bitmap moves to the
			// redo stack.
			if(lastBitmaps.isEmpty()){
			}else{
				nextBitmaps.push(bitmap);
				bitmap = lastBitmaps.pop();
				scene.setBackground(bitmap);
			}
		}else if(v.getId()==R.id.btnNextStep){
			if(nextBitmaps.isEmpty()){
			}else{
				lastBitmaps.push(bitmap);
				bitmap = nextBitmaps.pop();
				scene.setBackground(bitmap);
			}
		}else if(v.getId()==R.id.btnRestore){
			// Drops all undo and redo steps and shows the image as it was when the activity
			// opened.
			lastBitmaps.clear();
			nextBitmaps.clear();
			bitmap = ImageProcessor.tempBmp;
			scene.setBackground(bitmap);
		}
	}
	
	private void apply(final float x,final float y) {
	    // The dialog blocks input while the filter runs; it is dismissed in the UI-thread
	    // callback.
	    mProgressDialog = ProgressDialog.show(this, "", getString(R.string.apply_dayanjing));
	    
		final RectF r = scene.getCropRect();
		final int w = bitmap.getWidth();
		final int h = bitmap.getHeight();

		mColors = AndroidUtils.bitmapToIntArray(bitmap);
		
		Thread thread = new Thread() {
		
			@Override
			public void run() {
				SphereFilter filter = new SphereFilter();
				// The crop rectangle sets the lens size: a 200x100 rectangle gives radii of 100
				// and 50.
				filter.setRadius(r.width() / 2, r.height() / 2);
				filter.setRefractionIndex(1.2f);
				// The centre is given as a fraction of the bitmap size: a tap at (300, 200) on a
				// 600x400 bitmap gives (0.5, 0.5).
				filter.setCentreX(x/w);
				filter.setCentreY(y/h);
			
				mColors = filter.filter(mColors, w, h);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// A mutable copy of the current image goes onto the undo stack, and the
						// redo stack is cleared because a new edit makes those steps stale.
						lastBitmaps.push(bitmap.copy(Bitmap.Config.ARGB_8888, true));
						nextBitmaps.clear();

						// Builds a new ARGB_8888 bitmap from the filtered pixels with a row stride
						// of w.
						bitmap = Bitmap.createBitmap(mColors,0,w,w,h,Bitmap.Config.ARGB_8888);
						scene.setBackground(bitmap);
						scene.setStatus(true);
						
						mProgressDialog.dismiss();
					}
				});
			}
		};
		thread.setDaemon(true);
		thread.start();		
	}
	

	/**
	 * Discards local steps and leaves tempBmp unchanged, so nothing applied here is kept.
	 */
	private void cancel() {
		lastBitmaps.clear();
		nextBitmaps.clear();
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.left_to_right_in,R.anim.left_to_right_out);
	}

	private void save() {
		// The scene's current background becomes both the shared image and a new history step
		// before the local stacks are dropped.
		ImageProcessor.tempBmp = bitmap = scene.getBackground();
		ImageProcessor.history.saveStep(bitmap);
		lastBitmaps.clear();
		nextBitmaps.clear();
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.left_to_right_in,R.anim.left_to_right_out);
	}
}
