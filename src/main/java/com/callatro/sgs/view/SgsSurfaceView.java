/*
 * A SurfaceView that redraws continuously on a Drawer thread while its surface exists. Each frame
 * locks the holder's canvas, clears it, stretches the optional background bitmap to the view size,
 * lets the attached SkiaSceneManager render, and posts the canvas. Surface creation starts a new
 * Drawer, and destruction stops it and waits for it. Size changes are passed to the scene manager
 * as its scene size. Touch events are not consumed.
 */
package com.callatro.sgs.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.callatro.sgs.graphics.scene.skia.SkiaSceneManager;

public class SgsSurfaceView extends SurfaceView implements SurfaceHolder.Callback{

	Drawer mDrawer = null;
	private Bitmap mBackground = null;
	SkiaSceneManager ssm;
	public SgsSurfaceView(Context context) {
		super(context);
		init();
	}

	public SgsSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SgsSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init()
	{
		getHolder().addCallback(this);
	}
	
	public void setSceneManager( SkiaSceneManager sm)
	{
		ssm = sm;
	}
	
	public SkiaSceneManager getSceneManager() {
		return ssm;
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A new Drawer is made for each surface, since a Java Thread cannot be restarted after it
		// ends.
		mDrawer = new Drawer(this);
		mDrawer.setRunning(true);
		mDrawer.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Stops the loop after the current frame and waits for the thread to end.
		mDrawer.setRunning(false);
		mDrawer.interrupt();
		// The join is retried until it succeeds, so this callback does not return while the drawer
		// may still be drawing. An interrupt caught meanwhile is restored on this thread
		// afterwards.
		boolean interrupted = false;
		while (true) {
			try {
				mDrawer.join();
				break;
			} catch (InterruptedException e) {
				interrupted = true;
			}
		}
		if (interrupted) {
			Thread.currentThread().interrupt();
		}
	}

	public class Drawer extends Thread
	{
		public Drawer( SurfaceView view)
		{
			mSurface = view;
		}
		
		public void setRunning(boolean running)
		{
			mRunning = running;
		}
		
		SurfaceView mSurface;
		/**
		 * Written by the UI thread and read by the drawer thread.
		 */
		private volatile boolean mRunning;
		
		/**
		 * Ends when mRunning is cleared or when no canvas can be locked, as once the surface is
		 * gone. Frames follow one another with no pause.
		 */
		public void run()
		{
			while(mRunning)
			{
				SurfaceHolder holder = mSurface.getHolder();
				holder.setFormat(PixelFormat.TRANSPARENT);
				if(holder == null) {
					break;
				}
				Canvas canvas = holder.lockCanvas(null);
				if(canvas == null) {
					break;
				}
				mSurface.draw(canvas);
				mSurface.getHolder().unlockCanvasAndPost(canvas);
			}
		}
	}
	
	@Override
	public void draw( Canvas canvas)
	{
			//draw background
		
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			canvas.drawColor(Color.TRANSPARENT);
			// The whole bitmap is stretched to the view without keeping its aspect ratio. For
			// example, a 480x800 bitmap on a 720x1280 view is scaled by 1.5 both ways.
			if(mBackground != null)
			{
				int bw = mBackground.getWidth();
				int bh = mBackground.getHeight();
				int vw = getWidth();
				int vh = getHeight();
				Rect src = new Rect(0, 0, bw, bh);
				RectF dst = new RectF(0,0, vw, vh);
				
				canvas.drawBitmap(mBackground, src, dst, new Paint());
			}
			// The scene draws over the background, and super.draw then draws the view's own
			// content last.
			if( ssm != null)
				ssm.render(canvas);
			super.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent( MotionEvent event) {
			return false;
	}
	
	public void setBackground( Bitmap bitmap){
			mBackground = bitmap;
	}
	
	
	/**
	 * Keeps the scene manager's size in step with the view. A manager set after the last size
	 * change gets no size until the next one.
	 */
	@Override
	protected  void onSizeChanged( int w, int h, int oldw, int oldh)
	{
			super.onSizeChanged(w,h,oldw,oldh);
			if(ssm != null)
				ssm.setSceneSize(w, h);
	}
	
}
