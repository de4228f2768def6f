/*
 * Scene node that draws a bitmap through its own transform matrix and hands touches to an
 * AndroidBitmapTouch, which moves, scales and rotates it. An Accessory attached with setAccessory
 * becomes a child node.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.callatro.sgs.graphics.scene.skia.SkiaRenderable;
import com.callatro.sgs.graphics.scene.skia.SkiaSceneNode;
import com.callatro.sgs.input.Touchable;

public class AndroidBitmap extends SkiaSceneNode implements SkiaRenderable {

    protected Bitmap bitmap;
    protected Touchable touch;

    public AndroidBitmap(Bitmap bmp) {
        this.bitmap = bmp;
        // A null bitmap gets a 100 by 100 size, and render then draws nothing.
        if (bmp != null) {
            this.width = bmp.getWidth();
            this.height = bmp.getHeight();
        } else {
            this.height = 100;
            this.width = 100;
        }
        touch = new AndroidBitmapTouch(this);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Replacing the bitmap does not update width and height, which keep their constructor values.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Touchable getTouch() {
        return touch;
    }

    @Override
    public void render(Canvas canvas) {
        Matrix mat = getMatrix();

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        // The bitmap is drawn through the node's matrix with a null paint, so it gets default
        // drawing settings.
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, mat, null);
        }
    }

    public void setAccessory(Accessory acc) {
        addChild(acc);
    }

}
