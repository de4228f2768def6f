package com.callatro.sgs.graphics.math;

public class Boundary2d {
	public Vector2 p1 = new Vector2();
	public Vector2 p2 = new Vector2();
	public Vector2 p3 = new Vector2();
	public Vector2 p4 = new Vector2();
	
	public Boundary2d()
	{
	}
	/**
	 * Create a boundary by giving the top left and bottom right point.
	 * @param p1
	 * @param p2
	 */
	public Boundary2d(Vector2 p1, Vector2 p2) {
		// Only two corners are given, so the other two are built from their mixed coordinates,
		// giving the order top left, top right, bottom right, bottom left.
		this.p1.set(p1.x, p1.y); // top left
		this.p2.set(p2.x, p1.y); // top right
		this.p3.set(p2.x, p2.y); // bottom right
		this.p4.set(p1.x, p2.y); // bottom left
	}
	
	public Boundary2d(Vector2 p1, Vector2 p2, Vector2 p3, Vector2 p4) {
		set(p1, p2, p3, p4);
	}
	public void set(Vector2 p1, Vector2 p2, Vector2 p3, Vector2 p4) {
		// Coordinates are copied into this boundary's own vectors, so later changes to the
		// arguments do not move it.
		this.p1.set(p1);
		this.p2.set(p2);
		this.p3.set(p3);
		this.p4.set(p4);
	};
	
	public void setP1(Vector2 p1) {
		this.p1.set(p1);
	}
	public void setP2(Vector2 p2) {
		this.p2.set(p2);
	}
	public void setP3(Vector2 p3) {
		this.p3.set(p3);
	}
	public void setP4(Vector2 p4) {
		this.p4.set(p4);
	}
	
	/**
	 * Returns a new array of eight floats, x then y for p1 to p4, in the form Matrix.mapPoints
	 * takes.
	 */
	public float[] getPoints() {
		float[] pts = {p1.x, p1.y, p2.x, p2.y, 
				p3.x, p3.y, p4.x, p4.y};
		return pts;
	}
}
