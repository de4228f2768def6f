/*
 * Single-pointer handler that scales and rotates the node bound to an Accessory around that node's
 * position. touchDown records the touch point, the bound node's position mapped to view
 * coordinates, and its scale and z rotation. touchDragged derives a new scale from a distance
 * ratio and a new rotation from an angle change, both relative to that recorded state. touchUp
 * only clears the selected flag, and the pointer id is never checked.
 */
package com.nd.android.mtbb.graphics.scene;

import com.callatro.sgs.graphics.math.Line2D;
import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.math.Vector3;
import com.callatro.sgs.input.Touchable;

public class AccessoryTouch implements Touchable {

    private Vector2 bitmapPosInView = new Vector2();
    private Vector2 touchDownPoint = new Vector2();
    private Vector2 touchDragPoint = new Vector2();
    private float downDistance = 0;
    private float downScale = 1f;
    private float downAngle = 0f;
    private boolean selected = false;
    private Accessory acc;

    public AccessoryTouch(Accessory acc) {
        this.acc = acc;
    }

    @Override
    public void touchDown(float tx, float ty, int pointer) {
        touchDownPoint.set(tx, ty);
        touchDragPoint.set(tx, ty);

        // 所绑定图片在视图中的位置
        float bmpX = acc.getBinded().getPosition().x;
        float bmpY = acc.getBinded().getPosition().y;
        Vector2 bmpPos = acc.getScene().mapPointsFromSceneToView(bmpX, bmpY);
        bitmapPosInView.set(bmpPos);

        // 按下时的距离,角度, 缩放值
        downDistance = touchDownPoint.dst(bitmapPosInView);
        downScale = acc.getBinded().getScale().x;
        downAngle = acc.getBinded().getRotation().z;
        acc.setVisible(true);
        selected = true;
    }

    @Override
    public void touchDragged(float tx, float ty, int pointer) {
        if (selected) {
            // scaling和rotating
            float dst = touchDragPoint.dst(bitmapPosInView);
            // Example: a touch 100 px from the centre at scale 1, now 150 px away, gives scale
            // 1.5. A result at or below 0.2 is not applied, so the last applied scale is kept.
            float scale = downScale * dst / downDistance;
            if (scale > 0.2f) {
                // scale
                acc.getBinded().setScale(new Vector3(scale, scale, 1f));
            }

            // rotate
            Line2D line1 = new Line2D(touchDragPoint.x, touchDragPoint.y, bitmapPosInView.x, bitmapPosInView.y);
            Line2D line2 = new Line2D(touchDownPoint.x, touchDownPoint.y, bitmapPosInView.x, bitmapPosInView.y);
            double angle = downAngle + angleBetween2Lines(line1, line2);
            acc.getBinded().setRotation(0, 0, (float) angle);

            touchDragPoint.set(tx, ty);
        }
    }

    /**
     * Returns line1's angle minus line2's angle in degrees, each taken by atan2 from the second
     * point toward the first. Example: directions along +x and +y give 0 - 90 = -90. The result is
     * not wrapped, so it lies in (-360, 360).
     */
    public static double angleBetween2Lines(Line2D line1, Line2D line2) {
        double angle1 = Math.atan2(line1.getY1() - line1.getY2(), line1.getX1() - line1.getX2());
        double angle2 = Math.atan2(line2.getY1() - line2.getY2(), line2.getX1() - line2.getX2());
        return (angle1 - angle2) / (1f * Math.PI / 180);
    }

    @Override
    public void touchUp(float tx, float ty, int pointer) {
        // Visibility stays on; only selected is reset, so later drags are ignored until the next
        // down.
        acc.setVisible(true);
        selected = false;
    }

}
