/*
 * Frame compositing scene: a photo is scaled to fit the frame bitmap and held as a FrameSceneNode.
 * Each render paints a grey fill, the photo nodes, and then the frame over them into a frame-sized
 * buffer, which is drawn through the camera. render draws nothing until a frame is set, and
 * setBitmap reads the frame's size, so setFrame must come first. Touches go through MultiTouchProc
 * to the inner handler, which maps them into scene coordinates for the photo nodes.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.math.Vector3;
import com.callatro.sgs.graphics.scene.SceneNode;
import com.callatro.sgs.graphics.scene.skia.SkiaSceneManager;
import com.callatro.sgs.input.Touchable;

import java.util.LinkedList;

public class FrameScene extends SkiaSceneManager implements View.OnTouchListener {
	
	private Touchable touch = new FrameSceneTouch();
	private Bitmap frame;
	
	public class FrameSceneTouch implements Touchable {
		@Override
		public void touchDown(float tx, float ty, int pointer) {
			LinkedList<SceneNode> copy = copyChildren(getRootSceneNode());
			
			// Scans from the last child, so the topmost photo containing the point takes the
			// press, and the scan stops there.
			for(int i = copy.size() - 1; i >= 0 ; i--){
					SceneNode node = copy.get(i);
			        
			        if (node instanceof FrameSceneNode) {
			        	FrameSceneNode bmp = (FrameSceneNode)node;
			        	
				        Vector2 sxy = mapPointsFromViewToScene(tx, ty);
			        	
				        if (bmp != null && bmp.contains(new Vector2(sxy.x,sxy.y))) {
				        	bmp.getTouch().touchDown(sxy.x, sxy.y, pointer);
				        	break;
						}
			        }
			}
		}

		@Override
		public void touchDragged(float tx, float ty, int pointer) {
			LinkedList<SceneNode> copy = copyChildren(getRootSceneNode());
			
			for(int i = copy.size() - 1; i >= 0 ; i--){
			        SceneNode node = copy.get(i);
			        // Drags and releases go to every photo node, but only for pointers 0 and 1.
			        if(pointer >= 2) {
			        	break;
			        }
			        
			        if (node instanceof FrameSceneNode) {
			        	FrameSceneNode bmp = (FrameSceneNode)node;
						
				        Vector2 sxy = mapPointsFromViewToScene(tx, ty);
				        
				        if (bmp != null) {
				        	bmp.getTouch().touchDragged(sxy.x, sxy.y, pointer);
				        }
			        }
			}
		}

		@Override
		public void touchUp(float tx, float ty, int pointer) {
			LinkedList<SceneNode> copy = copyChildren(getRootSceneNode());
			
			for(int i = copy.size() - 1; i >= 0 ; i--){
				SceneNode node = copy.get(i);
		        if(pointer >= 2) {
		        	break;
		        }
		        
		        if (node instanceof FrameSceneNode) {
		        	FrameSceneNode bmp = (FrameSceneNode)node;
			        
					Vector2 sxy = mapPointsFromViewToScene(tx, ty);
			        
			        if (bmp != null) {
			        	bmp.getTouch().touchUp(sxy.x, sxy.y, pointer);
			        }
		        }
			}
		}
	}
	
	public void setBitmap(Bitmap bitmap) {
		clearAllSceneNode();
		
		float bw = bitmap.getWidth();
		float bh = bitmap.getHeight();
		float vWid = frame.getWidth();
		float vHei = frame.getHeight();
		
		float scaleX = vWid / bw;
		float scaleY = vHei / bh;
		// The fit ratio is the smaller of the two, and zoom is read only once here. For example, a
		// 1200x800 photo in a 600x600 frame at zoom 1 gives ratios 0.5 and 0.75, so it becomes a
		// 600x400 copy centred at (300, 300).
		scaleX = scaleX < scaleY ? scaleX : scaleY;
		
		Matrix m = new Matrix();
		m.setScale(zoom * scaleX, zoom * scaleX);
		Bitmap bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, 
				(int)bw, (int)bh, m, false);
		FrameSceneNode fn = new FrameSceneNode(bitmap1);
		fn.setPosition(vWid/2,vHei/2,0);
		
		root.addChild(fn);
	}
	
	@Override
	public void render(Canvas canvas) {
		if (frame == null) {
			return;
		}
		
		fixAndCenter();
		
		// RGB_565 has no alpha, so the grey fill covers the whole buffer and shows wherever
		// neither the photo nor the frame paints.
		backBmp = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(),Bitmap.Config.RGB_565);
		backCanvas = new Canvas(backBmp);
		
		backCanvas.drawColor(Color.parseColor("#5d5d5d"));
		
		LinkedList<SceneNode> nodes = copyChildren(root);
		for (SceneNode node : nodes) {
			if (node instanceof FrameSceneNode) {
				FrameSceneNode bmp = (FrameSceneNode)node;
				bmp.render(backCanvas);
			}
		}
		
		// The frame is drawn after the nodes so that its opaque areas sit over the photo.
		backCanvas.drawBitmap(frame, 0, 0, new Paint());
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		canvas.drawColor(Color.argb(0, 0, 0, 0));
		
		canvas.drawBitmap(backBmp, camera, paint);
	}

	/**
	 * Fits the frame to the view, and the camera carries both scale and offset. For example, a
	 * 600x600 frame in a 1080x1500 view at zoom 1 gives ratios 1.8 and 2.5, scale 1.8 and offset
	 * (0, 210).
	 */
	public void fixAndCenter() {
		float bw = frame.getWidth();
		float bh = frame.getHeight();
		float vWid = getWidth();
		float vHei = getHeight();
		
		float scaleX = vWid / bw;
		float scaleY = vHei / bh;
		scaleX = scaleX < scaleY ? scaleX : scaleY;
		
		float x = (getWidth() - bw * scaleX * zoom) / 2;
		float y = (getHeight() - bh * scaleX * zoom) / 2;
		camera.setScale(zoom * scaleX, zoom * scaleX);
		camera.postTranslate(x,y);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MultiTouchProc.process(event, this.camera, this.touch);
		// Consumes every event so that the following moves are delivered to this listener.
		return true;
	}
	
	public AndroidBitmap createBitmap(Bitmap bmp, Bitmap acc) {
		AndroidBitmap bn = new AndroidBitmap(bmp);
		root.addChild(bn);
		
		float x;
		float y;
		
		// Integer halves of the background size: a 641x480 background gives (320, 240).
		x = background.getWidth() / 2 ;
		y = background.getHeight() / 2 ;
		
		bn.setPosition(new Vector3(x,y,0));

		return bn;
	}
	
	@Override
	public void setSceneSize(float width, float height) {
		super.setSceneSize(width, height);
	}
	
	@Override
	public void zoom(float z) {
		super.zoom(z);
	}
	
	public Bitmap getFrame() {
		return frame;
	}
	
	public void setFrame(Bitmap frame) {
		this.frame = frame;
	}
}
