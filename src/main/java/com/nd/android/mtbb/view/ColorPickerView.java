/*
 * Custom view that draws a color ring around a filled center disc; touching the ring picks a
 * color. setUp builds a sweep-gradient paint for the ring and a solid paint for the disc.
 * onTouchEvent turns the touch angle into a 0..1 fraction, interpColor blends the two neighbouring
 * gradient stops, and the disc paint holds the current pick. Releasing inside the disc reports
 * that color to the listener.
 */
package com.nd.android.mtbb.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ColorPickerView extends View {
	private Paint mPaint;
	private Paint mCenterPaint;
	private int defaultColor = Color.RED;
	private int[] mColors = new int[]{};
	private OnColorChangedListener mListener;
	/**
	 * The view is measured at 360 by 360 pixels with its center at (180, 180); onDraw and
	 * onTouchEvent both rely on these constants.
	 */
	private final static int CENTER_X = 180;
	private final static int CENTER_Y = 180;
	private final static int CENTER_RADIUS = 70;
	private final static float PI = 3.1415926f;

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	public void setColorChangedListener(OnColorChangedListener l) {
		mListener = l;
	}

	public void setDefaultColor(int color) {
		this.defaultColor = color;
		mCenterPaint.setColor(defaultColor);
	}

	public int getSelectColor() {
		return mCenterPaint.getColor();
	}

	public ColorPickerView(Context context) {
		super(context);
		setUp();
	}

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setUp();
	}

	public ColorPickerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setUp();
	}

	public void setUp() {
		// The first and last stops are equal, so the ring has no seam at angle zero; nine stops
		// give interpColor eight equal segments.
		mColors = new int[] { 0xFFFF0000, 0xFFFF00FF, 0xFF0000FF, 0xFF00FFFF,
				0xFF00FF00, 0xFFFFFF00, 0xFFFFFFFF, 0xFF000000, 0xFFFF0000 };

		Shader s = new SweepGradient(0, 0, mColors, null);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setShader(s);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeWidth(100);

		mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mCenterPaint.setColor(defaultColor);
		mCenterPaint.setStrokeWidth(50);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		// With a stroke of 100, the ring's center line sits at radius 130, so the ring spans radii
		// 80 to 180 and reaches the view's edges.
		float r = CENTER_X - mPaint.getStrokeWidth() * 0.5f;
		canvas.translate(CENTER_X, CENTER_X);
		canvas.drawCircle(0, 0, r, mPaint);
		canvas.drawCircle(0, 0, CENTER_RADIUS, mCenterPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(CENTER_X * 2, CENTER_Y * 2);
	}

	// 取两之间点
	// start 和 end 点距离
	private int ave(int start, int end, float p) {
		return Math.round((end - start) * p) + start;
	}

	// 从颜色数组取颜色，根据比例
	private int interpColor(int[] colors, float unit) {
		if (unit <= 0) {
			System.out.println("unit  <= 0");
			return colors[0];
		}
		if (unit >= 1) {
			System.out.println("unit  >= 1");
			return colors[colors.length - 1];
		}

		// For example, unit 0.3 gives p = 2.4, so i is 2 and the fraction 0.4 blends stop 2
		// (0xFF0000FF) toward stop 3 (0xFF00FFFF). Green becomes round(255 * 0.4) = 102, giving
		// argb(255, 0, 102, 255).
		float p = unit * (colors.length - 1);
		int i = (int) p;
		p -= i;

		int c0 = colors[i];
		int c1 = colors[i + 1];
		int a = ave(Color.alpha(c0), Color.alpha(c1), p);
		int r = ave(Color.red(c0), Color.red(c1), p);
		int g = ave(Color.green(c0), Color.green(c1), p);
		int b = ave(Color.blue(c0), Color.blue(c1), p);

		return Color.argb(a, r, g, b);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX() - CENTER_X;
		float y = event.getY() - CENTER_Y;
		boolean inCenter = Math.sqrt(x * x + y * y) <= CENTER_RADIUS;

		switch (event.getAction()) {
		// A down inside the disc only redraws; a down on the ring falls through to the move case
		// and picks a color at once.
		case MotionEvent.ACTION_DOWN: {
			if (inCenter) {
				invalidate();
				break;
			}
			// 不在中心时按移动处理
		}
		case MotionEvent.ACTION_MOVE: {
			System.out.println("Move");
			// 取到当前点 x,y 和中心点的角度
			float angle = (float) Math.atan2(y, x);
			// 每触摸一个点都会返回一个角度
			float unit = angle / (2 * PI);
			// 负 ，顺时针时候 角度增大 float 从 负值 变为 正值
			if (unit < 0) {
				// atan2 returns -π..π, so unit starts in -0.5..0.5; adding 1 to negative values
				// maps it onto 0..1 around the full circle.
				unit += 1;
			}

			int color = interpColor(mColors, unit);
			mCenterPaint.setColor(color);
			invalidate();
			break;
		}

		case MotionEvent.ACTION_UP:
			System.out.println("up");
			if (inCenter) {
				System.out.println("change");
				if (mListener != null) {
					mListener.colorChanged(mCenterPaint.getColor());
				}
			}

			invalidate();
			break;

		default:
			break;
		}
		// Returning true keeps move and up events coming to this view after a down.
		return true;
	};
}
