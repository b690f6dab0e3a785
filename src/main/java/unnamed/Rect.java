/*
 * Keeps a mutable rectangle and clips it against others; setIntersection copies the first
 * rectangle and cuts it down to the second.
 */
package unnamed;

/**
 * Mutable rectangle; an intersection may leave a width or height of 0 or less, meaning empty.
 */
public class Rect {

	public int x;
	public int y;
	public int width;
	public int height;

	public Rect() {
	}

	public Rect(int x, int y, int width, int height) {
		set(x, y, width, height);
	}

	public final void set(int x, int y, int width, int height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public final void set(Rect r) {
		set(r.x, r.y, r.width, r.height);
	}

	public final void setIntersection(Rect a, Rect b) {
		set(a);
		intersect(b.x, b.y, b.width, b.height);
	}

	public final void intersect(int x, int y, int width, int height) {
		int nx = Math.max(this.x, x);
		int ny = Math.max(this.y, y);
		// Width is the nearer right edge minus the new left: x 0 width 10 against x 5 width 10
		// gives 10 - 5 = 5, and disjoint rectangles give 0 or less.
		this.width = Math.min(this.x + this.width, x + width) - nx;
		this.height = Math.min(this.y + this.height, y + height) - ny;
		// The origin moves only now, because the width and height above still need the old x and
		// y.
		this.x = nx;
		this.y = ny;
	}
}
