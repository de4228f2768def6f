package com.nd.android.mtbb.graphics.scene;

import android.graphics.Matrix;
import android.util.Log;
import android.view.MotionEvent;

import com.callatro.sgs.input.Touchable;

//多点触屏处理类
public class MultiTouchProc {

	private static int MAX_POINTER_COUNT = 2;

	public static boolean process(MotionEvent event, Matrix camera,
			Touchable touch) {
		Log.v("Draw2D", "Action = " + event.getAction() + " Pointer count = "
				+ event.getPointerCount());
		int pc = event.getPointerCount();
		// Only the first two pointers are passed on; any extra fingers are ignored.
		if (pc > MAX_POINTER_COUNT)
			pc = MAX_POINTER_COUNT;
		for (int i = 0; i < pc; i++) {
			MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
			event.getPointerCoords(i, coords);
			float otx = coords.x;
			float oty = coords.y;
			float tx = otx;
			float ty = oty;
			int pointer = event.getPointerId(i);
			// getAction() is not masked, so the pointer index is still encoded in the value: the
			// POINTER_ constants are the first finger's, the POINTER_2_ ones the second's. The last
			// finger to lift may be either.
			switch (event.getAction()) {
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_DOWN:
				if (pointer == 0)
					touch.touchDown(tx, ty, pointer);
				break;
			case MotionEvent.ACTION_UP:
				touch.touchUp(tx, ty, pointer);
				break;
			case MotionEvent.ACTION_MOVE:
				touch.touchDragged(tx, ty, pointer);
				break;
			case MotionEvent.ACTION_POINTER_UP:
				if (pointer == 0)
					touch.touchUp(tx, ty, pointer);
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				if (pointer == 1)
					touch.touchUp(tx, ty, pointer);
				break;
			case MotionEvent.ACTION_POINTER_2_DOWN:
				if (pointer == 1)
					touch.touchDown(tx, ty, pointer);
				break;
			default:
				break;
			}
		}
		return true;
	}

}
