/*
 * Touch handler that keeps the selected picture for a DressupScene, which draws the accessory and
 * delete handles only while a selection exists. A press is tested against the handles in view
 * coordinates and against picture nodes, topmost first, in scene coordinates. A hit on the delete
 * handle removes its bound node and notifies the optional HasDeleteSceneNode callback. Drags and
 * releases are passed to the pictures and the accessory, and when an accessory exists, a tap that
 * starts and ends at one point outside both it and the selection clears the selection.
 */
package com.nd.android.mtbb.graphics.scene;

import com.callatro.sgs.graphics.math.Vector2;
import com.callatro.sgs.graphics.scene.SceneNode;
import com.callatro.sgs.input.Touchable;

import java.util.LinkedList;

public class DressupSceneTouch implements Touchable {
	private float downX;
	private float downY;
	protected SceneNode selected;
	protected DressupScene scene;
	/**
	 * May be null, as DressupScene passes it; removal then happens with no notification.
	 */
	protected HasDeleteSceneNode deleteSceneNode;
	
	public interface HasDeleteSceneNode {
		public void deleteSceneNode(SceneNode node);
	}
	
	public DressupSceneTouch(DressupScene sm,
			HasDeleteSceneNode deleteSceneNode) {
		this.scene = sm;
		this.deleteSceneNode = deleteSceneNode;
	}

	@Override
	public void touchDown(float tx, float ty, int pointer) {
		System.out.println("touchDown");
		
		LinkedList<SceneNode> copy = scene.copyChildren(scene.getRootSceneNode());
		boolean hasSelect = false;
		
		downX = tx;
		downY = ty;
		
		// The handle checks sit inside this loop, so they run only while at least one picture node
		// exists.
		for(int i = copy.size() - 1; i >= 0 ; i--){
		        SceneNode node = copy.get(i);
		        
		        if (node instanceof AndroidBitmap) {
		        	AndroidBitmap bmp = (AndroidBitmap)node;
			        Accessory acc = scene.getAccessory();
			        DeleteHandle del = scene.getDeleteHandle();
			        
			        Vector2 sxy = scene.mapPointsFromViewToScene(tx, ty);
		        	
			        if (getSelected() != null && acc != null && acc.contains(new Vector2(tx, ty))) {
			        	acc.getTouch().touchDown(tx, ty, pointer);
			        	hasSelect = true;
			        } else if (getSelected() != null && del != null && del.contains(new Vector2(tx, ty))) {
			        	if (scene.isCanDelete()) {
			        		SceneNode sn = del.getBinded();
			        		sn.getParent().removeChild(sn);
			        		if (deleteSceneNode != null) {
			        			deleteSceneNode.deleteSceneNode(sn);
			        		}
			        		sn = null;
			        		selected = null;
			        		hasSelect = false;
			        	}
			        	break;
			        } else if (bmp != null && bmp.contains(new Vector2(sxy.x,sxy.y))) {
			        	bmp.getTouch().touchDown(sxy.x, sxy.y, pointer);
			        	setSelected(bmp);
			        	hasSelect = true;
			        	// Selecting a new picture rebinds both handles to it, so their next
			        	// position update follows that picture.
			        	acc.bind(bmp);
			        	del.bind(bmp);
			        	break;
					}
		        }
		}
		
		// A press that hits nothing still goes to the selected picture, mapped into scene
		// coordinates, so that picture keeps receiving the gesture.
		if (!hasSelect && selected != null) {
			Vector2 sxy = scene.mapPointsFromViewToScene(tx, ty);
			((AndroidBitmap)selected).getTouch().touchDown(sxy.x, sxy.y, pointer);
		}
	}

	@Override
	public void touchDragged(float tx, float ty, int pointer) {
		System.out.println("touchDragged");
		
		LinkedList<SceneNode> copy = scene.copyChildren(scene.getRootSceneNode());
		Accessory acc = scene.getAccessory();
		Vector2 sxy = scene.mapPointsFromViewToScene(tx, ty);
		
		for(int i = copy.size() - 1; i >= 0 ; i--){
		        SceneNode node = copy.get(i);
		        // Only pointers 0 and 1 are passed on.
		        if(pointer >= 2) {
		        	break;
		        }
		        
		        if (node instanceof AndroidBitmap) {
		        	AndroidBitmap bmp = (AndroidBitmap)node;
					
			        if (acc != null) {
			        	acc.getTouch().touchDragged(tx, ty, pointer);
			        }
			        
			        if (bmp != null) {
			        	bmp.getTouch().touchDragged(sxy.x, sxy.y, pointer);
			        }
		        }
		}
	}

	@Override
	public void touchUp(float tx, float ty, int pointer) {
		System.out.println("touchUp");
		
		LinkedList<SceneNode> copy = scene.copyChildren(scene.getRootSceneNode());
		
		for(int i = copy.size() - 1; i >= 0 ; i--){
			SceneNode node = copy.get(i);
	        if(pointer >= 2) {
	        	break;
	        }
	        
	        if (node instanceof AndroidBitmap) {
	        	AndroidBitmap bmp = (AndroidBitmap)node;
		        Accessory acc = scene.getAccessory();
		        
				Vector2 sxy = scene.mapPointsFromViewToScene(tx, ty);
		        
		        if (acc != null) {
		        	acc.getTouch().touchUp(tx, ty, pointer);
		        }
		        
		        if (bmp != null) {
		        	bmp.getTouch().touchUp(sxy.x, sxy.y, pointer);
		        }
	        }
		}
		
		// A tap is detected by exact equality with the press position, so any movement between
		// down and up keeps the selection.
		if (selected != null &&
			downX == tx && downY == ty) {
			Vector2 v = scene.mapPointsFromViewToScene(tx, ty);
			Accessory acc = scene.getAccessory();
			if (acc != null && 
				!acc.contains(new Vector2(tx, ty)) &&
				!((AndroidBitmap)selected).contains(v)) {
				selected = null;
			}
		}
	}

	public SceneNode getSelected() {
		return selected;
	}

	public void setSelected(SceneNode selected) {
		this.selected = selected;
	}

}
