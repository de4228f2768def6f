/*
 * Crop editor scene: each render copies the background, darkens everything outside the cropbox
 * rectangle while handles are shown, draws the child nodes on it, and paints the result through a
 * camera matrix that holds both the fit scale and the centring offset. The cropbox corners are
 * then drawn above it. Every touch goes through MultiTouchProc to an inner handler that forwards
 * it unchanged to the cropbox.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.callatro.sgs.graphics.scene.skia.SkiaSceneManager;
import com.callatro.sgs.input.Touchable;

public class EditorScene extends SkiaSceneManager implements View.OnTouchListener {
	
	private boolean showHandle = true;
	private Cropbox cropbox;
	EditorSceneTouch touch = new EditorSceneTouch();
	
	public class EditorSceneTouch implements Touchable {

		@Override
		public void touchDown(float tx, float ty, int pointer) {
			cropbox.touchDown(tx, ty, pointer);
		}

		@Override
		public void touchDragged(float tx, float ty, int pointer) {
			cropbox.touchDragged(tx, ty, pointer);
		}

		@Override
		public void touchUp(float tx, float ty, int pointer) {
			cropbox.touchUp(tx, ty, pointer);
		}
	}
	
	{
		cropbox = new Cropbox(this);
	}
	
	public void setShowHandle(boolean showHandle) {
		this.showHandle = showHandle;
	}

	public boolean isShowHandle() {
		return showHandle;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Unlike the other scenes, this returns the value from MultiTouchProc as it is.
		return MultiTouchProc.process(event, this.camera, this.touch);
	}
	
	public void setMinSpace(int size) {
		cropbox.setMinSpace(size);
	}
	
	@Override
	public void render(Canvas canvas) {
		fixAndCenter();
		
		backBmp = background.copy(Bitmap.Config.ARGB_8888, true);
		backCanvas = new Canvas(backBmp);
		
		if (showHandle) {
			Bitmap mask = Bitmap.createBitmap(background.getWidth(),background.getHeight(),Bitmap.Config.ARGB_4444);
			Canvas maskCanvas = new Canvas(mask);
			// DIFFERENCE clips the crop rectangle out, so the translucent fill lands only around
			// it; cropRect is in background pixels because the mask is the size of the background.
			maskCanvas.clipRect(cropbox.cropRect,Region.Op.DIFFERENCE);
			maskCanvas.drawColor(Color.parseColor("#66333333")); 
			backCanvas.drawBitmap(mask, 0, 0, new Paint());
		}
		
		// DrawChild
		render(root, backCanvas);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		canvas.drawBitmap(backBmp, camera, paint);
		
		if (showHandle) {
			cropbox.render(canvas);
		}
	}

	public void fixAndCenter() {
		float bw = background.getWidth();
		float bh = background.getHeight();
		float vWid = getWidth();
		float vHei = getHeight();
		
		float scaleX = vWid / bw;
		float scaleY = vHei / bh;
		scaleX = scaleX < scaleY ? scaleX : scaleY;
		
		float x = (getWidth() - bw * scaleX * zoom) / 2;
		float y = (getHeight() - bh * scaleX * zoom) / 2;
		// setScale resets the matrix first, so repeated calls do not stack. For example, a
		// 1000x500 background in a 500x500 view at zoom 1 gives scale 0.5 and offset (0, 125).
		camera.setScale(zoom * scaleX, zoom * scaleX);
		camera.postTranslate(x,y);
	}
	
	public AndroidBitmap createImage(Bitmap bmp) {
		AndroidBitmap bn = new AndroidBitmap(bmp);
		root.addChild(bn);
		return bn;
	}

	public void createCropbox(Bitmap topLeft, Bitmap topRight, Bitmap bottomLeft, Bitmap bottomRight, int cropRatio) {
		cropbox.setup(topLeft, topRight, bottomLeft, bottomRight, cropRatio);
	}
	
	public RectF getCropRect() {
		return cropbox.cropRect;
	}
}
