/*
 * Builds a tree of scene nodes in which each node has one parent link and an ordered child list.
 * Each node owns its position, scale and rotation vectors and never replaces them. addChild and
 * removeChild keep the child's parent link in step with the list, and the child list's locking
 * lets one thread change it while another copies it.
 */
package com.callatro.sgs.graphics.scene;

import java.util.LinkedList;

import com.callatro.sgs.graphics.math.Vector3;

/**
 * A node of the scene graph: position is the node's centre in its parent's coordinates, with z the
 * draw order; scale multiplies the node's size and rotation is in degrees.
 */
public class SceneNode {
	protected String name;
	protected boolean visible = true;
	protected SceneNode parent;
	/**
	 * Only add, remove and toArray take the list's lock; size, iteration and the other inherited
	 * methods do not.
	 */
	private final LinkedList<SceneNode> children = new ChildList();
	private final Vector3 position = new Vector3();
	private final Vector3 scale = new Vector3(1, 1, 1);
	private final Vector3 rotation = new Vector3();

	/** The drawer thread copies the children while the UI thread adds and removes them. */
	private static class ChildList extends LinkedList<SceneNode> {
		@Override
		public synchronized boolean add(SceneNode node) {
			return super.add(node);
		}

		@Override
		public synchronized boolean remove(Object node) {
			return super.remove(node);
		}

		@Override
		public synchronized Object[] toArray() {
			return super.toArray();
		}
	}

	public SceneNode() {
	}

	public SceneNode(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public SceneNode getParent() {
		return parent;
	}

	public LinkedList<SceneNode> getChildren() {
		return children;
	}

	public int getChildCount() {
		return children.size();
	}

	public void addChild(SceneNode child) {
		children.add(child);
		child.parent = this;
	}

	public void removeChild(SceneNode child) {
		// The parent is cleared only when the child was in this list; removing a node that is not
		// a child here leaves its parent as it was.
		if (children.remove(child))
			child.parent = null;
	}

	/**
	 * Returns the live vector, so writing its fields moves the node; the setters below copy
	 * components into it and never keep the caller's vector.
	 */
	public Vector3 getPosition() {
		return position;
	}

	public void setPosition(Vector3 p) {
		setPosition(p.x, p.y, p.z);
	}

	public void setPosition(float x, float y, float z) {
		position.x = x;
		position.y = y;
		position.z = z;
	}

	public void translate(Vector3 d) {
		translate(d.x, d.y, d.z);
	}

	public void translate(float dx, float dy, float dz) {
		setPosition(position.x + dx, position.y + dy, position.z + dz);
	}

	public Vector3 getScale() {
		return scale;
	}

	public void setScale(Vector3 s) {
		setScale(s.x, s.y, s.z);
	}

	public void setScale(float x, float y, float z) {
		scale.x = x;
		scale.y = y;
		scale.z = z;
	}

	/**
	 * Adds to each factor rather than multiplying: a scale of 1 with dx 0.5 becomes 1.5.
	 */
	public void scale(float dx, float dy, float dz) {
		setScale(scale.x + dx, scale.y + dy, scale.z + dz);
	}

	public Vector3 getRotation() {
		return rotation;
	}

	public void setRotation(float x, float y, float z) {
		rotation.x = x;
		rotation.y = y;
		rotation.z = z;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
