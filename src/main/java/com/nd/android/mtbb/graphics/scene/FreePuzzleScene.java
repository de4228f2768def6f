/*
 * Builds a free-layout collage on a white 480 by 640 background, where each added bitmap becomes
 * an AndroidBitmap child of the root and randomLayout can spread them over a three by three grid.
 * onTouch passes events to the nested handler. It selects the topmost bitmap under a finger, binds
 * the accessory and delete handle to it, and forwards drags and lifts. render rebuilds the scaled
 * background, paints the children onto it and draws it through the camera, with the handles on top
 * while a node is selected.
 */
package com.nd.android.mtbb.graphics.scene;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.math.Vector3;
import com.callatro.sgs.graphics.scene.SceneNode;
import com.callatro.sgs.input.Touchable;

import java.util.ArrayList;
import java.util.LinkedList;

public class FreePuzzleScene extends DressupScene {
	private Touchable touch;
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
	
	public FreePuzzleScene() {
		// No delete listener is given, so a deletion only removes the node from its parent.
		touch = new FrameSceneTouch(this, null);
		background = Bitmap.createBitmap(480, 640, Config.RGB_565);
		Canvas canvas = new Canvas(background);
		canvas.drawColor(Color.WHITE);
	}
	
	/**
	 * Only the list is replaced and no nodes are added, so getBitmapCount can differ from the
	 * number of root children.
	 */
	public void setBitmaps(ArrayList<Bitmap> bitmaps) {
		this.bitmaps.clear();
		this.bitmaps.addAll(bitmaps);
	}
	
	public void addBitmap(Bitmap bitmap) {
		bitmaps.add(bitmap);
		root.addChild(new AndroidBitmap(bitmap));
	}
	
	public int getBitmapCount() {
		return this.bitmaps.size();
	}
	
	public void randomLayout() {
		Vector2[] poss = {
			new Vector2(90,  107), new Vector2(240,  107), new Vector2(390, 107),
			new Vector2(90,  320), new Vector2(240,  320), new Vector2(390, 320), 
			new Vector2(90,  533), new Vector2(240,  533), new Vector2(390, 533)	
		};
		// Nine positions and nine angles are used by child index, and every root child must be an
		// AndroidBitmap for the cast below.
		float[] angles = {30, 200, 50, 240,  20,  40, 30,  25,  70};
		int i = 0;
		for (SceneNode node : root.getChildren()) {
			AndroidBitmap pn = (AndroidBitmap) node;
			// Each bitmap is scaled to 160 units wide; a 320 pixel wide bitmap gets 0.5.
			float scal = 160.0F / pn.getBitmap().getWidth();
			pn.setScale(scal, scal, 1);
			pn.setPosition(poss[i].x, poss[i].y, 0);
			pn.setRotation(0, 0, angles[i]);
			i++;
		}
	}

	public class FrameSceneTouch extends DressupSceneTouch {
		public FrameSceneTouch(DressupScene scene, HasDeleteSceneNode deleteSceneNode) {
			super(scene, deleteSceneNode);
		}
		
		@Override
		public void touchDown(float x, float y, int pointer) {
			LinkedList<SceneNode> copy = scene.copyChildren(scene.getRootSceneNode());
			SceneNode sn;
			boolean hasSelected = false;
			// walk from the topmost node down
			for (int i = copy.size() - 1; i >= 0; i--) {
				SceneNode node = copy.get(i);
				if (node instanceof AndroidBitmap) {
					AndroidBitmap bmp = (AndroidBitmap) node;
					Accessory acc = scene.getAccessory();
					DeleteHandle del = scene.getDeleteHandle();
					// Handles are hit-tested in view coordinates, bitmaps in scene coordinates.
					Vector2 sxy = scene.mapPointsFromViewToScene(x, y);

					// handle touch down accessory
					if (getSelected() != null && acc != null && acc.contains(new Vector2(x, y))) {
						acc.getTouch().touchDown(x, y, pointer);
						hasSelected = true;

					// handle touch down delete
					} else if (getSelected() != null && del != null && del.contains(new Vector2(x, y))) {
						// Whether or not deleting is allowed, the break ends the search with
						// hasSelected false, so the selection is cleared below.
						if (scene.isCanDelete()) {
							sn = del.getBinded();
							sn.getParent().removeChild(sn);
							if (deleteSceneNode != null) {
								deleteSceneNode.deleteSceneNode(sn);
							}
							sn = null;
							hasSelected = false;
						}
						break;
						
					// handle touch down rest
					} else if (bmp != null && bmp.contains(new Vector2(sxy.x, sxy.y))) {
						// The hit bitmap gets the touch in scene coordinates and becomes selected,
						// and both handles are bound to it.
						bmp.getTouch().touchDown(sxy.x, sxy.y, pointer);
						setSelected(bmp);
						acc.bind(bmp);
						del.bind(bmp);
						hasSelected = true;
						break;
					}
				}
			}
			if (!hasSelected) {
				setSelected(null);
			}
		}

