/*
 * Draws a nine-piece frame at the node's position: four corner bitmaps, edge bitmaps tiled between
 * the corners, and an optional centre bitmap stretched over the inside. Pieces come from
 * initBitmap or the setters. The width and height fields give the frame size in pixels. render
 * draws only once the top-left corner is set, and from then on every corner and edge must be
 * non-null. Only the node's position is used; the node's matrix is not applied.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.callatro.sgs.graphics.scene.skia.SkiaRenderable;
import com.callatro.sgs.graphics.scene.skia.SkiaSceneNode;

public class Border extends SkiaSceneNode implements SkiaRenderable {

    public static final int UNIT_SIZE = 25;
    private Bitmap lt;
    private Bitmap rt;
    private Bitmap rb;
    private Bitmap lb;
    private Bitmap upBorder;
    private Bitmap rightBorder;
    private Bitmap bottomBorder;
    private Bitmap leftBorder;
    private Bitmap centerBg;
    /**
     * Frame size in pixels; these fields hide the width and height the node inherits.
     */
    private int width;
    private int height;

    public Border(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /**
     * Argument order is the corners clockwise from top-left, then the edges clockwise from the
     * top, then the centre.
     */
    public void initBitmap(Bitmap lt, Bitmap rt, Bitmap rb, Bitmap lb, Bitmap upBorder, Bitmap rightBorder, Bitmap bottomBorder,
            Bitmap leftBorder, Bitmap centerBg) {
        this.lt = lt;
        this.rt = rt;
        this.rb = rb;
        this.lb = lb;
        this.upBorder = upBorder;
        this.rightBorder = rightBorder;
        this.bottomBorder = bottomBorder;
        this.leftBorder = leftBorder;
        this.centerBg = centerBg;
    }

    public void setLt(Bitmap lt) {
        this.lt = lt;
    }

    public void setRt(Bitmap rt) {
        this.rt = rt;
    }

    public void setRb(Bitmap rb) {
        this.rb = rb;
    }

    public void setLb(Bitmap lb) {
        this.lb = lb;
    }

    public void setUpBorder(Bitmap upBorder) {
        this.upBorder = upBorder;
    }

    public void setRightBorder(Bitmap rightBorder) {
        this.rightBorder = rightBorder;
    }

    public void setBottomBorder(Bitmap bottomBorder) {
        this.bottomBorder = bottomBorder;
    }

    public void setLeftBorder(Bitmap leftBorder) {
        this.leftBorder = leftBorder;
    }

    public void setCenterBg(Bitmap centerBg) {
        this.centerBg = centerBg;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    @Override
    public void render(Canvas canvas) {
        if (lt != null) {
            float x = getPosition().x;
            float y = getPosition().y;
            // Every piece is placed at an offset from the node position (x, y).
            canvas.drawBitmap(lt, x, y, null);

            // rt
            canvas.drawBitmap(rt, width - rt.getWidth() + x, y, null);
            // rb
            canvas.drawBitmap(rb, width - rt.getWidth() + x, height - rb.getHeight() + y, null);
            // lb
            canvas.drawBitmap(lb, x, height - rb.getHeight() + y, null);

            // up
            int upWidth = upBorder.getWidth();
            // Tiles only fill in whole units. Example: width 200, corners 25 wide and a 25-wide
            // tile give (200-25-25)/25 = 6 tiles from x 25 to 175. Any remainder is left as a gap
            // before the right corner, and a span of zero or less draws nothing.
            int upCount = (width - lt.getWidth() - rt.getWidth()) / upWidth;
            int upBegin = lt.getWidth();
            for (int i = 1; i <= upCount; i++) {
                canvas.drawBitmap(upBorder, upBegin + x, y, null);
                upBegin += upWidth;
            }
            // right
            int rightHeight = rightBorder.getHeight();
            // Right-edge tiles run down from rt's bottom and are placed at the x given by rt's
            // width, as rb is. The pieces line up only when the corner sizes match.
            int rightCount = (height - rt.getHeight() - rb.getHeight()) / rightHeight;
            int rightBegin = rt.getHeight();
            for (int i = 1; i <= rightCount; i++) {
                canvas.drawBitmap(rightBorder, width - rt.getWidth() + x, rightBegin + y, null);
                rightBegin += rightHeight;
            }
            // bottom
            int bottomWidth = bottomBorder.getWidth();
            // Bottom tiles start after lb and sit at the y given by rb's height.
            int bottomCount = (width - lb.getWidth() - rb.getWidth()) / bottomWidth;
            int bottomBegin = lb.getWidth();
            for (int i = 1; i <= bottomCount; i++) {
                canvas.drawBitmap(bottomBorder, bottomBegin + x, height - rb.getHeight() + y, null);
                bottomBegin += bottomWidth;
            }
            // left
            int leftHeight = leftBorder.getHeight();
            // Left tiles run down from lt's bottom to lb's top.
            int leftCount = (height - lt.getHeight() - lb.getHeight()) / leftHeight;
            int leftBegin = lt.getHeight();
            for (int i = 1; i <= leftCount; i++) {
                canvas.drawBitmap(leftBorder, x, leftBegin + y, null);
                leftBegin += leftHeight;
            }

            // center bg
            if (centerBg != null) {
                // The centre rectangle spans from lt's inner corner to the inner corner given by
                // rt's width and rb's height. A null source rectangle scales the whole centerBg
                // into it.
                Rect rec = new Rect(lt.getWidth() + (int) x, lt.getHeight() + (int) y, width - rt.getWidth() + (int) x, height - rb.getHeight()
                        + (int) y);
                canvas.drawBitmap(centerBg, null, rec, null);
            }
        }
    }
}
