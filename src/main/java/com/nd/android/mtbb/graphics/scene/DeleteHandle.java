/*
 * Scene node that draws a delete-icon bitmap with its own node matrix and owns a DeleteHandleTouch
 * for hit handling. It is bound to one AndroidBitmap, and render draws nothing until a bitmap has
 * been bound, and only while visible is true.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.callatro.sgs.graphics.scene.skia.SkiaRenderable;
import com.callatro.sgs.graphics.scene.skia.SkiaSceneManager;
import com.callatro.sgs.graphics.scene.skia.SkiaSceneNode;
import com.callatro.sgs.input.Touchable;

public class DeleteHandle extends SkiaSceneNode implements SkiaRenderable {
	private SkiaSceneManager scene;
	private Bitmap bitmap;
	private AndroidBitmap binded;
	private DeleteHandleTouch touch;

	/**
	 * Width and height come from the icon bitmap and the handle starts visible; a null bmp throws
	 * at the first size read.
	 */
	public DeleteHandle(Bitmap bmp, SkiaSceneManager scene) {
		bitmap = bmp;
		setScene(scene);
		width = bitmap.getWidth();
		height = bitmap.getHeight();
		touch = new DeleteHandleTouch(this);
		visible = true;
	}

	@Override
	public void render(Canvas canvas) {
		if (visible && binded != null) {
			Matrix mat = this.getMatrix();
			canvas.drawBitmap(bitmap, mat, new Paint());
		}
	}

	public Touchable getTouch() {
		return touch;
	}

	@Override
	public float getWidth() {
		return bitmap.getWidth();
	}

	@Override
	public float getHeight() {
		return bitmap.getHeight();
	}

	public void bind(AndroidBitmap bn) {
		this.binded = bn;
	}

	public AndroidBitmap getBinded() {
		return binded;
	}

	public SkiaSceneManager getScene() {
		return scene;
	}

	public void setScene(SkiaSceneManager scene) {
		this.scene = scene;
	}

}
