/*
 * Holds a crop rectangle in background-bitmap coordinates and four corner handles that are placed,
 * on each render, at that rectangle mapped through the scene camera. A press first tries the
 * handles in the order top-left, top-right, bottom-left, bottom-right, and otherwise starts moving
 * the whole rectangle when the press is inside it. Handle drags come back through
 * onPositionChanged, which moves edges, keeping the chosen width/height ratio when one is set, and
 * then clamps the rectangle to the background. setup must run before any touch, since the touch
 * methods use the handles without null checks.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.Log;

import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.scene.skia.SkiaSceneManager;
import com.callatro.sgs.input.Touchable;

public class Cropbox implements Touchable, CropHandle.OnCropHandleListener {
	/**
	 * Width-to-height ratios, converted to numbers by getRatio; RATIO_ANY means edges move freely.
	 */
	public static final int RATIO_ANY = -1;
	public static final int RATIO_1_1 = 0;
	public static final int RATIO_2_3 = 1;
	public static final int RATIO_3_2 = 2;
	public static final int RATIO_3_4 = 3;
	public static final int RATIO_4_3 = 4;
	public static final int RATIO_9_16 = 5;
	public static final int RATIO_16_9 = 6;
	
	private int cropRatio  = RATIO_1_1;
	public RectF cropRect = new RectF();
	public SkiaSceneManager scene;
	CropHandle topLeft;
	CropHandle topRight;
	CropHandle bottomLeft;
	CropHandle bottomRight;
	CropHandle seleHandle;
	private boolean moveCropRect = false;
	private Vector2 touchDownPoint = new Vector2();
	/**
	 * Compared by CropHandle against handle positions, which are in view pixels, not bitmap
	 * pixels.
	 */
	public int minSpace = 100;
	
	public Cropbox(SkiaSceneManager scene) {
		this.scene = scene;
	}
	
	public void setMinSpace(int minSpace) {
		this.minSpace = minSpace;
	}
	
	public void setup(Bitmap leftTop, Bitmap rightTop, Bitmap leftBottom, Bitmap rightBottom, int cropRatio) {
		topLeft = new CropHandle(leftTop, this);
		topLeft.setOnCropHandleListener(this);
		topRight = new CropHandle(rightTop, this);
		topRight.setOnCropHandleListener(this);
		bottomLeft = new CropHandle(leftBottom, this);
		bottomLeft.setOnCropHandleListener(this);
		bottomRight = new CropHandle(rightBottom, this);
		bottomRight.setOnCropHandleListener(this);
		resizeCropRectWithRatio(cropRatio);
		// Starting positions only; updateCropbox replaces them on every render.
		topLeft.setPosition(0, 0, 0);
		topRight.setPosition(20, 0, 0);
		bottomLeft.setPosition(0, 20, 0);
		bottomRight.setPosition(20, 20, 0);
	}
	
	public void resizeCropRectWithRatio(int cropRatio) {
		this.cropRatio = cropRatio;
		Bitmap bg = scene.getBackground();
		if (bg != null) {
			float ratio = getRatio();
			float bgWidth = bg.getWidth();
			float bgHeight = bg.getHeight();
			float w;
			float h;
			// Sizes from the background's shorter side. For an 800×600 background with RATIO_4_3,
			// the side is 600, so w=450 and h=337.5, centred at (175, 131.25). With a ratio below
			// 1, such as 3:4, h=300 and w=225. RATIO_ANY gives a 150×150 square, because getRatio
			// returns 1 for it.
			if (bgWidth <= bgHeight) {
				w = bgWidth;
			} else {
				w = bgHeight;
			}
			if (cropRatio == RATIO_ANY) {
				w = 1.0f*w/4;
				h = (1.0f/ratio)*w;
			} else {
				if (ratio >= 1) {
					w = 3.0f*w/4;
					h = (1.0f/ratio)*w;
				} else {
					h = w/2;
					w = h*ratio;
				}
			}
			float l = (bgWidth-w)/2;
			float t = (bgHeight-h)/2;
			float r = l+w;
			float b = t+h;
			cropRect.set(l, t, r, b);
		}
	}
	
	@Override
	public void touchDown(float tx, float ty, int pointer) {
		// Handle hit tests use view coordinates, which work because the handles are positioned in
		// view space by updateCropbox.
		Vector2 pt = new Vector2(tx, ty);
		if (topLeft.contains(pt)) {
			seleHandle = topLeft;
			topLeft.getTouch().touchDown(tx, ty, pointer);
		} else if (topRight.contains(pt)) {
			seleHandle = topRight;
			topRight.getTouch().touchDown(tx, ty, pointer);
		} else if (bottomLeft.contains(pt)) {
			seleHandle = bottomLeft;
			bottomLeft.getTouch().touchDown(tx, ty, pointer);
		} else if (bottomRight.contains(pt)) {
			seleHandle = bottomRight;
			bottomRight.getTouch().touchDown(tx, ty, pointer);
		} else if (isContainsInCropRect(tx, ty)) {
			moveCropRect = true;
			Vector2 sxy = scene.mapPointsFromViewToScene(tx, ty);
			touchDownPoint.set(sxy.x, sxy.y);
		}
	}

	@Override
	public void touchDragged(float tx, float ty, int pointer) {
		if (seleHandle != null) {
			seleHandle.getTouch().touchDragged(tx, ty, pointer);
		} else if (moveCropRect) {
			Vector2 sxy = scene.mapPointsFromViewToScene(tx, ty);
			float tx2 = sxy.x;
			float ty2 = sxy.y;
			
			float dx = tx2-touchDownPoint.x;
			float dy = ty2-touchDownPoint.y;
			
			float left = cropRect.left+dx;
			float right = cropRect.right+dx;
			float top = cropRect.top+dy;
			float bottom = cropRect.bottom+dy;
			
			float bgWidth = scene.getBackground().getWidth();
			float bgHeight = scene.getBackground().getHeight();
			
			// Pushes the moved rectangle back inside the background while keeping its size. For
			// example, on an 800-wide background, left=10 and right=210 dragged by -30 gives left
			// -20, so both edges shift by 20, to 0 and 200.
			float jx = 0;
			float jy = 0;
			if (left<0){
				 jx += -left;
			}
			if (right>bgWidth) {
				jx += bgWidth-right;
			}
			if (top<0) {
				jy += -top;
			}
			if (bottom>bgHeight) {
				jy += bgHeight-bottom;
			}
			left += jx;
			right += jx;
			top += jy;
			bottom += jy;
			cropRect.set(left, top, right, bottom);
			// Stores the finger position rather than the clamped one, so motion that went past the
			// background edge does not build up.
			touchDownPoint.set(tx2, ty2);
		}
	}

	@Override
	public void touchUp(float tx, float ty, int pointer) {
		if (seleHandle != null) {
			seleHandle.getTouch().touchUp(tx, ty, pointer);
			seleHandle = null;
		}
		if (moveCropRect) {
			moveCropRect = false;
		}
	}
	
	private void updateCropbox() {
		RectF rect = new RectF();
		// Handle positions are the crop rectangle in view coordinates, mapped through the current
		// camera.
		scene.getCamera().mapRect(rect, cropRect);
		topLeft.setPosition(rect.left, rect.top, 0);
		topRight.setPosition(rect.right, rect.top, 0);
		bottomLeft.setPosition(rect.left, rect.bottom, 0);
		bottomRight.setPosition(rect.right, rect.bottom, 0);
	}

	public void render(Canvas canvas) {
		if (topLeft == null || 
				topRight == null ||
				bottomLeft == null||
				bottomRight == null) {
			return;
		}
		updateCropbox();
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		RectF rect = new RectF();
		scene.getCamera().mapRect(rect, cropRect);
		canvas.drawRect(rect, paint);
		topLeft.render(canvas);
		topRight.render(canvas);
		bottomLeft.render(canvas);
		bottomRight.render(canvas);
	}
	
	public float getRatio() {
		// RATIO_ANY and any unknown value fall back to 1.
		float ratio = 1;
		switch (cropRatio) {
		case RATIO_1_1:
			ratio = 1;
			break;
		case RATIO_2_3:
			ratio = 2.0f/3;
			break;
		case RATIO_3_2:
			ratio = 3.0f/2;
			break;
		case RATIO_3_4:
			ratio = 3.0f/4;
			break;
		case RATIO_4_3:
			ratio = 4.0f/3;
			break;
		case RATIO_9_16:
			ratio = 9.0f/16;
			break;
		case RATIO_16_9:
			ratio = 16.0f/9;
			break;
		}
		return ratio;
	}

	@Override
	public void onPositionChanged(float dx, float dy, CropHandle which) {
		Vector2 dxy = new Vector2(dx, dy);
		if (cropRatio == RATIO_ANY) {
			if (which == topLeft) {
				cropRect.left += dxy.x;
				cropRect.top += dxy.y;
			} else if (which == topRight) {
				cropRect.right += dxy.x;
				cropRect.top += dxy.y;
			} else if (which == bottomLeft) {
				cropRect.left += dxy.x;
				cropRect.bottom += dxy.y;
			} else if (which == bottomRight) {
				cropRect.right += dxy.x;
				cropRect.bottom += dxy.y;
			}
		} else{
			// With a fixed ratio, vertical finger motion is ignored and the y step becomes
			// dx/ratio. The subtractions for topRight and bottomLeft make the box grow or shrink
			// together on both axes. For example, at 4:3, dragging bottomRight by dx=12 moves
			// right by 12 and bottom by 9.
			dxy = mapRatioXY(dx, dy);
			if (which == topLeft) {
				cropRect.left += dxy.x;
				cropRect.top += dxy.y;
			} else if (which == topRight) {
				cropRect.right += dxy.x;
				cropRect.top -= dxy.y;
			} else if (which == bottomLeft) {
				cropRect.left += dxy.x;
				cropRect.bottom -= dxy.y;
			} else if (which == bottomRight) {
				cropRect.right += dxy.x;
				cropRect.bottom += dxy.y;
			}
		}
		
		Log.v("Cropbox", "ratio = "+cropRect.width()/cropRect.height());
		adjustCropRect();
	}
	
	private Vector2 mapRatioXY(float x, float y) {
		Vector2 ret = new Vector2();
		float ratio = getRatio();
		ret.set(x, (1.0f/ratio)*x);
		return ret;
	}
	
	private void adjustCropRect() {
		if (cropRatio == RATIO_ANY) {
			if (cropRect.left < 0) {
				cropRect.left = 0;
			}
			if (cropRect.right > scene.getBackground().getWidth()) {
				cropRect.right = scene.getBackground().getWidth();
			}
			if (cropRect.top < 0) {
				cropRect.top = 0;
			}
			if (cropRect.bottom > scene.getBackground().getHeight()) {
				cropRect.bottom = scene.getBackground().getHeight();
			}
		} else{
			float ratio = getRatio();
			if (cropRect.left < 0) {
				// When an edge passes the background, the overshoot is taken back and the
				// neighbouring edge is moved by the matching amount to keep the ratio. For
				// example, at 4:3 with left=-8, left becomes 0 and top moves down 6. Overshoot at
				// the top instead moves left by overshoot×ratio.
				float mo = -cropRect.left;
				cropRect.left = 0;
				cropRect.top += (1.0f)*mo/ratio;
			}
			if (cropRect.right > scene.getBackground().getWidth()) {
				float mo = cropRect.right-scene.getBackground().getWidth();
				cropRect.right = scene.getBackground().getWidth();
				cropRect.bottom -= (1.0f)*mo/ratio;
			}
			if (cropRect.top < 0) {
				float mo = -cropRect.top;
				cropRect.top = 0;
				cropRect.left += mo*ratio;
			}
			if (cropRect.bottom > scene.getBackground().getHeight()) {
				float mo = cropRect.bottom - scene.getBackground().getHeight();
				cropRect.bottom = scene.getBackground().getHeight();
				cropRect.right -= mo*ratio;
			}
		}
		
	}
	
	public boolean isContainsInCropRect(float tx, float ty) {
		System.out.println("isContainsInCropRect  txx== "+tx);
		System.out.println("isContainsInCropRect  tyy== "+ty);
		// The test is made in bitmap coordinates, because cropRect is stored in that space.
		Vector2 sxy = scene.mapPointsFromViewToScene(tx, ty);
		System.out.println("isContainsInCropRect   x== "+sxy.x);
		System.out.println("isContainsInCropRect   y== "+sxy.y);
		return cropRect.contains(sxy.x, sxy.y);
	}

}
