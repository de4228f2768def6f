/*
 * Runs a photo puzzle screen with three modes that all draw from the shared list
 * ImageProcessor.puzzle.bitmaps: a template layout, a free layout and a linked strip. A tab press
 * cancels the running task, clears the picbox and builds that mode's scene on its first visit. It
 * then attaches the scene to imageView as scene manager and touch listener. Next it starts an
 * AsyncTask that fills picbox with thumbnails (templates or Shipin items) and sets the listener
 * that applies a clicked item. Only the latest task is kept in currentTask. The fields
 * currentTabId, isXiangkuang and selectIndex record which list is showing and what it preselects.
 */
package com.nd.android.mtbb.app;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.files.FileManager;
import com.nd.android.mtbb.graphics.scene.AndroidBitmap;
import com.nd.android.mtbb.graphics.scene.FreePuzzleScene;
import com.nd.android.mtbb.graphics.scene.LinkPuzzleScene;
import com.nd.android.mtbb.graphics.scene.TemplatePuzzleNode;
import com.nd.android.mtbb.graphics.scene.TemplatePuzzleScene;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.model.PuzzleTemplate;
import com.nd.android.mtbb.model.Shipin;
import com.nd.android.mtbb.model.SucaiManager;
import com.nd.android.mtbb.net.SharePreferencesManager;
import com.nd.android.mtbb.utils.SucaiUtil;
import com.nd.android.mtbb.view.PictureBox;
import com.nd.android.mtbb.view.PictureBox.Picture;
import com.nd.android.mtbb.view.SgsImageView;

import java.util.ArrayList;

public class PuzzleActivity extends IMGPBaseActivity implements TemplatePuzzleScene.ItemOnClick {
	/**
	 * Request code for the system image picker; 1001 is used for the material screen and 1002 is
	 * matched in onActivityResult.
	 */
	private static final int REQ_CHOOSE = 1;
	
	FreePuzzleScene freePuzzle;
	LinkPuzzleScene linkPuzzle;
	TemplatePuzzleScene templatePuzzle;
	/**
	 * True while the frame list has replaced the template list; while set, pressing the template
	 * tab does nothing.
	 */
	boolean isXiangkuang = false;
	/**
	 * Holds the view id of the active tab button, not a tab index; setupUi sets it to the template
	 * tab.
	 */
	int currentTabId = 0;

	PictureBox picbox;
	private SgsImageView imageView;
	private TextView txtTitle;
	Button btnXiangkuang = null;
	ArrayList<PuzzleTemplate> templates = null;
	TabContainer tabs;
	/**
	 * Only the most recently started task is tracked, so each mode switch must stop it before
	 * starting a new one.
	 */
	SetupTask currentTask = null;
	private PopupWindow help = null;
	/**
	 * Index of the picbox item to preselect. It is 1 by default, which skips the "more" entry that
	 * Shipin lists get at index 0, and 0 after returning from the material screen.
	 */
	int selectIndex = 1;
	
	 @Override
    protected void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 
		 getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		 // requestWindowFeature must run before setContentView, or Android throws.
		 requestWindowFeature(Window.FEATURE_NO_TITLE);
		 
