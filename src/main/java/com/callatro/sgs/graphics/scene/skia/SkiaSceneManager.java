/*
 * Renders a scene tree with Android Canvas. Each frame copies the background bitmap into a fresh
 * mutable RGB_565 back buffer. It then draws every SkiaRenderable node onto that buffer in
 * pre-order, with siblings sorted by ascending z. Last, it draws the buffer to the target canvas
 * through the camera matrix. The camera accumulates post-applied translate, scale and rotate
 * calls, and it also maps points between scene and view coordinates. moveNodeToLast raises a
 * node's z above the current last child so it sorts to the end and draws on top.
 */
package com.callatro.sgs.graphics.scene.skia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.math.Vector3;
import com.callatro.sgs.graphics.scene.SceneManager;
import com.callatro.sgs.graphics.scene.SceneNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

public class SkiaSceneManager extends SceneManager implements SkiaRenderable {

	/**
	 * Scene-to-view transform. Each setCameraMatrix call post-concatenates onto it, so successive
	 * calls compose in order rather than replacing earlier ones.
	 */
	protected Matrix camera;
	
	private float width = 480.0f;
	private float height = 800.0f;
	
	protected float zoom = 1.0f;
	
	protected Bitmap backBmp;
	protected Canvas backCanvas;
	protected Bitmap background;
	
	public SkiaSceneManager() {
		create();
	}
	
	
	/**
	 * Starts the camera as an identity matrix. The constructor calls this, so camera is non-null
	 * once built.
	 */
	public void create() {
		camera = new Matrix();
		camera.reset();
	}
	
	
	public void setCameraMatrixTranslate( float x, float y)
	{
		if(camera != null) {
			camera.postTranslate(x, y);
		}
	}
	
	public void setCameraMatrixScale( float x, float y)
	{
		if(camera != null) {
			camera.postScale(x, y);
		}
	}
	
	public void setCameraMatrixRetation( float degrees, float x, float y)
	{
		if(camera != null) {
			camera.postRotate(degrees, x, y);
		}
	}
	
	public void setBackground( Bitmap bitmap)
	{
		background = bitmap;
	}
	
	public Bitmap getBackground() {
		return background;
	}
	
	@Override
	public void render(Canvas canvas) {
		
		// A new copy each frame keeps the background bitmap untouched by node drawing. backBmp
		// then holds the last rendered frame, which saveBitmap returns.
		backBmp = background.copy(Bitmap.Config.RGB_565, true);
		backCanvas = new Canvas(backBmp);
		render(root, backCanvas);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawBitmap(backBmp, camera, paint);
	}
	
	protected void render(SceneNode node, Canvas canvas) {
		if( node instanceof SkiaRenderable)
			((SkiaRenderable) node).render(canvas);
			
		LinkedList<SceneNode> children = copyChildren(node);
		for( SceneNode child: children)
			render(child, canvas);
	}
	
	public LinkedList<SceneNode> copyChildren(SceneNode node)
	{
		LinkedList<SceneNode> nodes = new LinkedList<SceneNode>();
		nodes.addAll(node.getChildren());
		// Collections.sort is stable, so siblings with equal z keep their list order. Lower z is
		// drawn first and ends up underneath.
		Collections.sort(nodes, new ZValueComparator());
		return nodes;
	}
	
	public class ZValueComparator implements Comparator<SceneNode>
	{

		@Override
		public int compare(SceneNode node1, SceneNode node2) {
		
			return node1.getPosition().z < node2.getPosition().z ? -1 : 
				     node1.getPosition().z > node2.getPosition().z ? 1 : 0;
		}
	}
	
	/**
	 * The node's new z is one above the last child's z, which is not necessarily the largest z.
	 * Example: if the last remaining child has z 3, the node gets z 4 and is appended.
	 */
	public void moveNodeToLast(SceneNode root, SceneNode node)
	{
		// Holds the root's child list, which is modified directly.
		LinkedList<SceneNode> nodes = root.getChildren();
		nodes.remove(node);
		// The list may be empty after the removal.
		if (!nodes.isEmpty()) {
			SceneNode lastNode = nodes.getLast();
			Vector3 v = node.getPosition();
			v.z = lastNode.getPosition().z + 1.0f;
			node.setPosition(v);
		}
		nodes.addLast(node);
	}
	public void zoom(float z) {
		// Adds to the zoom value rather than setting it, down to 0.2: at 0 the scaled image
		// would have no pixels.
		zoom = Math.max(0.2f, zoom + z);
	}
	
	public void clearAllSceneNode(){
		root.getChildren().clear();
	}
	
	public Bitmap saveBitmap() {
		return backBmp;
	}
	
	public void setSceneSize(float width, float height) {
		setWidth(width);
		setHeight(height);
	}
	public Matrix getCamera() {
		return camera;
	}
	
	/*
	 * Using camera matrix to do map. 
	 */
	public Vector2 mapPointsFromSceneToView(float x, float y) {
		float[] pts = {x, y};
		camera.mapPoints(pts);
		return new Vector2(pts[0], pts[1]);
	}
	
	/**
	 * Maps a view point, such as a touch, back into scene coordinates. If the camera cannot be
	 * inverted, for example after a zero scale, Matrix.invert returns false and leaves inCamera as
	 * identity, so the point comes back unchanged.
	 */
	public Vector2 mapPointsFromViewToScene(float x, float y) {
		Matrix inCamera = new Matrix();
		camera.invert(inCamera);
		float[] pts = {x, y};
		inCamera.mapPoints(pts);
		return new Vector2(pts[0], pts[1]);
	}


	public float getWidth() {
		return width;
	}


	public void setWidth(float width) {
		this.width = width;
	}


	public float getHeight() {
		return height;
	}


	public void setHeight(float height) {
		this.height = height;
	}
}
