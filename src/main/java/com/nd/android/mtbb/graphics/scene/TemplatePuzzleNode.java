/*
 * Holds one bitmap inside a rectangular cell described by a PuzzleRule, which the bitmap can be
 * panned and pinch-scaled within through its own PuzzleTouch. render depends on
 * TemplatePuzzleScene.getMode(). In mode 0 it draws the bitmap with the node matrix; in mode 1 it
 * draws it into a white, cell-sized buffer placed at the rule's left and top. setRule centres the
 * node in the cell and calls adjustBitmap, which scales the bitmap up to cover the cell and
 * corrects the position against the cell's edges. isOpt is true between touchDown and touchUp;
 * while it is false, mode 1 drawing repeats that adjustment.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import com.nd.android.mtbb.model.PuzzleRule;
import com.callatro.sgs.graphics.math.Line2D;
import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.math.Vector3;
import com.callatro.sgs.graphics.scene.skia.SkiaRenderable;
import com.callatro.sgs.graphics.scene.skia.SkiaSceneNode;
import com.callatro.sgs.input.Touchable;

public class TemplatePuzzleNode extends SkiaSceneNode implements SkiaRenderable {
	private PuzzleRule rule;
	public TemplatePuzzleNode() {
		touch = new PuzzleTouch();
	}
	@Override
	public boolean contains(Vector2 point) {
		// The rule must be set, and the point is tested against the cell in the rule's outer
		// coordinates, not the node's.
		RectF rect = new RectF(rule.left,rule.top,rule.left+rule.width,rule.top+rule.height);
		return rect.contains(point.x, point.y);
	}

	/**
	 * A null bitmap leaves width and height unset.
	 */
	public TemplatePuzzleNode(Bitmap bmp) {
		this.bitmap = bmp;
		if(bmp!=null){
			this.width = bmp.getWidth();
			this.height = bmp.getHeight();
		}
		touch = new PuzzleTouch();
	}

	protected Bitmap bitmap;

	/**
	 * Has no null check, so bmp must be non-null.
	 */
	public void setBitmap(Bitmap bmp) {
		bitmap = bmp;
		// A turned image has its sides swapped; the node's size follows, as in the constructor.
		this.width = bmp.getWidth();
		this.height = bmp.getHeight();
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	protected Touchable touch;

	public Touchable getTouch() {
		return touch;
	}
	Bitmap backBmp;
	Canvas backCanvas;

	@Override
	public void render(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);

		if (TemplatePuzzleScene.getMode() == 0)// 显示原图
		{
			Matrix mat = getMatrix();

			if (bitmap != null) {
				canvas.drawBitmap(bitmap, mat, new Paint());
			}
		} else if (TemplatePuzzleScene.getMode() == 1)// 显示镂空
		{
			if (bitmap != null) {
				if (rule != null) {
					// A new buffer is allocated each frame. RGB_565 has no alpha, so any part of
					// the cell the bitmap leaves uncovered shows the white fill.
					backBmp = Bitmap.createBitmap((int) rule.width,
							(int) rule.height, Bitmap.Config.RGB_565);
					backCanvas = new Canvas(backBmp);
					backCanvas.drawColor(Color.WHITE);
					this.drawSourceBitmap(backCanvas);
					canvas.drawBitmap(backBmp, rule.left, rule.top, paint);
				}
			}

		}

	}

	// 重绘一下影像以用于显示镂空用
	private void drawSourceBitmap(Canvas canvas) {
		if (!isOpt) {
			adjustBitmap();
		}
		canvas.drawBitmap(bitmap, this.getMatrix(), new Paint());
	}

	public PuzzleRule getRule() {
		return rule;
	}

	public void setRule(PuzzleRule rule) {
		this.rule = rule;
		this.setPosition(rule.width / 2f, rule.height / 2f, 0);

		adjustBitmap();
	}

	/**
	 * bw and bh are read once before scaling, and the three size cases are mutually exclusive, so
	 * at most one scale call runs. A bitmap at least as wide and taller than the cell, or one with
	 * the same aspect ratio, is not scaled. Example: a 200x100 cell and a 100x80 bitmap give r1 2
	 * and r2 1.25, so the width branch passes 200/100 - 1 = 1.
	 */
	public void adjustBitmap() {
		float rw = rule.width;
		float rh = rule.height;
		RectF rect = this.getRect();
		float bw = rect.width();
		float bh = rect.height();
		if (bw < rw && bh > rh) {
			// width<rule.width && height>rule.height
			float scale = (rw / bw)-1f;
			scale(scale, scale,1f);
		}
		
		if (bw >= rw && bh <= rh) {
			// width>=rule.width && height<=rule.height
			float ratio = (rh / bh)-1f;
			scale(ratio, ratio,1f);
		}
		
		if (bw < rw && bh <= rh) {
			// width<rule.width && height<=rule.height
			float r1 = rw / rh;
			float r2 = bw / bh;
			if (r2 < r1) {
				float scale=(rw/bw)-1f;
				scale(scale, scale,1f);
			}

			if (r2 > r1) {
				float scale = (rh / bh)-1f;
				scale(scale, scale,1f);
			}
		}
		// The rectangle is read again after scaling and compared with 0 to rule.width and 0 to
		// rule.height, the cell's own coordinates.
		rect = this.getRect();
		Vector3 pos = this.getPosition();
		if(rect.left>=0){
			pos.x -=rect.left;
		}
		if(rect.top>=0){
			pos.y -=rect.top;
		}
		if(rect.right<=rule.width){
			pos.x+=rule.width-rect.right;
		}
		if(rect.bottom<=rule.height){
			pos.y+= rule.height-rect.bottom;
		}
	}

	public class PuzzleTouch implements Touchable {
		protected static final int EMPTY_POINTER = -1;
		protected int firstDownPointer = EMPTY_POINTER;
		protected Vector2 firstTouchDownPoint = new Vector2();
		protected Vector2 firstTouchDragPoint = new Vector2();
		protected int secondDownPointer = EMPTY_POINTER;
		protected Vector2 secondTouchDownPoint = new Vector2();
		protected Vector2 secondTouchDragPoint = new Vector2();

		protected float downDistance = 0f;
		protected float downScale = 1f;
		protected float downAngle = 0f;
		protected float dDragX = 0f;
		protected float dDragY = 0f;

		@Override
		public void touchDown(float tx, float ty, int pointer) {
			isOpt = true;
			// The first free slot takes the finger. downDistance is measured from the other
			// finger's latest drag point, giving a baseline for the pinch ratio.
			if (firstDownPointer == EMPTY_POINTER
					&& secondDownPointer == EMPTY_POINTER) {
				firstDownPointer = pointer;
				firstTouchDownPoint.set(tx, ty);
				firstTouchDragPoint.set(tx, ty);
			} else if (firstDownPointer != EMPTY_POINTER
					&& secondDownPointer == EMPTY_POINTER) {
				secondDownPointer = pointer;
				secondTouchDownPoint.set(tx, ty);
				secondTouchDragPoint.set(tx, ty);
				downDistance = secondTouchDownPoint
						.dst(firstTouchDragPoint);
			} else if (firstDownPointer == EMPTY_POINTER
					&& secondDownPointer != EMPTY_POINTER) {
				firstDownPointer = pointer;
				firstTouchDownPoint.set(tx, ty);
				firstTouchDragPoint.set(tx, ty);
				downDistance = firstTouchDownPoint.dst(
						secondTouchDragPoint);
			}

			// Snapshots the scale when a finger goes down, so a pinch scales relative to that
			// value.
			downScale = getScale().x;
			downAngle = getRotation().z;
		}

		@Override
		public void touchDragged(float tx, float ty, int pointer) {
			// A single finger in either slot pans by the delta since its previous event.
			if (pointer == firstDownPointer && secondDownPointer == EMPTY_POINTER) {
				dDragX = tx - firstTouchDragPoint.x;
				dDragY = ty - firstTouchDragPoint.y;
				translate(new Vector3(dDragX, dDragY, 0f));
				firstTouchDragPoint.set(tx, ty);
			} else if (pointer == secondDownPointer && firstDownPointer == EMPTY_POINTER) {
				float dx = tx - secondTouchDragPoint.x;
				float dy = ty - secondTouchDragPoint.y;
				translate(new Vector3(dx, dy, 0f));
				secondTouchDragPoint.set(tx, ty);
			} else if (firstDownPointer != EMPTY_POINTER
					&& secondDownPointer != EMPTY_POINTER) {
				// rotate,scale
				float dst = secondTouchDragPoint
						.dst(firstTouchDragPoint);
				// Example: downDistance 100, downScale 1 and a current distance of 150 give 1.5.
				// Values of 0.2 or less are ignored. The distance uses the stored points before
				// the moving finger's point is updated, so it lags by one event.
				float scale = downScale * dst / downDistance;
				if(scale>0.2f){
				setScale(new Vector3(scale, scale, 1f));
				}
				
				if (pointer == firstDownPointer) {
					firstTouchDragPoint.set(tx, ty);
				} else if (pointer == secondDownPointer) {
					secondTouchDragPoint.set(tx, ty);
				}
			}
		}

		@Override
		public void touchUp(float tx, float ty, int pointer) {
			// Cleared on any lift, even if another finger stays down. That finger then pans alone
			// through its slot's branch.
			isOpt = false;
			if (pointer == firstDownPointer) {
				firstDownPointer = EMPTY_POINTER;
				 firstTouchDownPoint.set(0, 0);
				 firstTouchDragPoint.set(0, 0);
			} else if (pointer == secondDownPointer) {
				secondDownPointer = EMPTY_POINTER;
				 secondTouchDownPoint.set(0, 0);
				 secondTouchDragPoint.set(0, 0);
			}
			downDistance = 0f;
		}

		public double angleBetween2Lines(Line2D line1, Line2D line2) {
			double angle1 = Math.atan2(line1.getY1() - line1.getY2(),
					line1.getX1() - line1.getX2());
			double angle2 = Math.atan2(line2.getY1() - line2.getY2(),
					line2.getX1() - line2.getX2());
			// Returns the difference between the two line directions in degrees, in the range -360
			// to 360.
			return (angle1 - angle2) / (Math.PI / 180.0);
		}

	}
	
	private boolean isOpt = false;
}
