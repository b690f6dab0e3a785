package unnamed;

/**
 * Cubic Bezier path from a start point to an end point, bent by two control points.
 */
final class PathController {

	private Point start;
	private Point control1;
	private Point control2;
	private Point end;

	final void setControlPoints(Point start, Point control1, Point control2, Point end) {
		this.start = start;
		this.control1 = control1;
		this.control2 = control2;
		this.end = end;
	}

	/**
	 * Writes the point at t, a 16.16 fraction of the path: 0 is the start and 65536 the end.
	 */
	final void setPathPosition(Point out, int t) {
		long s = 65536 - t;
		// Bernstein weights in 16.16; they add up to 65536 (less rounding).
		long w0 = s * s * s >> 32;
		long w1 = 3 * s * s * t >> 32;
		long w2 = 3 * s * t * t >> 32;
		long w3 = (long) t * t * t >> 32;
		out.set((int) (w0 * start.x + w1 * control1.x + w2 * control2.x + w3 * end.x >> 16),
				(int) (w0 * start.y + w1 * control1.y + w2 * control2.y + w3 * end.y >> 16));
	}
}