		@Override
		public void touchDragged(float x, float y, int pointer) {
			LinkedList<SceneNode> copy = scene.copyChildren(scene.getRootSceneNode());
			for (int i = copy.size() - 1; i >= 0; i--) {
				SceneNode node = copy.get(i);
				// Only pointer ids 0 and 1 are forwarded; each node's handler decides from its own
				// recorded pointers whether to act.
				if (pointer < 2) {
					if (node instanceof AndroidBitmap) {
						AndroidBitmap bmp = (AndroidBitmap) node;
						Accessory acc = scene.getAccessory();
						Vector2 sxy = scene.mapPointsFromViewToScene(x, y);

						// handle touch drag accessory
						if (acc != null) {
							acc.getTouch().touchDragged(x, y, pointer);
						}
						if (bmp != null) {
							bmp.getTouch().touchDragged(sxy.x, sxy.y, pointer);
						}
					}
				}
			}
		}

		@Override
		public void touchUp(float x, float y, int pointer) {
			LinkedList<SceneNode> copy = scene.copyChildren(scene.getRootSceneNode());
			for (int i = copy.size() - 1; i >= 0; i--) {
				SceneNode node = copy.get(i);
				if (pointer < 2) {
					if (node instanceof AndroidBitmap) {
						AndroidBitmap bmp = (AndroidBitmap) node;
						Accessory acc = scene.getAccessory();
						Vector2 sxy = scene.mapPointsFromViewToScene(x, y);

						// handle touch up accessory
						if (acc != null) {
							acc.getTouch().touchUp(x, y, pointer);
						}
						if (bmp != null) {
							bmp.getTouch().touchUp(sxy.x, sxy.y, pointer);
						}
					}
				}

			}
		}
		
		@Override
		public SceneNode getSelected() {
			return selected;
		}
		
		@Override
		public void setSelected(SceneNode selected) {
			this.selected = selected;
		}
	}
	
	@Override
	public void render(Canvas canvas) {
		// The background is rescaled on each frame, and children are painted onto that copy in
		// list order, so later children cover earlier ones.
		fixAndCenter();
		backCanvas = new Canvas(backBmp);
		LinkedList<SceneNode> nodes = copyChildren(root);
		for (SceneNode node : nodes) {
			if (node instanceof AndroidBitmap) {
				AndroidBitmap bmp = (AndroidBitmap) node;
				bmp.render(backCanvas);
			}
		}
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		canvas.drawColor(Color.argb(0, 0, 0, 0));
		canvas.drawBitmap(backBmp, camera, paint);

		// Handles are drawn in view space over the scene, and only while a node is selected.
		if (accessory != null && ((DressupSceneTouch) touch).getSelected() != null) {
			accessory.render(canvas);
		}
		if (canDelete && deleteHandle != null && ((DressupSceneTouch) touch).getSelected() != null) {
			deleteHandle.render(canvas);
		}
	}
	
	@Override
	public void fixAndCenter() {
		float bw = background.getWidth();
		float bh = background.getHeight();
		float vWid = getWidth();
		float vHei = getHeight();
		
		float scaleX = vWid / bw;
		float scaleY = vHei / bh;
		// The smaller ratio keeps the whole background visible: a 960 by 1000 view gives 2 and
		// 1.5625, so 1.5625, and with zoom 1 the image is 750 by 1000 at x 105, y 0.
		scaleX = scaleX < scaleY ? scaleX : scaleY;
		
		float x = (vWid - bw * scaleX * zoom) / 2;
		float y = (vHei - bh * scaleX * zoom) / 2;
		
		camera.setTranslate(x, y);
		
		Matrix m = new Matrix();
		m.setScale(zoom * scaleX, zoom * scaleX);
		backBmp = Bitmap.createBitmap(background, 0, 0, (int)bw, (int)bh, m, false);
		// A Canvas can draw only into a mutable bitmap, so an immutable result is copied.
		if (!backBmp.isMutable()) backBmp = backBmp.copy(backBmp.getConfig(), true);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		MultiTouchProc.process(event, camera, touch);
		updateAccessoryPosition();
		updateDeleteHandlePosition();
		// Returning true consumes the event, so the view keeps delivering the rest of the gesture.
		return true;
	}
	
	public AndroidBitmap createBitmap(Bitmap bitmap, Bitmap originalBmp) {
		AndroidBitmap bn = new AndroidBitmap(bitmap);
		root.addChild(bn);

		// New nodes start at the background's centre, (240, 320) here, and are not added to the
		// bitmaps list.
		float x = background.getWidth() / 2;
		float y = background.getHeight() / 2;
		bn.setPosition(new Vector3(x, y, 0));

		return bn;
	}

	@Override
	public void setSceneSize(float width, float height) {
		super.setSceneSize(width, height);
	}

	@Override
	public void zoom(float scaleFactor) {
		super.zoom(scaleFactor);
	}
}
