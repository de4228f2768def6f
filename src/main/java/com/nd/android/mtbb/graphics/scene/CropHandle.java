/*
 * A corner handle of a Cropbox. Each drag is turned into a scene-space step since the last touch,
 * checked against the box's minimum size, and passed to the listener, which is the Cropbox itself,
 * so the listener can resize the crop rectangle.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;

import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.math.Vector3;

public class CropHandle extends AndroidBitmap {
	public interface OnCropHandleListener {
		void onPositionChanged(float dx, float dy, CropHandle which);
	}
	
	public class CropHandleTouch extends AndroidBitmapTouch {
		public CropHandleTouch(AndroidBitmap node) {
			super(node);
		}
		@Override
		public void touchDown(float tx, float ty, int pointer) {
			super.touchDown(tx, ty, pointer);
			// Remembers the press point in scene coordinates, so the first drag step is measured
			// from where the finger went down.
			Vector2 sxy = cropbox.scene.mapPointsFromViewToScene(tx, ty);
			lastPoint.set(sxy.x, sxy.y);
		}

		@Override
		public void touchDragged(float tx, float ty, int pointer) {
			super.touchDragged(tx, ty, pointer);
			Vector2 sxy = cropbox.scene.mapPointsFromViewToScene(tx, ty);
			float dx = sxy.x-lastPoint.x;
			float dy = sxy.y-lastPoint.y;
			if (l != null && isAvailably(CropHandle.this, dx, dy) ) {
				l.onPositionChanged(dx, dy, CropHandle.this);
			}
			// Updated even when a step is refused, so refused motion is dropped rather than added
			// to the next step.
			lastPoint.set(sxy.x, sxy.y);
		}

		@Override
		public void touchUp(float tx, float ty, int pointer) {
			super.touchUp(tx, ty, pointer);
		}
		
		// A move that does not enlarge the box is refused once the box is at its minimum size
		private boolean isAvailably(CropHandle handle, float dx, float dy) {
			boolean available = true;
			if (handle == cropbox.topLeft) {
				// A step pointing outward on both axes for this corner (up-left here) always
				// passes. Any other step is refused once the handle is within minSpace of a
				// neighbour; these handle positions are in view pixels. For example, with
				// topLeft.x=100, topRight.x=190 and minSpace 100, a drag of (5,-3) is refused but
				// (-5,-3) passes.
				if (!(dx<0 && dy<0)) {
					Vector3 now = handle.getPosition();
					Vector3 rightTop = cropbox.topRight.getPosition();
					Vector3 leftBottom = cropbox.bottomLeft.getPosition();
					if (rightTop.x-now.x <= cropbox.minSpace || leftBottom.y-now.y <= cropbox.minSpace) {
						available = false;
					}
				}
			} else if (handle == cropbox.topRight) {
				if (!(dx>0 && dy<0)) {
					Vector3 now = handle.getPosition();
					Vector3 leftTop = cropbox.topLeft.getPosition();
					Vector3 rightBottom = cropbox.bottomRight.getPosition();
					if (now.x-leftTop.x <= cropbox.minSpace || rightBottom.y-now.y <= cropbox.minSpace) {
						available = false;
					}
				}
			} else if (handle == cropbox.bottomRight) {
				if (!(dx>0 && dy>0)) {
					Vector3 now = handle.getPosition();
					Vector3 rightTop = cropbox.topRight.getPosition();
					Vector3 leftBottom = cropbox.bottomLeft.getPosition();
					if (now.x-leftBottom.x <= cropbox.minSpace || now.y-rightTop.y <= cropbox.minSpace) {
						available = false;
					}
				}
			} else if (handle == cropbox.bottomLeft) {
				if (!(dx<0 && dy>0)) {
					Vector3 now = handle.getPosition();
					Vector3 leftTop = cropbox.topLeft.getPosition();
					Vector3 rightBottom = cropbox.bottomRight.getPosition();
					if (rightBottom.x-now.x <= cropbox.minSpace || now.y-leftTop.y <= cropbox.minSpace) {
						available = false;
					}
				}
			}
			
			return available;
		}
	}
	
	private OnCropHandleListener l;
	private Cropbox cropbox;
	private Vector2 lastPoint = new Vector2();
	
	public CropHandle(Bitmap bmp, Cropbox cropbox) {
		super(bmp);
		// Swaps in the touch handler that adds the step check and the listener call.
		touch = new CropHandleTouch(this);
		this.cropbox = cropbox;
	}
	
	public void setOnCropHandleListener(OnCropHandleListener l) {
		this.l = l;
	}

}