		 setContentView(R.layout.view_puzzle);
		 setupUi();
	 }
	   
	 @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		 super.onRestoreInstanceState(savedInstanceState);
		 System.out.println("onRestoreInstanceState");
		 if(savedInstanceState!=null){
			 // Restores the shared list under the key written in onSaveInstanceState. This
			 // callback runs after onCreate, so the template scene built there has already read
			 // the list; the restored list reaches only scenes built later.
			 ImageProcessor.puzzle.bitmaps = (ArrayList<Bitmap>) savedInstanceState.getSerializable("bitmaps");
		 }
	}
	 
	/**
	  * 当Activity被回收前，保存当前状态
	  */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("bitmaps", ImageProcessor.puzzle.bitmaps);
		System.out.println("onSaveInstanceState");
		super.onSaveInstanceState(outState);
	}
	 
	private void setupUi() {
		txtTitle = (TextView) findViewById(R.id.title);
		// Tabs are indexed in the order added: 0 template, 1 free, 2 link. This matches
		// setSelected(0) and currentTabId below.
		tabs = new TabContainer(R.drawable.btn_pin_selected, R.drawable.btn_pin_unselected);
		tabs.addView(findViewById(R.id.btnMobanPin));
		tabs.addView(findViewById(R.id.btnZiyouPin));
		tabs.addView(findViewById(R.id.btnTupianLink));
		tabs.setSelected(0);
		currentTabId = R.id.btnMobanPin;
		
		imageView = (SgsImageView) findViewById(R.id.imageView);
		imageView.setZOrderOnTop(true);
		btnXiangkuang = (Button) findViewById(R.id.btnTupianXiangkuang);
		picbox = (PictureBox) findViewById(R.id.picbox);
		picbox.setShowSelectIcon(true);
		
		// Template mode is the starting mode, matching the tab highlight and currentTabId set
		// above.
		setupTemplatePuzzle();
	}
	
	@Override
	protected void onDestroy() {
		// cancel(true) also interrupts the background thread, so a task still loading thumbnails
		// stops touching this activity after it is gone.
		if(null != currentTask && ! currentTask.isCancelled()){
			currentTask.cancel(true);
		}	
		super.onDestroy();
	}

	@Override
	public void onClick(TemplatePuzzleNode node) {
		if(node == null){
			findViewById(R.id.rotateRelayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.templates).setVisibility(View.VISIBLE);
			findViewById(R.id.btnTupianXiangkuang).setVisibility(View.VISIBLE);
		}else{
			findViewById(R.id.rotateRelayout).setVisibility(View.VISIBLE);
			findViewById(R.id.templates).setVisibility(View.INVISIBLE);
			findViewById(R.id.btnTupianXiangkuang).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * 显示帮助
	 */
	private void showHelpInfo(int bgRes, int layoutId) {
		// The title text decides which preference flag applies, so callers set txtTitle before
		// this runs; any other title leaves hasShow false.
		boolean hasShow = false;
		if(txtTitle.getText().equals(getString(R.string.mobanpintu))){
			hasShow = SharePreferencesManager.readBoolean("hasShowMoBanPinTuHelp");
		}else if(txtTitle.getText().equals(getString(R.string.ziyoupintu))){
			hasShow = SharePreferencesManager.readBoolean("hasShowZiYouPinTuHelp");
		}
		if(!hasShow){
			View v = new View(this);
			v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
			v.setBackgroundResource(bgRes);
			// Tapping the overlay records the flag for the current title, so the help shows only
			// until it is first dismissed.
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(txtTitle.getText().equals(getString(R.string.mobanpintu))){
						SharePreferencesManager.writeBoolean("hasShowMoBanPinTuHelp", true);
					}else if(txtTitle.getText().equals(getString(R.string.ziyoupintu))){
						SharePreferencesManager.writeBoolean("hasShowZiYouPinTuHelp", true);
					}
					if(help != null){
						help.dismiss();
					}
				}
			});
			
			// Full-screen popup centred on the layoutId view; callers run this through
			// mHandler.post, so it executes on the main thread.
			help = new PopupWindow(v);
			help.setWidth(WindowManager.LayoutParams.FILL_PARENT);
			help.setHeight(WindowManager.LayoutParams.FILL_PARENT);
			RelativeLayout helpLayout = (RelativeLayout)findViewById(layoutId);
			help.showAtLocation(helpLayout, Gravity.CENTER, 0, 0);
		}
	}
	
	private void setupTemplatePuzzle() {
		// setEnd makes the old task's onProgressUpdate drop already-queued thumbnails, and cancel
		// stops it.
		if(null != currentTask && !currentTask.isCancelled()){
			currentTask.setEnd(true);
			currentTask.cancel(true);
		}
		picbox.clearAllPictures();
		
    	txtTitle.setText(R.string.mobanpintu);
    	((Button)findViewById(R.id.btnTupianXiangkuang)).setText("相框");
    	
    	if(templatePuzzle == null){
    		templatePuzzle = new TemplatePuzzleScene(this);
    		// Each shared bitmap becomes one slot of the scene, and getBitmapCount then selects
    		// templates with that capacity.
    		if(ImageProcessor.puzzle.bitmaps.size() > 0){
	    		for(Bitmap bitmap : ImageProcessor.puzzle.bitmaps){
	    			templatePuzzle.addBitmap(bitmap);
	    		}
    		}

	    	// hasLoad is called from doInBackground with the first template, so the work is posted
	    	// to mHandler to run on the UI thread. It loads that template with the pin
	    	// placeholder. When the "border" table has at least two rows, it sizes the border to
	    	// the template and applies row 1 with width 25.
	    	currentTask = new SetupPuzzleTemplateTask(templatePuzzle.getBitmapCount(), new LoadSuccess() {
	    		@Override
				public void hasLoad(final Object obj) {
	    			mHandler.post(new Runnable() {
						@Override
						public void run() {
							showHelpInfo(R.drawable.bg_mobanpintu_help, R.id.creator_layout);
							PuzzleTemplate template = (PuzzleTemplate) obj;
							Bitmap def = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
							if(template != null){
								templatePuzzle.loadTemplate(template, def);
								ArrayList<Shipin> shipins = SucaiManager.inst().getShipinBayTableName("border");
								if(shipins != null && shipins.size() >= 2 && shipins.get(1) != null){
									int wid =  (int) template.width;
					    			int hei =  (int) template.height;
					    			templatePuzzle.setBorderWH(wid, hei);
									templatePuzzle.setBorder(shipins.get(1), 25);
								}
							}
						}
					});
				}
	    	});
	    	currentTask.execute();
    	}else{
    		// Later visits reuse the scene and its layout and only refill picbox; the null
    		// callback keeps the current template.
    		currentTask = new SetupPuzzleTemplateTask(templatePuzzle.getBitmapCount(), null);
    		currentTask.execute();
    	}
    	imageView.setSceneManager(templatePuzzle);
    	imageView.setOnTouchListener(templatePuzzle);
    	
    	// Item 0 is the first template, the one loaded automatically on the first visit.
    	picbox.setDefaultSelect(0);
    	picbox.setListener(new PictureBox.OnPictureBoxListener(){
			@Override
			public void OnItemClicked(Picture pic) {
				// Reloading a template resets border size to the new template's width and height
				// and clears any node selection.
				PuzzleTemplate template = (PuzzleTemplate) pic.getExtra();
				if(template != null){
					templatePuzzle.loadTemplate(template, BitmapFactory.decodeResource(getResources(), R.drawable.pin));
					int wid =  (int) templatePuzzle.getTemplate().width;
	    			int hei =  (int) templatePuzzle.getTemplate().height;
	    			templatePuzzle.setBorderWH(wid, hei);
	    			templatePuzzle.setSelected(null);
				}
			}
    	});
	}
	
	private void setLinkPuzzle() {
		if(null != currentTask && !currentTask.isCancelled()){
			currentTask.setEnd(true);
			currentTask.cancel(true);
		}
		picbox.clearAllPictures();
		
    	txtTitle.setText(R.string.tupianpinjie);
				
		if(linkPuzzle == null){
			linkPuzzle = new LinkPuzzleScene();
			if(ImageProcessor.puzzle.bitmaps.size() > 0){
				for(Bitmap bitmap : ImageProcessor.puzzle.bitmaps){
					// Each image is scaled to width 450, and its height by the same ratio, rounded
					// down to a multiple of the border width 25. For example, 900x1210 gives
					// per=0.5, hei=605, minus 605%25=5, so 600.
					float per = 450.0f / bitmap.getWidth();
	    			int hei = (int) (bitmap.getHeight() * per);
	    			hei -= hei % 25;
	    			linkPuzzle.addBitmap(new AndroidBitmap(Bitmap.createScaledBitmap(bitmap, 450, hei, true)));
	    		}
    			linkPuzzle.initLayout(25);
	    	}
			
			// The callback runs on the task's background thread with the first real border item
			// and applies it directly, without posting to mHandler.
			currentTask = new SetupBackgroundsTask("border", new LoadSuccess() {
				@Override
				public void hasLoad(final Object obj) {
					if(obj != null){
						linkPuzzle.setBorder(linkPuzzle.getBorder(), (Shipin) obj, 25);
					}
				}
			});
			currentTask.execute();
		}else{
			currentTask = new SetupBackgroundsTask("border", null);
			currentTask.execute();
		}
    	imageView.setSceneManager(linkPuzzle);
    	linkPuzzle.setSceneSize(imageView.getWidth(), imageView.getHeight());
    	imageView.setOnTouchListener(linkPuzzle);
    	
    	picbox.setDefaultSelect(selectIndex);
		picbox.setListener(new PictureBox.OnPictureBoxListener(){
			@Override
			public void OnItemClicked(Picture item) {
				Shipin shipin = (Shipin) item.getExtra();
				// id 0 marks the "more" entry added by SetupBackgroundsTask. It opens
				// SucaiActivity for that category, and onActivityResult with 1001 then rebuilds
				// the list.
				if(shipin.id == 0){
		        	Intent it = new Intent(PuzzleActivity.this, SucaiActivity.class);
					it.putExtra("category", shipin.category);
					startActivityForResult(it, 1001);
				}else{
		        	linkPuzzle.setBorder(linkPuzzle.getBorder(), shipin, 25);
				}
			}
    	});
	}
	
	private void setupFreePuzzle() {
		if(null != currentTask && !currentTask.isCancelled()){
			currentTask.setEnd(true);
			currentTask.cancel(true);
		}
		txtTitle.setText(R.string.ziyoupintu);
		// Posted so the help popup is shown on the main thread after the current work.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				showHelpInfo(R.drawable.bg_ziyoupintu_help, R.id.creator_layout);
			}
		});
		
		picbox.clearAllPictures();
		
		if(freePuzzle == null){
			freePuzzle = new FreePuzzleScene();
			if(ImageProcessor.puzzle.bitmaps.size() > 0){
				for(Bitmap bitmap : ImageProcessor.puzzle.bitmaps){
					// The rotate and delete handles are decoded again for each image, so every
					// free node gets its own handle bitmaps.
					Bitmap accessory = BitmapFactory.decodeResource(getResources(), R.drawable.btn_rotate_handle);
					Bitmap delHandle = BitmapFactory.decodeResource(getResources(), R.drawable.btn_delete_handle);
					freePuzzle.createBitmap(bitmap, accessory, delHandle);
				}
				// Positions all nodes at once after every one has been created.
				freePuzzle.randomLayout();
			}
			
			currentTask = new SetupBackgroundsTask("beijing", new LoadSuccess() {
				@Override
				public void hasLoad(final Object obj) {
					// Runs on the task's background thread with the first real background item;
					// the bitmap is decoded there and handed to the scene only if it loaded.
					final Shipin shipin=(Shipin)obj;
					final Bitmap background = SucaiUtil.loadBitmap(shipin.category, shipin.source, 
							SucaiUtil.getAssertMaterialPath(shipin.category) + FileManager.getFilename(shipin.source),
							PuzzleActivity.this, getResources());
					if(background != null) {
						freePuzzle.setBackground(background);
					}
				}
			});
			currentTask.execute();
		}else{
			currentTask = new SetupBackgroundsTask("beijing", null);
			currentTask.execute();
		}
		
    	imageView.setSceneManager(freePuzzle);
    	freePuzzle.setSceneSize(imageView.getWidth(), imageView.getHeight());
    	// Free mode opens with deletion turned off.
    	freePuzzle.setCanDelete(false);
    	imageView.setZOrderOnTop(true);
    	imageView.setOnTouchListener(freePuzzle);
    	
    	picbox.setDefaultSelect(selectIndex);
		picbox.setListener(new PictureBox.OnPictureBoxListener(){
			@Override
			public void OnItemClicked(Picture item) {
			   Shipin shipin = (Shipin) item.getExtra();
			   if(shipin.id == 0){
		         	Intent it = new Intent(PuzzleActivity.this, SucaiActivity.class);
					it.putExtra("category", shipin.category);
					startActivityForResult(it, 1001);
		       }else{		    	   
			    	final Bitmap background = SucaiUtil.loadBitmap(shipin.category, shipin.source,
			    			SucaiUtil.getAssertMaterialPath(shipin.category) + FileManager.getFilename(shipin.source),
			    			PuzzleActivity.this, getResources());
			    	freePuzzle.setBackground(background);
		       	}
			}
    	});
	}

	/**
	 * Shared click handler for this screen's buttons. tabs.onClick goes first and changes
	 * highlights only for the three tab views.
	 */
	public void onClick(View v) {
		//第一步，切换标签状态改变
		tabs.onClick(v);
		
		if(v.getId() == R.id.btnBack){
			queryExit();
		}else if(v.getId() == R.id.btnSave){
			// In template mode, the node selection is cleared and the template panel restored
			// before the scene renders the bitmap to save.
			if(currentTabId == R.id.btnMobanPin){
				findViewById(R.id.rotateRelayout).setVisibility(View.INVISIBLE);
				findViewById(R.id.templates).setVisibility(View.VISIBLE);
				findViewById(R.id.btnTupianXiangkuang).setVisibility(View.VISIBLE);
				templatePuzzle.setSelected(null);
			}
			// The file name and rendered bitmap are stored in ImageProcessor statics before
			// saveAtSD runs.
			ImageProcessor.filename = FileManager.genImageName();
			ImageProcessor.tempBmp = imageView.getSceneManager().saveBitmap();
			saveAtSD();
		}else if(v.getId() == R.id.btnMobanPin){
			if(currentTabId != R.id.btnMobanPin && !isXiangkuang){
				selectIndex = 1;
				currentTabId = R.id.btnMobanPin;
				btnXiangkuang.setVisibility(View.VISIBLE);
				setupTemplatePuzzle();
			}
		}else if(v.getId() == R.id.btnZiyouPin){
			if(currentTabId != R.id.btnZiyouPin){
				selectIndex = 1;
				currentTabId = R.id.btnZiyouPin;
				// Free mode has no frame button, so it is hidden, its label is reset and the frame
				// flag is cleared.
				btnXiangkuang.setVisibility(View.GONE);
				btnXiangkuang.setText("相框");
				isXiangkuang = false;
				setupFreePuzzle();
			}
		}else if(v.getId() == R.id.btnTupianLink){
			if(currentTabId != R.id.btnTupianLink){
				selectIndex = 1;
				currentTabId = R.id.btnTupianLink;
				findViewById(R.id.btnTupianXiangkuang).setVisibility(View.GONE);
				isXiangkuang = false;
				setLinkPuzzle();
			}
		}else if(v.getId() == R.id.btnTupianXiangkuang){
			// The button toggles on its label. The frame text shows the frame list (showXiangkuang
			// relabels the button); any other text rebuilds the template list and restores the
			// frame label.
			Button btn = (Button) v;
			selectIndex = 1;
			if(btn.getText().equals("相框")){
				isXiangkuang = true;
				showXiangkuang(btn);
			}else{
				isXiangkuang = false;
				if(null != currentTask && !currentTask.isCancelled()){
					currentTask.setEnd(true);
					currentTask.cancel(true);
				}
				picbox.clearAllPictures();
		    	picbox.setListener(new PictureBox.OnPictureBoxListener(){
					public void OnItemClicked(Picture pic) {
						PuzzleTemplate template = (PuzzleTemplate) pic.getExtra();
						if(template != null){
							templatePuzzle.loadTemplate(template, BitmapFactory.decodeResource(getResources(), R.drawable.pin));
							templatePuzzle.setSelected(null);
							int wid =  (int) templatePuzzle.getTemplate().width;
			    			int hei =  (int) templatePuzzle.getTemplate().height;
			    			templatePuzzle.setBorderWH(wid, hei);
						}
					}
		    	});

				// templates is cached in the activity after the first load, so this refill reuses
				// that list.
				currentTask = new SetupPuzzleTemplateTask(templatePuzzle.getBitmapCount(), null);
				currentTask.execute();
				btn.setText("相框");
			}
		}else if(v.getId() == R.id.btnDelLayout){
			// Closes the node edit panel; in template mode it also re-highlights tab 0 and shows
			// the frame button again.
			findViewById(R.id.rotateRelayout).setVisibility(View.INVISIBLE);
			findViewById(R.id.templates).setVisibility(View.VISIBLE);
			if(currentTabId == R.id.btnMobanPin){
				tabs.setSelected(0);
				findViewById(R.id.btnTupianXiangkuang).setVisibility(View.VISIBLE);
			}
			templatePuzzle.setSelected(null);
		}else if(v.getId() == R.id.btnCW){
			// Rotates the selected node by plus or minus 90 degrees; reverseNode takes 0 for a
			// horizontal flip and 1 for a vertical flip.
			templatePuzzle.rotateNode(templatePuzzle.getSelected(), 90);
		}else if(v.getId() == R.id.btnCCW){
			templatePuzzle.rotateNode(templatePuzzle.getSelected(), -90);
		}else if(v.getId() == R.id.btnFlipHorz){
			templatePuzzle.reverseNode(templatePuzzle.getSelected(), 0);
		}else if(v.getId() == R.id.btnFlipVert){
			templatePuzzle.reverseNode(templatePuzzle.getSelected(), 1);
		}else if(v.getId() == R.id.btnChangeImg){
			// Lets the user pick any image; the REQ_CHOOSE branch of onActivityResult puts it into
			// the selected node.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("image/*");  
			startActivityForResult(intent, REQ_CHOOSE);
		}
	}

	/**
	 * Replaces picbox with the border list. A click on a real item applies it to the template or
	 * link scene, depending on currentTabId. The button label is switched so the next press takes
	 * the template branch in onClick.
	 */
	private void showXiangkuang(Button btn) {
		if(null != currentTask && !currentTask.isCancelled()){
			currentTask.setEnd(true);
			currentTask.cancel(true);
		}
		picbox.clearAllPictures();
		picbox.setDefaultSelect(selectIndex);
		picbox.setListener(new PictureBox.OnPictureBoxListener(){
			@Override
			public void OnItemClicked(Picture item) {
			   Shipin shipin = (Shipin) item.getExtra();
			   if(shipin.id == 0){
		         	Intent it = new Intent(PuzzleActivity.this, SucaiActivity.class);
					it.putExtra("category", shipin.category);
					startActivityForResult(it, 1001);
		       }else{
		    	   if(currentTabId == R.id.btnMobanPin){
		    		  templatePuzzle.setBorder(shipin, 25);
		    	   }else if(currentTabId == R.id.btnTupianLink){
		    		  linkPuzzle.setBorder(linkPuzzle.getBorder(), shipin, 25); 
		    	   }
		       }
			}
    	});
		currentTask = new SetupBackgroundsTask("border", null);
		currentTask.execute();
		btn.setText("模版");
	}

	/**
	 * Rebuilds the background list for free mode. It is called after returning from the material
	 * screen, so newly added items appear.
	 */
	private void showBeiJingList() {
		picbox.clearAllPictures();
        
		picbox.setDefaultSelect(selectIndex);
		currentTask = new SetupBackgroundsTask("beijing", null);
		currentTask.execute();
		picbox.setListener(new PictureBox.OnPictureBoxListener(){
			@Override
			public void OnItemClicked(Picture item) {
			   final Shipin shipin = (Shipin) item.getExtra();
			   if(shipin.id == 0){
		         	Intent it = new Intent(PuzzleActivity.this, SucaiActivity.class);
					it.putExtra("category", shipin.category);
					startActivityForResult(it, 1001);
		       }else{
			    	final Bitmap background = SucaiUtil.loadBitmap(shipin.category, shipin.source,
			    			SucaiUtil.getAssertMaterialPath(shipin.category) + FileManager.getFilename(shipin.source),
			    			PuzzleActivity.this, getResources());
			    	freePuzzle.setBackground(background);
		       	}
			}
    	});
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key opens the exit dialog instead of finishing at once.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		queryExit();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 1001){
			// Returning from the material screen preselects item 0, then rebuilds the list for the
			// current mode.
			selectIndex = 0;
			if(currentTabId == R.id.btnMobanPin || currentTabId == R.id.btnTupianLink){
				showXiangkuang((Button)findViewById(R.id.btnTupianXiangkuang));
			}else if(currentTabId == R.id.btnZiyouPin){
				showBeiJingList();
			}
		}else if (requestCode == 1002 && resultCode == 1002){
        	// Passes result 1002 up to the caller and closes with the slide animation.
        	setResult(1002);
        	finish();
        	overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
		}else if(requestCode == REQ_CHOOSE){
			if(data == null){
				return;
			}
			
			Uri uri = data.getData();
			// A content Uri is resolved to a file path through the MediaStore DATA column; a Uri
			// with no authority is ignored.
			if (!TextUtils.isEmpty(uri.getAuthority())) {
				Cursor cursor = getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
				if (null == cursor) {
					Toast.makeText(this, R.string.no_found, Toast.LENGTH_SHORT).show();
					return;
				}
				int column = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
				// An empty cursor or a missing column shows the not-found toast and keeps the
				// current image.
				if (!cursor.moveToFirst() || column < 0) {
					cursor.close();
					Toast.makeText(this, R.string.no_found, Toast.LENGTH_SHORT).show();
					return;
				}
				String path = cursor.getString(column);	
				cursor.close();
	            // BitmapFactory.decodeFile returns null when the file cannot be decoded, and that
	            // value goes to the scene as it is.
	            Bitmap bm = BitmapFactory.decodeFile(path);
	            templatePuzzle.changeSelectBitmap(bm);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    private void queryExit(){
    	// Confirm dialog: accept dismisses it and finishes with the slide animation; cancel only
    	// dismisses.
    	final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dlg_query);
		TextView textView = (TextView) dialog.findViewById(R.id.textView);
		textView.setText(R.string.query_exit);
		
		//为确认按钮添加事件,执行退出操作
		View ensureBtn = dialog.findViewById(R.id.buttonAccept);
		ensureBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
				PuzzleActivity.this.finish();
				overridePendingTransition(R.anim.left_to_right_in, R.anim.left_to_right_out);
			}
		});

		//对取消按钮进行点击事件处理
		View cancelBtn = dialog.findViewById(R.id.buttonCancel);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

    /**
     * Callback the setup tasks call from their background thread, at most once per task, with the
     * first loaded item.
     */
    public interface LoadSuccess{
    	public void hasLoad(Object obj);
    }
    
	/**
	 * Gives one of its views the selected background and all others the unselected one.
	 */
	public class TabContainer{
		ArrayList<View> views = new ArrayList<View>();
		
		int sele;
		int unsele;
		public TabContainer(int seleResId, int unseleResId) {
			this.sele = seleResId;
			this.unsele = unseleResId;
		}
		
		public void addView(View v){
			views.add(v);
		}
		
		public void onClick(View v){
			// Buttons that are not tabs leave the highlight as it is.
			if (!views.contains(v)) return;
			for(View view : views){
				if(view == v){
					view.setBackgroundResource(sele);
				}else{
					view.setBackgroundResource(unsele);
				}
			}
		}
		
		/**
		 * index follows insertion order; an index past the end leaves every view unselected.
		 */
		public void setSelected(int index){
			int i = 0;
			for(View view : views){
				if(i == index){
					view.setBackgroundResource(sele);
				}else{
					view.setBackgroundResource(unsele);
				}
				i++;
			}
		}
	}
	
	/**
	 * Base for the thumbnail loaders. Progress values are {thumbnail, item} pairs, and end is set
	 * by the activity just before cancel so that late progress updates are dropped.
	 */
	public class SetupTask extends AsyncTask<String, Object[], Void>{
		protected LoadSuccess loadResult;
		protected boolean end = false;
		
		public void setEnd(boolean end) {
			this.end = end;
		}
		
		@Override
		protected Void doInBackground(String... params) {
			return null;
			
		}
		
	}
	
	public class SetupPuzzleTemplateTask extends SetupTask{
	    
		private int bitmapCount;
		
		public SetupPuzzleTemplateTask(int bitmapCount, LoadSuccess loadResult) {
			this.bitmapCount = bitmapCount;
			this.loadResult = loadResult;
		}
		
		/**
		 * Leaves bitmapCount at 0 and loadResult null.
		 */
		public SetupPuzzleTemplateTask() {
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(String... params) {
			// The query runs only once per activity; later tasks reuse the cached list whatever
			// their bitmapCount.
			if(templates == null){
				templates = SucaiManager.inst().getPuzzleTemplateByCapacity(bitmapCount);
			}
			if(templates != null){
				boolean isFirst = true;
				for(PuzzleTemplate template : templates) {
					Bitmap thumbnail = SucaiUtil.loadBitmap(null, template.thumbnail,
							null,
							PuzzleActivity.this, getResources());
					if(thumbnail == null){
						// Templates whose thumbnail fails to load are shown with the pin image
						// instead.
						thumbnail = BitmapFactory.decodeResource(getResources(), R.drawable.pin);
					}
					
					publishProgress(new Object[][]{{thumbnail, template}});
					// isFirst is cleared only when a callback exists, so hasLoad fires once, for
					// the first template. The loop does not check cancellation; onProgressUpdate
					// drops the results instead.
					if(isFirst){
						if(loadResult != null){
							isFirst = false;
							loadResult.hasLoad(template);
						}
					}
				}
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object[]... values) {
			if(isCancelled() || end) {
				return;
			}
			
			for(Object[] val : values){
				// The template is stored as the picture's extra, and click listeners read it back
				// with getExtra.
				picbox.addPicture((Bitmap) val[0], null, (PuzzleTemplate) val[1]);
			}
			super.onProgressUpdate(values);
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
		
	}
	
	public class SetupBackgroundsTask extends SetupTask{
		
			private String tabaleName;
			
			public SetupBackgroundsTask() {
			}
			
			public SetupBackgroundsTask(String tableName, LoadSuccess loadResult) {
				tabaleName = tableName;
				this.loadResult = loadResult;
			}
			
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(String... params) {
				ArrayList<Shipin> shipins = SucaiManager.inst()
										.getShipinBayTableName(tabaleName);
				
				// 在列表首位加入"更多"入口
				if (shipins != null && (tabaleName.equals("beijing")
						|| tabaleName.equals("border"))) {
					// The "more" entry has id 0, which the click listeners test to open
					// SucaiActivity; it is added only for the "beijing" and "border" tables.
					Shipin more = new Shipin(0, null, "asset://example/more.png", null, tabaleName);
					shipins.add(0, more);
				}
				
				if(shipins != null){
					boolean isFirst = true;
					for(Shipin shipin : shipins) {
						// Checked for each item, so a cancelled task stops before loading further
						// thumbnails.
						if (isCancelled()) {
							return null;
						}
						Bitmap thumbnail = null;
						// The "more" entry uses its thumbnail string as both source and path;
						// other items build their path from the category's thumbnail folder.
						if(shipin.id ==0 ){
							thumbnail= SucaiUtil.loadBitmap(shipin.category, 
						    		shipin.thumbnail, 
						    		shipin.thumbnail, 
						    		PuzzleActivity.this, getResources());
						}else{
							thumbnail = SucaiUtil.loadBitmap(shipin.category, 
				    		shipin.thumbnail, 
				    		SucaiUtil.getAssertThumbsPath(shipin.category)+FileManager.getFilename(shipin.thumbnail), 
				    		PuzzleActivity.this, getResources());
						}
			    		
						// Items whose thumbnail fails are skipped, so picbox positions count only
						// loaded items; selectIndex 1 is the second item shown.
						if(thumbnail != null){
							publishProgress(new Object[][]{{thumbnail, shipin}});
							// The "more" entry never triggers the callback; the first real item
							// with a thumbnail does.
							if(isFirst && shipin.id != 0){
								if(loadResult != null){
									isFirst = false;
									loadResult.hasLoad(shipin);
								}
							}
						}
					}
				}
				return null;
			}
			
			
			@Override
			protected void onProgressUpdate(Object[]... values) {
				if(isCancelled() || end) {
					return;
				}
				
				for(Object[] val : values){
					// The Shipin is stored as the picture's extra for the click listeners.
					picbox.addPicture((Bitmap) val[0], null, (Shipin) val[1]);
				}
				super.onProgressUpdate(values);
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
			}
			
	}


}
