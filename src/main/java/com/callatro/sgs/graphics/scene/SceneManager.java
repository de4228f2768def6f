/*
 * Holds a named scene tree under a root node, finds nodes by name and walks the tree depth-first.
 * The base render only prints each node's name, the parent before its children.
 */
package com.callatro.sgs.graphics.scene;

public class SceneManager {
	protected SceneNode root = new SceneNode("root");
	protected String name;
	
	public SceneManager()
	{
	}
	
	public SceneManager(String name) {
		this.name = name;
	}

	public void setScene(SceneNode root) {
		this.root = root;
	}
	
	public String getName() {
		return name;
	}
	
	public SceneNode getRootSceneNode() {
		return root;
	}
	
	public final SceneNode findSceneNodeWithName(String name) {
		return SceneUtil.findSceneNodeWithName(root, name);
	}
	
	
	public void render() {
		render(root);
	}
	
	/**
	 * Pre-order recursion: print this node, then each child in list order.
	 */
	protected void render(SceneNode node) {
		System.out.println("SceneNode[" + node.name+ "]");
		if(node.getChildCount() > 0) {
			for(SceneNode child: node.getChildren()) {
				render(child);
			}
		}
		else {
			return;
		}
		
	}
}
