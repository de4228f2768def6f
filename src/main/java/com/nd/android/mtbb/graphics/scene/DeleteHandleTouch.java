package com.nd.android.mtbb.graphics.scene;

import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.input.Touchable;

/**
 * Touch handler for a DeleteHandle; removes the bound bitmap from its parent when the test point
 * falls inside the handle.
 */
public class DeleteHandleTouch implements Touchable {
	private DeleteHandle handle;

	public DeleteHandleTouch(DeleteHandle handle) {
		this.handle = handle;
	}

	@Override
	public void touchDown(float tx, float ty, int pointer) {
		// Requires a bound bitmap; with none bound, getBinded returns null and the removal
		// throws.
		AndroidBitmap ab = handle.getBinded();
		// The touch point is in view coordinates, as the handle is placed.
		if (handle.contains(new Vector2(tx, ty))) {
			ab.getParent().removeChild(ab);
		}
	}

	@Override
	public void touchDragged(float tx, float ty, int pointer) {
	}

	@Override
	public void touchUp(float tx, float ty, int pointer) {
	}

}
