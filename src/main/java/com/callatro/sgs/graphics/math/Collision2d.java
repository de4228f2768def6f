package com.callatro.sgs.graphics.math;

public class Collision2d {
	public static boolean contains(final Boundary2d boundary, Vector2 point)
	{
		// The point must lie on the same side of all four edges taken in order p1 to p4. A point
		// exactly on an edge counts as outside.
		return isOnLineLeft(boundary.p1, boundary.p2, point) &&
				isOnLineLeft(boundary.p2, boundary.p3, point) &&
				isOnLineLeft(boundary.p3, boundary.p4, point) &&
				isOnLineLeft(boundary.p4, boundary.p1, point);
	}
	
	/**
	 * Judge whether point p lies on the left of the line a -> b.
	 */
	private static boolean isOnLineLeft(Vector2 a, Vector2 b, Vector2 p)
	{
		// Sign of the cross product of (b - a) and (p - a). Example: a=(0,0), b=(1,0), p=(0,1)
		// gives -1, so true.
		return ((p.y-a.y)*(p.x-b.x) - (p.y - b.y) * (p.x - a.x) < 0);
	}
}
