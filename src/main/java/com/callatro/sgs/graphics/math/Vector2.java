/*
 * Mutable 2D point whose setters return this, so calls can be chained.
 */
package com.callatro.sgs.graphics.math;

public class Vector2 {
	public float x;
	public float y;

	public Vector2() {
	}

	public Vector2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public Vector2 set(float x, float y) {
		this.x = x;
		this.y = y;
		return this;
	}

	public Vector2 set(Vector2 v) {
		return set(v.x, v.y);
	}

	/**
	 * Straight-line distance: from (0, 0) to (3, 4) it is sqrt(9 + 16) = 5.
	 */
	public float dst(Vector2 v) {
		float dx = v.x - x;
		float dy = v.y - y;
		return (float) Math.sqrt(dx * dx + dy * dy);
	}
}
