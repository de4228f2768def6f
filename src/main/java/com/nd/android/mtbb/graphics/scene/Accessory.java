/*
 * Scene node that, while visible and bound to an AndroidBitmap, outlines the bound node's four
 * boundary corners and then draws its own bitmap with its own matrix. Each corner is mapped from
 * scene to view coordinates through the shared SkiaSceneManager before drawing. Touches on this
 * node go to an AccessoryTouch, which rescales and rotates the bound node around its position.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.scene.skia.SkiaRenderable;
import com.callatro.sgs.graphics.scene.skia.SkiaSceneManager;
import com.callatro.sgs.graphics.scene.skia.SkiaSceneNode;
import com.callatro.sgs.input.Touchable;

/**
 * 画布中的附属视图, 显示时绘制所绑定图片的边框.
 * 
 */
public class Accessory extends SkiaSceneNode implements SkiaRenderable {

    private SkiaSceneManager scene;
    private Bitmap bitmap;
    private AccessoryTouch touch;
    /**
     * This is the node that gets outlined and transformed. bind must be called before touches
     * reach AccessoryTouch, which reads it without a null check.
     */
    private AndroidBitmap binded;

    /**
     * Width and height are taken from the bitmap, so bmp must not be null.
     */
    public Accessory(Bitmap bmp, SkiaSceneManager scene) {
        this.bitmap = bmp;
        setScene(scene);
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.touch = new AccessoryTouch(this);
        this.visible = true;
    }

    @Override
    public void render(Canvas canvas) {
        if (visible && binded != null) {
            Paint paint = new Paint();
            // The outline is a semi-transparent blue (alpha 204 of 255), anti-aliased 2-pixel
            // stroke.
            paint.setColor(Color.argb(204, 0, 191, 255));
            paint.setAntiAlias(true);
            paint.setStrokeWidth(2);
            paint.setStyle(Paint.Style.STROKE);
            
            Path p = new Path();
            
            // Corners p1 to p4 are joined in order and the path is closed, so they must run around
            // the quad rather than across it.
            Vector2 lt = binded.getBoundary().p1;
            lt = scene.mapPointsFromSceneToView(lt.x, lt.y);
            p.moveTo(lt.x, lt.y);
            
            lt = binded.getBoundary().p2;
            lt = scene.mapPointsFromSceneToView(lt.x, lt.y);
            p.lineTo(lt.x, lt.y);
            
            lt = binded.getBoundary().p3;
            lt = scene.mapPointsFromSceneToView(lt.x, lt.y);
            p.lineTo(lt.x, lt.y);
            
            lt = binded.getBoundary().p4;
            lt = scene.mapPointsFromSceneToView(lt.x, lt.y);
            p.lineTo(lt.x, lt.y);            
            p.close();
            
            canvas.drawPath(p, paint);
            
            // The handle bitmap is drawn after the outline, with this node's matrix rather than
            // the bound node's.
            Matrix mat = getMatrix();
            canvas.drawBitmap(bitmap, mat, new Paint());
        }
    }

    public Touchable getTouch() {
        return touch;
    }

    @Override
    public float getWidth() {
        // Read from the bitmap on each call rather than from the width field set in the
        // constructor.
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
