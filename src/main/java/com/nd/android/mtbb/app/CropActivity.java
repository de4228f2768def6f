/*
 * Shows the shared working image ImageProcessor.tempBmp in an EditorScene with a crop box, and
 * lets the user zoom, choose an aspect ratio or place one decoration image. On save it replaces
 * tempBmp with the cropped bitmap and records it in ImageProcessor.history. onCreate checks
 * tempBmp before anything else: if it is null, control goes back to MenuActivity and no UI is
 * built. setupUi needs the bitmap field set first, because that bitmap becomes the scene
 * background. Cancel, save and the back key all end with RESULT_OK, so the result code does not
 * say whether the image changed.
 */
package com.nd.android.mtbb.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.nd.android.mtbb.R;
import com.nd.android.mtbb.graphics.scene.EditorScene;
import com.nd.android.mtbb.image.core.ImageProcessor;
import com.nd.android.mtbb.view.SgsImageView;
import com.callatro.sgs.graphics.math.Vector3;
import com.callatro.sgs.graphics.scene.SceneNode;

import java.io.IOException;

public class CropActivity extends IMGPBaseActivity{
	/**
	 * Codes that addDecoration maps to asset images in its switch; the btnAll button calls
	 * addAllDecoration directly instead of passing DECORATION_ALL.
	 */
	public static final int DECORATION_ALL =6;
	public static final int DECORATION_HAIMIANBAOBAO =7;
	public static final int DECORATION_LIAN =5;
	public static final int DECORATION_LUJIAO =1;
	public static final int DECORATION_TUER =0;
	public static final int DECORATION_YANJING =3;
	public static final int DECORATION_ZHUBI =4;
	public static final int DECORATION_ZUIBA = 2;
	Bitmap bitmap; 
	/**
	 * Handle icon, decoded once in setupUi and passed for all four corner handles each time the
	 * crop box is rebuilt.
	 */
	Bitmap cutDot;
	SgsImageView imageView;
	
