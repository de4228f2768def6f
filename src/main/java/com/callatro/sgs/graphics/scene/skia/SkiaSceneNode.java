/*
 * A rectangular scene node, width by height in local space, placed by its position, z rotation and
 * x/y scale. getMatrix builds the local-to-scene transform. The centre, corner boundary,
 * axis-aligned rect and hit test all come from mapping local points through that transform. Each
 * call builds a fresh Matrix from the current state.
 */
package com.callatro.sgs.graphics.scene.skia;

import android.graphics.Matrix;
import android.graphics.RectF;

import com.callatro.sgs.graphics.math.Boundary2d;
import com.callatro.sgs.graphics.math.Collision2d;
import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.math.Vector3;
import com.callatro.sgs.graphics.scene.SceneNode;

public class SkiaSceneNode extends SceneNode {

	protected float width = 500.0f;
	protected float height = 500.0f;
	
	public SkiaSceneNode() {
	}
	
	/**
	 * Get the matrix which contains translation, rotation and scale of this SceneNode
	 * @return
	 */
	public 	Matrix getMatrix()
	{
		// Order matters: the local centre moves to the origin, then scaling, then rotation about
		// it, then a move to the position. Example: width 100, height 50, scale 2, no rotation,
		// position (10,20). Corner (0,0) becomes (-50,-25), then (-100,-50), then (-90,-30).
		Vector3 pos = getPosition();
		Vector3 rot = getRotation();
		Vector3 scal = getScale();
		float px = pos.x, py = pos.y;
		float rz = rot.z;
		float sx = scal.x, sy = scal.y;
		Matrix matrix = new Matrix();
		matrix.reset();
		matrix.postTranslate(-getOrigCenter().x, -getOrigCenter().y); // return the point to origin 0.0.
		matrix.postScale(sx, sy);
		matrix.postRotate(rz); //rotate using origin center.
		matrix.postTranslate(px, py);
		return matrix;
	}
	
	/**
	 * Get origin center of this rectangle.
	 * @return
	 */
	public Vector2 getOrigCenter() {
		float x = width / 2.0f;
		float y = height / 2.0f;
		return new Vector2(x, y);
	}
	
	/**
	 * getMatrix first moves the local centre to the origin, so this returns the position's x and
	 * y, up to float rounding.
	 */
	public Vector2 getCenter() {	
		Vector2 origCen = getOrigCenter();
		Matrix mat = getMatrix();
		float[] pts = {origCen.x, origCen.y};
		mat.mapPoints(pts);
		return new Vector2(pts[0], pts[1]);
	}
	
	public Boundary2d getOrigBoundary() {
		return new Boundary2d
				      (new Vector2( 0.0f , 0.0f ),
					  new Vector2(  width , height ) ) ;
	}
	
	/**
	 * Corners keep getOrigBoundary's order (local top left, top right, bottom right, bottom left)
	 * after the transform; Collision2d.contains tests its edges in this winding.
	 */
	public Boundary2d getBoundary() {
		Boundary2d boundary = new Boundary2d();
		float[] pts = getOrigBoundary().getPoints();
		getMatrix().mapPoints(pts);
		boundary.p1 = new Vector2(pts[0], pts[1]);
		boundary.p2 = new Vector2(pts[2], pts[3]);
		boundary.p3 = new Vector2(pts[4], pts[5]);
		boundary.p4 = new Vector2(pts[6], pts[7]);
		
		return boundary;
	}

	public void setWidth(float w) {
		this.width = w;
	}

	public void setHeight(float h) {
		this.height = h;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}

	public boolean contains(Vector2 point) {
		Boundary2d boundary = getBoundary();
		return Collision2d.contains(boundary, point);
	}
	
	/**
	 * Returns the axis-aligned bounds of the transformed rectangle, so with a rotation it is
	 * larger than the node itself.
	 */
	public RectF getRect() {
		
		RectF rect = new RectF(0,0, width, height);
		Matrix mat = getMatrix();
		mat.mapRect(rect);
		return rect;
	}
}
