/*
 * Lets a scene node draw itself onto an Android Canvas.
 */
package com.callatro.sgs.graphics.scene.skia;

import android.graphics.Canvas;

public interface SkiaRenderable {
	public void render(Canvas canvas);
}