	/**
	 * Holds the background image, the crop box and any decoration nodes, and also receives the
	 * image view's touch events.
	 */
	EditorScene scene;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// A null tempBmp means there is no image to crop, so the activity restarts at
		// MenuActivity; CLEAR_TOP removes any activities above it from the stack.
		if(isKilledByTaskKiller()){
			Intent it =new Intent(CropActivity.this, MenuActivity.class);
			it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(it);
			finish();
		}else{
			// Window flags and the no-title feature are set before setContentView, because window
			// features must be requested before content is added.
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			requestWindowFeature(Window.FEATURE_NO_TITLE); 
			setContentView(R.layout.view_crop);
			// bitmap keeps the image as it was on entry; save() crops from it.
			bitmap = ImageProcessor.tempBmp;
			setupUi();
		}
	
	}
	/**
	 * 设置获得了焦点的背景
	 */
	private void setFocusedBackground(View v) {
		v.setBackgroundResource(R.drawable.btn_ratio);
	}
	/**
	 * 清除所有拉伸比控件的背景色
	 */
	private void clearAllRatioButtonsBackground() {
		// Resets all eight ratio buttons to a transparent background and white text, so only the
		// button the caller highlights next looks selected.
		clearFocusedBackground(findViewById(R.id.btnRatioAny));
		clearTextColor(findViewById(R.id.btnRatioAny));    //清除字体颜色
		clearFocusedBackground(findViewById(R.id.btnRatio11));
		clearTextColor(findViewById(R.id.btnRatio11));
		clearFocusedBackground(findViewById(R.id.btnRatio23));
		clearTextColor(findViewById(R.id.btnRatio23));
		clearFocusedBackground(findViewById(R.id.btnRatio32));
		clearTextColor(findViewById(R.id.btnRatio32));
		clearFocusedBackground(findViewById(R.id.btnRatio34));
		clearTextColor(findViewById(R.id.btnRatio34));
		clearFocusedBackground(findViewById(R.id.btnRatio43));
		clearTextColor(findViewById(R.id.btnRatio43));
		clearFocusedBackground(findViewById(R.id.btnRatio916));
		clearTextColor(findViewById(R.id.btnRatio916));
		clearFocusedBackground(findViewById(R.id.btnRatio169));
		clearTextColor(findViewById(R.id.btnRatio169));
	}
	/**
	 * 设置获得了焦点的字体颜色
	 */
	private void setFocusedTextColor(View v) {
		((Button)v).setTextColor(Color.BLACK);
	}
	/**
	 * 清除字体颜色为白色
	 */
	private void clearTextColor(View v) {
		((Button)v).setTextColor(Color.WHITE);
	}

	/**
	 * 清除获得焦点的背景色
	 */
	private void clearFocusedBackground(View v) {
		// Alpha 00 makes the background fully transparent.
		v.setBackgroundColor(Color.parseColor("#00000000"));
	}
	/**
	 * 判断是否被TaskKiller
	 */
	private boolean isKilledByTaskKiller() {
		return (null == ImageProcessor.tempBmp);
	}
	
	private void setupUi(){
		imageView = (SgsImageView) findViewById(R.id.imageView);
		scene = new EditorScene();
		scene.setShowHandle(true);
		
		imageView.setSceneManager(scene);
		// The scene handles touches itself, which lets the user drag the crop box.
		imageView.setOnTouchListener(scene);
		imageView.setZOrderOnTop(true);
		scene.setBackground(bitmap);
		
		//裁剪框控制点的图标
		cutDot = BitmapFactory.decodeResource(getResources(), R.drawable.ic_cut_dot);

		// The last argument is -1, the same value btnRatioAny passes, so the first crop box
		// matches the any-ratio choice.
		scene.createCropbox(cutDot, cutDot, cutDot, cutDot,-1);
	}
	public void onClick(View v){
		if(v.getId()==R.id.btnZoomIn){
			// Each click zooms by a fixed 0.1 step; the sign sets the direction.
			scene.zoom(0.1f);
		}
		else if(v.getId()==R.id.btnZoomOut){
			scene.zoom(-0.1f);
		}
		else if(v.getId()==R.id.btnTuer){
			addDecoration(DECORATION_TUER);
		}
		else if(v.getId()==R.id.btnLujiao){
			addDecoration(DECORATION_LUJIAO);
		}
		else if(v.getId()==R.id.btnZuiba){
			addDecoration(DECORATION_ZUIBA);
		}
		else if(v.getId()==R.id.btnZhubi){
			addDecoration(DECORATION_ZHUBI);
		}
		else if(v.getId()==R.id.btnLian){
			addDecoration(DECORATION_LIAN);
		}
		else if(v.getId()==R.id.btnYanjing){
			addDecoration(DECORATION_YANJING);
		}
		else if(v.getId()==R.id.btnAll){
			addAllDecoration();
		}
		else if(v.getId()==R.id.btnHaimianbaobao){
			addDecoration(DECORATION_HAIMIANBAOBAO);
		}
		else if (v.getId()==R.id.btnCancel){
			cancel();
		}else if(v.getId()==R.id.btnSave){
			save();
		}else if(v.getId()==R.id.btnRatioAny){
			clearAllRatioButtonsBackground();
			setFocusedTextColor(v);            //选中基本功能按钮字体颜色变黑色
			setFocusedBackground(v);            //选中基本功能按钮背景换掉
			// Each ratio button passes its own index as the last argument: btnRatio11 0,
			// btnRatio23 1, btnRatio32 2, btnRatio34 3, btnRatio43 4, btnRatio916 5, btnRatio169
			// 6; btnRatioAny passes -1.
			scene.createCropbox(cutDot, cutDot, cutDot, cutDot,-1);
		}else if(v.getId()==R.id.btnRatio11){
			clearAllRatioButtonsBackground();
			setFocusedTextColor(v);
			setFocusedBackground(v);
			scene.createCropbox(cutDot, cutDot, cutDot, cutDot,0);
		}else if(v.getId()==R.id.btnRatio23){
			clearAllRatioButtonsBackground();
			setFocusedTextColor(v);
			setFocusedBackground(v);
			scene.createCropbox(cutDot, cutDot, cutDot, cutDot,1);
		}else if(v.getId()==R.id.btnRatio32){
			clearAllRatioButtonsBackground();
			setFocusedTextColor(v);
			setFocusedBackground(v);
			scene.createCropbox(cutDot, cutDot, cutDot, cutDot,2);
		}else if(v.getId()==R.id.btnRatio34){
			clearAllRatioButtonsBackground();
			setFocusedTextColor(v);
			setFocusedBackground(v);
			scene.createCropbox(cutDot, cutDot, cutDot, cutDot,3);
		}else if(v.getId()==R.id.btnRatio43){
			clearAllRatioButtonsBackground();
			setFocusedTextColor(v);
			setFocusedBackground(v);
			scene.createCropbox(cutDot, cutDot, cutDot, cutDot,4);
		}else if(v.getId()==R.id.btnRatio916){
			clearAllRatioButtonsBackground();
			setFocusedTextColor(v);
			setFocusedBackground(v);
			scene.createCropbox(cutDot, cutDot, cutDot, cutDot,5);
		}else if(v.getId()==R.id.btnRatio169){
			clearAllRatioButtonsBackground();
			setFocusedTextColor(v);
			setFocusedBackground(v);
			scene.createCropbox(cutDot, cutDot, cutDot, cutDot,6);
		}
	}
	/**
	 * Replaces every scene node with two images decoded from the zuiba and zhubi assets; if
	 * opening either asset throws, the method returns silently and keeps whatever nodes were added
	 * before the failure.
	 */
	public void addAllDecoration(){
		try {
			scene.clearAllSceneNode();
			Bitmap tuer =BitmapFactory.decodeStream(getAssets().open("shipin/toushi/zuiba.png"));
			scene.createImage(tuer);
			Bitmap lujiao =BitmapFactory.decodeStream(getAssets().open("shipin/toushi/zhubi.png"));
			scene.createImage(lujiao);
		} catch (IOException e) {
		}
	}
	
	/**
	 * Maps the code to an asset path, decodes it, and replaces all scene nodes with that one image
	 * placed at the image centre, so only one decoration is shown at a time.
	 */
	public void addDecoration(int decoratioOrder){
		try {
			Bitmap decoration = null;
			String decorationPath="";
			switch (decoratioOrder) {
			case DECORATION_TUER:
				decorationPath = "shipin/toushi/tuer.png";
				break;
			case DECORATION_LUJIAO:
				decorationPath ="shipin/toushi/lujiao.png";
				
				break;
			case DECORATION_ZUIBA:
				decorationPath = "shipin/toushi/zuiba.png";
				break;
			case DECORATION_YANJING:
				decorationPath = "shipin/toushi/yanjing.png";
				break;
			case DECORATION_ZHUBI:
				decorationPath = "shipin/toushi/zhubi.png";
				break;
			case DECORATION_LIAN:
				decorationPath =	 "shipin/toushi/lian.png";
				break;
			case DECORATION_HAIMIANBAOBAO:
				decorationPath =	 "shipin/juese/haimianbaobao.png";
				break;

			default:
				break;
			}
			decoration = BitmapFactory.decodeStream(getAssets().open(decorationPath));
			// Nodes are cleared only after the asset has opened, so a failed open leaves the
			// current decoration in place.
			scene.clearAllSceneNode();
			SceneNode decorationNode = scene.createImage(decoration);
			// A node's position is its centre, so the image's centre centres the decoration.
			float offx = ImageProcessor.tempBmp.getWidth()/2;
			float offy = ImageProcessor.tempBmp.getHeight()/2;

			// Integer division rounds down: a 801x600 image puts the node at (400, 300).
			decorationNode.setPosition(new Vector3(offx, offy, 0));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns null; save reads the crop rectangle from scene.getCropRect instead.
	 */
	public RectF getCorpRect(){
		return null;
	}

	/**
	 * Leaves tempBmp unchanged; overridePendingTransition is called right after finish to set the
	 * exit animation.
	 */
	private void cancel() {
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.left_to_right_in,R.anim.left_to_right_out);
	}

	private void save() {
		// A null rectangle skips the crop, and the activity closes with the image unchanged.
		RectF rect = scene.getCropRect();
		if( null != rect ) {
			// Crops from bitmap, the image as it was on entry, so zooming in the scene does not
			// change the source pixels.
			ImageProcessor.tempBmp = ImageProcessor.edit.crop(bitmap,rect);
			// The cropped bitmap is the one recorded, so undo and redo can return to it.
			ImageProcessor.history.saveStep(ImageProcessor.tempBmp);
		}
		
		setResult(RESULT_OK);
		finish();
		overridePendingTransition(R.anim.left_to_right_in,R.anim.left_to_right_out);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back behaves like Cancel; the key event is still passed to the superclass afterwards.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			cancel();
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
}
