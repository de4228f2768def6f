/*
 * Dress-up editor scene: picture bitmaps added under the root are drawn onto a copy of the
 * background scaled to fit the view, that copy is placed by the camera's translation, and an
 * accessory handle and a delete handle are drawn on top in view coordinates while a node is
 * selected. Touch events go through MultiTouchProc to a DressupSceneTouch, which tracks the
 * selection. After each touch event, and after each size or zoom change, both handles are moved to
 * corners of their bound node's boundary mapped into view coordinates.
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

public class DressupScene extends SkiaSceneManager implements View.OnTouchListener {

	protected Touchable touch = new DressupSceneTouch(this, null);
	protected Accessory accessory;
	protected DeleteHandle deleteHandle;
	
	/**
	 * Gates both drawing the delete handle and, in DressupSceneTouch, removing a node when its
	 * handle is touched.
	 */
	boolean canDelete = true;
	
	private static final float DEFAULT_SIZE = 200;
	
	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}
	
	public boolean isCanDelete() {
		return this.canDelete;
	}
	
	@Override
	public void render(Canvas canvas) {
		// fixAndCenter rebuilds backBmp every frame, so the canvas must be made after it, and the
		// child nodes are painted onto a fresh background copy each time.
		fixAndCenter();
		
		backCanvas = new Canvas(backBmp);
		
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		canvas.drawColor(Color.argb(0, 0, 0, 0));
		LinkedList<SceneNode> nodes = copyChildren(root);
		// Children are drawn in list order, so later ones cover earlier ones; the touch handler
		// scans in reverse so that the topmost node is hit first.
		for (SceneNode node : nodes) {
			if (node instanceof AndroidBitmap) {
				AndroidBitmap bmp = (AndroidBitmap)node;
				bmp.render(backCanvas);
			}
		}
		
		canvas.drawBitmap(backBmp, camera, paint);
		if (accessory != null && ((DressupSceneTouch)touch).getSelected() != null) {
			accessory.render(canvas);
		}
		if (canDelete && deleteHandle != null && ((DressupSceneTouch)touch).getSelected() != null) {
			deleteHandle.render(canvas);
		}
	}

	/**
	 * The smaller fit ratio is baked into backBmp and only a translation goes into camera. For
	 * example, a 400x300 background in an 800x900 view at zoom 1 gives ratios 2 and 3, scale 2, an
	 * 800x600 backBmp and offset (0, 150).
	 */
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
		camera.setTranslate(x,y);
		
		Matrix m = new Matrix();
		m.postScale(zoom * scaleX, zoom * scaleX);
		backBmp = Bitmap.createBitmap(background, 0, 0, 
				(int)bw, (int)bh, m, false);
		// At scale 1 an immutable background comes back as it is, and a Canvas needs a copy.
		if (!backBmp.isMutable()) backBmp = backBmp.copy(backBmp.getConfig(), true);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MultiTouchProc.process(event, this.camera, this.touch);
		updateAccessoryPosition();
		updateDeleteHandlePosition();
		// Always consumes the event so that the following moves and releases reach this listener.
		return true;
	}
	
	public AndroidBitmap createBitmap(Bitmap bmp, Bitmap acc, Bitmap delHandle) {
		AndroidBitmap bn = new AndroidBitmap(bmp);
		
		float wid = bn.getWidth();
		float hei = bn.getHeight();
		// Shrinks so the longer side becomes DEFAULT_SIZE: a 400x100 bitmap gets scale 200/400 =
		// 0.5, while bitmaps within 200x200 keep scale 1.
		if (wid > DEFAULT_SIZE || hei > DEFAULT_SIZE) {
			wid = wid > hei ? wid : hei;
			float per = DEFAULT_SIZE / wid;
			bn.setScale(new Vector3(per,per,1));
		}
		root.addChild(bn);
		
		float x;
		float y;
		
		// Before the first render backBmp is null, so the unscaled background centre is used;
		// afterwards it is the centre of the scaled copy that nodes are drawn on.
		if (backBmp == null) {
			x = background.getWidth() / 2 ;
			y = background.getHeight() / 2 ;
		} else {
			x = backBmp.getWidth() / 2 ;
			y = backBmp.getHeight() / 2 ;
		}
		
		bn.setPosition(new Vector3(x,y,0));

		// Each call replaces both handles with new ones bound to the new node and selects that
		// node, so the handles show on the next render.
		accessory = new Accessory(acc, this);
		accessory.bind(bn);
		
		deleteHandle = new DeleteHandle(delHandle, this);
		deleteHandle.bind(bn);
		
		((DressupSceneTouch)touch).setSelected(bn);
		
		updateAccessoryPosition();
		updateDeleteHandlePosition();
		
		return bn;
	}
	
	protected void updateDeleteHandlePosition() {
		if (deleteHandle != null) {
			if (deleteHandle.getBinded() != null) {
				// The handle is drawn straight onto the view canvas, so the boundary corner is
				// converted from scene to view coordinates; the accessory uses corner p3 instead.
				Vector2 co = deleteHandle.getBinded().getBoundary().p1;
				co = mapPointsFromSceneToView(co.x, co.y);
				deleteHandle.setPosition(co.x,co.y,0);
			}
		}
	}
	
	protected void updateAccessoryPosition() {
		if (accessory != null) {
			if (accessory.getBinded() != null) {
				Vector2 co = accessory.getBinded().getBoundary().p3;
				co = mapPointsFromSceneToView(co.x, co.y);
				accessory.setPosition(co.x,co.y,0);
			}
		}
	}
	
	@Override
	public void setSceneSize(float width, float height) {
		super.setSceneSize(width, height);
		updateAccessoryPosition();
		updateDeleteHandlePosition();
	}
	
	@Override
	public void zoom(float z) {
		super.zoom(z);
		updateAccessoryPosition();
		updateDeleteHandlePosition();
	}
	
	public Accessory getAccessory() {
		return accessory;
	}
	
	public DeleteHandle getDeleteHandle() {
		return deleteHandle;
	}
}
