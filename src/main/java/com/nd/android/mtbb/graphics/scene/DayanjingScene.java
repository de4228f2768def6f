/*
 * Shows the background fitted and centred in the view, scaled further by zoom, and reports a tap
 * as a scene point. On touch up it records a square of half-side ratio around that point and calls
 * the listener. Further taps are ignored until setStatus(true) is called, unless there is no
 * listener, in which case taps stay enabled. onTouch hands events to MultiTouchProc with the
 * camera.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.scene.skia.SkiaSceneManager;
import com.callatro.sgs.input.Touchable;

public class DayanjingScene extends SkiaSceneManager implements View.OnTouchListener{
	private RectF cropRect = null;
	ViewOnclick onclick =null;
	/**
	 * True while a tap will be accepted; set false when one is taken.
	 */
	private boolean isEnd=true;
	/**
	 * Half-side of the square, in scene pixels. The default 20 gives a 40×40 square.
	 */
	private int ratio = 20;
	
	private DayanjingSceneTouch touch = new DayanjingSceneTouch();
	
	public DayanjingScene(ViewOnclick onclick)
	{
		this.onclick=onclick;
	}
	
	
	public void setStatus(boolean status)
	{
		this.isEnd=status;
	}
	public void setRatio(int ratio)
	{
		this.ratio=ratio;
	}
	
	public interface ViewOnclick
	{
		public void onclick(float x,float y);
	}
	@Override
	public void render(Canvas canvas) {
		fixAndCenter();
		// Draws the scene nodes onto a fresh mutable copy of the background each frame, so the
		// background itself is never painted on.
		backBmp = background.copy(Bitmap.Config.ARGB_8888, true);
		backCanvas = new Canvas(backBmp);
		
		render(root, backCanvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawBitmap(backBmp, camera, paint);

	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return MultiTouchProc.process(event, camera, touch);		
	}

	public void fixAndCenter() {
		float bgWidth = background.getWidth();
		float bgHeight = background.getHeight();
		float vWid = getWidth();
		float vHei = getHeight();
		float scaleX = vWid/bgWidth;
		float scaleY = vHei/bgHeight;
		if (scaleX < scaleY) { 
			scaleY = scaleX;
		} else {
			scaleX = scaleY;
		}
		// Centres the zoomed image. For example, a 1000×500 background in a 500×500 view at zoom 1
		// scales by 0.5 and moves down by 125.
		float x = (getWidth()-bgWidth*scaleX*zoom)/2;
		float y = (getHeight()-bgHeight*scaleY*zoom)/2;
		camera.setScale(scaleX*zoom, scaleY*zoom);
		
		camera.postTranslate(x, y);
	}
	class DayanjingSceneTouch implements Touchable{

		@Override
		public void touchDown(float tx, float ty, int pointer) {
		}

		@Override
		public void touchDragged(float tx, float ty, int pointer) {
		}

		@Override
		public void touchUp(float tx, float ty, int pointer) {
			if(isEnd==true)
			{
				isEnd=false;
				Vector2 v=mapPointsFromViewToScene(tx, ty);
				// For example, a tap mapping to (100,60) with ratio 20 gives the square
				// (80,40)-(120,80).
				cropRect=new RectF(v.x-ratio,v.y-ratio,v.x+ratio,v.y+ratio);
				if(onclick!=null)
				{
					onclick.onclick(v.x, v.y);
				}else
				{
					isEnd=true;
				}
				
			}
		}
		
	}
	public RectF getCropRect()
	{
		return this.cropRect;
	}
}
