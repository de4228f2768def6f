/*
 * Tracks up to two pointers on an AndroidBitmap: one pointer drags the node, and two pointers
 * pinch to scale and twist to rotate it. Each slot holds a pointer id, the point where the current
 * gesture began and the last seen point, and EMPTY_POINTER marks a free slot. touchDown fills a
 * free slot and snapshots the node's scale and z rotation. touchDragged applies translation, or
 * scale and rotation relative to that snapshot. touchUp frees the lifted pointer's slot.
 */
package com.nd.android.mtbb.graphics.scene;

import com.callatro.sgs.graphics.math.Line2D;
import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.math.Vector3;
import com.callatro.sgs.input.Touchable;

public class AndroidBitmapTouch implements Touchable {

    protected static final int EMPTY_POINTER = -1;
    protected int firstDownPointer = EMPTY_POINTER;
    protected Vector2 firstTouchDownPoint = new Vector2();
    protected Vector2 firstTouchDragPoint = new Vector2();
    protected int secondDownPointer = EMPTY_POINTER;
    protected Vector2 secondTouchDownPoint = new Vector2();
    protected Vector2 secondTouchDragPoint = new Vector2();
    protected float downDistance = 0;
    protected float downScale = 1f;
    protected float downAngle = 0f;
    protected float dDragX = 0f;
    protected float dDragY = 0f;
    AndroidBitmap node;

    public AndroidBitmapTouch(AndroidBitmap node) {
        this.node = node;
    }

    @Override
    public void touchDown(float tx, float ty, int pointer) {
        // First finger down with both slots free: start and last point are both the touch point.
        if (firstDownPointer == EMPTY_POINTER && secondDownPointer == EMPTY_POINTER) {
            firstDownPointer = pointer;
            firstTouchDownPoint.set(tx, ty);
            firstTouchDragPoint.set(tx, ty);
        } else if (firstDownPointer != EMPTY_POINTER && secondDownPointer == EMPTY_POINTER) {
            secondDownPointer = pointer;
            secondTouchDownPoint.set(tx, ty);
            secondTouchDragPoint.set(tx, ty);
            // When a second finger lands, the first finger's current point becomes its new start,
            // so the pinch is measured from this moment. downDistance is the current gap between
            // the two fingers.
            firstTouchDownPoint.set(firstTouchDragPoint.x, firstTouchDragPoint.y);
            downDistance = secondTouchDownPoint.dst(firstTouchDragPoint);
        } else if (firstDownPointer == EMPTY_POINTER && secondDownPointer != EMPTY_POINTER) {
            firstDownPointer = pointer;
            firstTouchDownPoint.set(tx, ty);
            firstTouchDragPoint.set(tx, ty);
            secondTouchDownPoint.set(secondTouchDragPoint.x, secondTouchDragPoint.y);
            downDistance = firstTouchDownPoint.dst(secondTouchDragPoint);
        }
        // The snapshot is taken on every down, even for a pointer that got no slot, so scale and
        // rotation are relative to the node's state at that moment.
        downScale = node.getScale().x;
        downAngle = node.getRotation().z;
    }

    public void touchDragged(float tx, float ty, int pointer) {
        // drag in scene
        if (pointer == firstDownPointer && secondDownPointer == EMPTY_POINTER) {
            dDragX = tx - firstTouchDragPoint.x;
            dDragY = ty - firstTouchDragPoint.y;
            node.translate(new Vector3(dDragX, dDragY, 0));
            firstTouchDragPoint.set(tx, ty);
        } else if (pointer == secondDownPointer && firstDownPointer == EMPTY_POINTER) {
            float dx = tx - secondTouchDragPoint.x;
            float dy = ty - secondTouchDragPoint.y;
            node.translate(new Vector3(dx, dy, 0));
            secondTouchDragPoint.set(tx, ty);
        } else if (firstDownPointer != EMPTY_POINTER && secondDownPointer != EMPTY_POINTER) {
            // scaling && rotating
            float dst = secondTouchDragPoint.dst(firstTouchDragPoint);
            float scale = downScale * dst / downDistance;
            if (scale > 0.2f) {
                // scale
                node.setScale(new Vector3(scale, scale, 1f));
            }

            // rotate
            Line2D line1 = new Line2D(secondTouchDragPoint.x, secondTouchDragPoint.y, firstTouchDragPoint.x, firstTouchDragPoint.y);
            Line2D line2 = new Line2D(secondTouchDownPoint.x, secondTouchDownPoint.y, firstTouchDownPoint.x, firstTouchDownPoint.y);
            double angle = downAngle + angleBetween2Lines(line1, line2);
            node.setRotation(0, 0, (float) angle);
            
            // Only the moving pointer's point is stored, and only after the transform, so this
            // event's position counts on the next call.
            if (pointer == firstDownPointer) {
                firstTouchDragPoint.set(tx, ty);
            } else if (pointer == secondDownPointer) {
                secondTouchDragPoint.set(tx, ty);
            }
        }

    }

    public void touchUp(float tx, float ty, int pointer) {
        // Lifting frees only that slot. The other finger keeps its slot and continues as a
        // one-finger drag from its last point.
        if (pointer == firstDownPointer) {
            firstDownPointer = EMPTY_POINTER;
            firstTouchDownPoint.set(0, 0);
            firstTouchDragPoint.set(0, 0);
        } else if (pointer == secondDownPointer) {
            secondDownPointer = EMPTY_POINTER;
            secondTouchDownPoint.set(0, 0);
            secondTouchDragPoint.set(0, 0);
        }
        // The next down into the free slot sets downDistance again before a pinch can use it.
        downDistance = 0;
    }

    /**
     * Returns line1's angle minus line2's angle in degrees, not wrapped, so the result lies in
     * (-360, 360).
     */
    public static double angleBetween2Lines(Line2D line1, Line2D line2) {
        double angle1 = Math.atan2(line1.getY1() - line1.getY2(), line1.getX1() - line1.getX2());
        double angle2 = Math.atan2(line2.getY1() - line2.getY2(), line2.getX1() - line2.getX2());
        return (angle1 - angle2) / (1f * Math.PI / 180);
    }
}
