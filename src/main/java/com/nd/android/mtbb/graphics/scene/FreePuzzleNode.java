/*
 * Shows a single bitmap as a scene node placed by its own matrix, and turns touches into moving,
 * pinch scaling and twist rotation. The inner touch class tracks at most two pointer ids in two
 * slots. Each down stores where the fingers are and the node's current scale and angle. Each drag
 * then translates the node for a lone finger, or derives new scale and rotation from both fingers
 * relative to those stored values. Each up releases the finger's slot.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;

import com.callatro.sgs.graphics.math.Line2D;
import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.math.Vector3;
import com.callatro.sgs.graphics.scene.skia.SkiaRenderable;
import com.callatro.sgs.graphics.scene.skia.SkiaSceneNode;
import com.callatro.sgs.input.Touchable;

public class FreePuzzleNode extends SkiaSceneNode implements SkiaRenderable {
	protected Bitmap bitmap;
	
	protected Touchable touch;
	
	/**
	 * When the bitmap is null, width and height are left at their base node values.
	 */
	public FreePuzzleNode(Bitmap bitmap) {
		this.bitmap = bitmap;
		if (bitmap != null) {
			width  = bitmap.getWidth();
			height = bitmap.getHeight();
		}

		touch = new FreePuzzleNodeTouch();
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}

	public Touchable getTouch() {
		return touch;
	}

	@Override
	public void render(Canvas canvas) {
		Matrix mat = this.getMatrix();
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		paint.setStyle(Style.FILL);
		paint.setAntiAlias(true);
		// Nothing is drawn for a null bitmap.
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, mat, new Paint());
		}
	}
	
	/**
	 * Each finger slot holds a pointer id (EMPTY_POINTER when unused), a baseline point for the
	 * angle and the last reported point for deltas.
	 */
	public class FreePuzzleNodeTouch implements Touchable {
		protected static final int EMPTY_POINTER = -1;
		protected int firstDownPointer = EMPTY_POINTER;
		protected Vector2 firstTouchDownPoint = new Vector2();
		protected Vector2 firstTouchDragPoint = new Vector2();
		
		protected int secondDownPointer = EMPTY_POINTER;
		protected Vector2 secondTouchDownPoint = new Vector2();
		protected Vector2 secondTouchDragPoint = new Vector2();
		
		protected float downDistance = 0;
		protected float downScale = 1.0F;
		protected float downAngle = 0;
		
		protected float dDragX = 0;
		protected float dDragY = 0;
		
		@Override
		public void touchDown(float x, float y, int pointer) {
			if (firstDownPointer == EMPTY_POINTER && secondDownPointer == EMPTY_POINTER) {
				firstDownPointer = pointer;
				firstTouchDownPoint.set(x, y);
				firstTouchDragPoint.set(x, y);
				
			} else if (firstDownPointer != EMPTY_POINTER && secondDownPointer == EMPTY_POINTER) {
				secondDownPointer = pointer;
				secondTouchDownPoint.set(x, y);
				secondTouchDragPoint.set(x, y);
				// The first finger's baseline is reset to its current spot, so the pinch starts
				// from both fingers where they are; (0,0) and (0,50) give downDistance 50.
				firstTouchDownPoint.set(firstTouchDragPoint.x, firstTouchDragPoint.y);
				downDistance = secondTouchDownPoint.dst(firstTouchDragPoint);
				
			} else if (firstDownPointer == EMPTY_POINTER && secondDownPointer != EMPTY_POINTER) {
				firstDownPointer = pointer;
				firstTouchDownPoint.set(x, y);
				firstTouchDragPoint.set(x, y);
				secondTouchDownPoint.set(secondTouchDragPoint.x, secondTouchDragPoint.y);
				downDistance = firstTouchDownPoint.dst(secondTouchDragPoint);
			}
			
			downScale = getScale().x;
			downAngle = getRotation().z;
		}

		@Override
		public void touchDragged(float x, float y, int pointer) {
			// With one finger down, the node shifts by the movement since the last event, and the
			// stored point then moves on so no delta is applied twice.
			if (pointer == firstDownPointer && secondDownPointer == EMPTY_POINTER) {
				dDragX = x - firstTouchDragPoint.x;
				dDragY = y - firstTouchDragPoint.y;
				translate(new Vector3(dDragX, dDragY, 0));
				
				firstTouchDragPoint.set(x, y);
				
			} else if (pointer == secondDownPointer && firstDownPointer == EMPTY_POINTER){
				float dx = x - secondTouchDragPoint.x;
				float dy = y - secondTouchDragPoint.y;
				translate(new Vector3(dx, dy, 0));
				
				secondTouchDragPoint.set(x, y);
				
			} else if (firstDownPointer != EMPTY_POINTER && secondDownPointer != EMPTY_POINTER) {
				float dst = secondTouchDragPoint.dst(firstTouchDragPoint);
				// Example: downScale 2, downDistance 100 and a current distance of 50 give 1.0;
				// anything at or below 0.2 leaves the node's scale unchanged.
				float scale = downScale * dst / downDistance;
				if (scale > 0.2F) {
					setScale(new Vector3(scale, scale, 1.0F));
				}
				
				Line2D line1 = new Line2D(secondTouchDragPoint.x, secondTouchDragPoint.y,
						firstTouchDragPoint.x, firstTouchDragPoint.y);
				Line2D line2 = new Line2D(secondTouchDownPoint.x, secondTouchDownPoint.y, 
						firstTouchDownPoint.x, firstTouchDownPoint.y);
				double angle = downAngle + angleBetween2Lines(line1, line2);
				setRotation(0, 0, (float) angle);
				
				if (pointer == firstDownPointer) {
					firstTouchDragPoint.set(x, y);
					
				} else if (pointer == secondDownPointer) {
					secondTouchDragPoint.set(x, y);
				}
			}
		}

		@Override
		public void touchUp(float x, float y, int pointer) {
			// Only the slot of the lifting pointer is cleared, but downDistance is reset whichever
			// finger lifts.
			if (pointer == firstDownPointer) {
				firstDownPointer = EMPTY_POINTER;
				firstTouchDownPoint.set(0, 0);
				firstTouchDragPoint.set(0, 0);

			} else if (pointer == secondDownPointer) {
				secondDownPointer = EMPTY_POINTER;
				secondTouchDownPoint.set(0, 0);
				secondTouchDragPoint.set(0, 0);
			}
			downDistance = 0;
		}
		
		public double angleBetween2Lines(Line2D line1, Line2D line2) {
			double angle1 = Math.atan2(line1.getY1() - line1.getY2(),
					line1.getX1() - line1.getX2());
			double angle2 = Math.atan2(line2.getY1() - line2.getY2(),
					line2.getX1() - line2.getX2());

			// The angle difference in radians is divided by pi/180 to give degrees, e.g. pi/4
			// becomes 45.
			return ((angle1 - angle2) / (Math.PI/180));
		}
	}

	public void setAccessory(Accessory accessory) {
		addChild(accessory);
	}
}
