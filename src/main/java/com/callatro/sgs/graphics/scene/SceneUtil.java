/*
 * Depth-first search of a scene tree for a node with the given name, checking each node before its
 * children.
 */
package com.callatro.sgs.graphics.scene;

public class SceneUtil {
	/**
	 * Stops at the first matching subtree, so among duplicate names the earliest in pre-order
	 * wins. Returns null if none match.
	 */
	public static  SceneNode findSceneNodeWithName(SceneNode node, String name){
		   SceneNode ret = null;
		   if(node.getName().equals(name))
			   ret = node;
		   else {   
		   if(node.getChildCount() > 0) {
			   for(SceneNode child: node.getChildren()) {
				   ret = findSceneNodeWithName(child, name);
				   if(ret != null)
					   break;
			   }
			}
		   else {
			   ret = null;
		   }
      }
		 return ret;
   }
	
}
