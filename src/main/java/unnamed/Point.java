/*
 * Mutable integer 2D point: set, add and subtract change this object, while plus returns a new
 * Point.
 */
package unnamed;

public class Point
{

    public int x;
    public int y;

    public Point()
    {
    }

    public Point(int x, int y)
    {
        set(x, y);
    }

    public Point(Point point)
    {
        set(point);
    }

    public void set(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public final void set(Point point)
    {
        set(point.x, point.y);
    }

    public void add(Point point)
    {
        add(point.x, point.y);
    }

    public final Point plus(Point point)
    {
        return plus(point.x, point.y);
    }

    public Point plus(int x, int y)
    {
        return new Point(this.x + x, this.y + y);
    }

    public final void subtract(Point point)
    {
        subtract(point.x, point.y);
    }

    public void subtract(int x, int y)
    {
        this.x -= x;
        this.y -= y;
    }

    /**
     * This overloads Object.equals rather than overriding it, so equals(Object) still compares
     * identity.
     */
    public final boolean equals(Point point)
    {
        return equals(point.x, point.y);
    }

    public boolean equals(int x, int y)
    {
        return this.x == x && this.y == y;
    }

    /**
     * Replaces the coordinates with a vector of the given length at the given angle, computed in
     * fixed point; the old coordinates are not used.
     */
    public final void rotate(int angle, int length)
    {
        int scaled = MathUtil.toFixed(length);
        set(
            MathUtil.fromFixed(MathUtil.multiply(scaled, MathUtil.cos(angle))),
            MathUtil.fromFixed(MathUtil.multiply(scaled, MathUtil.sin(angle)))
        );
    }

    public void add(int x, int y)
    {
        this.x += x;
        this.y += y;
    }
}
