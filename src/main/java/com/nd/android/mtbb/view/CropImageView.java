/*
 * ImageView that paints a red rectangle over its image to mark the crop region, given in view
 * coordinates. A touch listener installed in the constructor only triggers a redraw.
 */
package com.nd.android.mtbb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

public class CropImageView extends ImageView {

	RectF crop = new RectF(0, 0, 100, 100);
	
	class CropTouchListener implements OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			float old_x = event.getX();
			float old_y = event.getY();
			
			invalidate();
			
			// Returning false leaves the event unconsumed, so the ImageView's own touch handling
			// still runs.
			return false;
		}
		
	}
	
	CropTouchListener cropTouchListener = new CropTouchListener();
	
	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnTouchListener(cropTouchListener);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The image is drawn first so the rectangle lies on top of it.
		super.onDraw(canvas);
		
		drawCropRegion(canvas);
	}
	
	private void drawCropRegion(Canvas canvas) {
		Matrix mat = getImageMatrix();
		RectF r = new RectF(0, 0, 100, 100);
		mat.mapRect(r);
		
		Paint paint = new Paint();
		paint.setColor(Color.RED);
		
		canvas.drawRect(crop, paint);
	}
}
