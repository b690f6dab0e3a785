/*
 * Places up to five components in a border arrangement and computes its preferred size.
 * addLayoutComponent fills one of five named slots and removes the component it displaces from the
 * container, while remove clears whichever slot holds a component. layoutContainer works from the
 * outside in: north and south take the full width at the top and bottom, east and west take the
 * height left between them, and center gets the remaining rectangle. preferredSize sums widths
 * across the middle row and heights down the column, then caps them by an optional limit.
 */
package unnamed;

public class BorderPanelLayout extends Layout
{
    protected Component north;
    protected Component south;
    protected Component center;
    protected Component west;
    protected Component east;
    
    public void addLayoutComponent(final Container container, final Component component, final Object o) {
        Component component2 = null;
        if ("CENTER".equals(o)) {
            component2 = this.center;
            this.center = component;
        }
        else if ("NORTH".equals(o)) {
            component2 = this.north;
            this.north = component;
        }
        else if ("SOUTH".equals(o)) {
            component2 = this.south;
            this.south = component;
        }
        else if ("EAST".equals(o)) {
            component2 = this.east;
            this.east = component;
        }
        else {
            // Any constraint other than the five names, null included, throws before any slot is
            // changed.
            if (!"WEST".equals(o)) {
                throw new IllegalArgumentException();
            }
            component2 = this.west;
            this.west = component;
        }
        // the replaced component leaves the container
        if (component2 != null && component2 != component) {
            container.removeChild((Node)component2);
        }
    }
    
    /**
     * Matches by identity and clears only the first slot holding the component; the container's
     * child list is not touched here.
     */
    public void remove(final Component component) {
        if (component == this.center) {
            this.center = null;
        }
        else if (component == this.north) {
            this.north = null;
        }
        else if (component == this.south) {
            this.south = null;
        }
        else if (component == this.east) {
            this.east = null;
        }
        else if (component == this.west) {
            this.west = null;
        }
    }
    
    public void layoutContainer(final Container container) {
        int top = 0;
        int bottom = container.getHeight();
        int left = 0;
        int right = container.getWidth();
        final int width = container.getWidth();
        final int height = container.getHeight();
        if (this.north != null) {
            final Component north = this.north;
            // Example: container 200x100 with preferred north height 20, south 10, east width 30
            // and west 40 gives north 200x20 at (0,0), south 200x10 at (0,90), east 30x70 at
            // (170,20), west 40x70 at (0,20) and center 130x70 at (40,20).
            north.setSize(right - left, Math.min(height, north.getPreferredHeight()));
            north.setPosition(left, top);
            top += north.getHeight();
        }
        if (this.south != null) {
            final Component south = this.south;
            south.setSize(right - left, Math.min(height, south.getPreferredHeight()));
            south.setPosition(left, bottom - south.getHeight());
            bottom -= south.getHeight();
        }
        if (this.east != null) {
            final Component east = this.east;
            // East and west take bottom - top, so they fit between north and south and must be
            // placed after both.
            east.setSize(Math.min(width, east.getPreferredWidth()), bottom - top);
            east.setPosition(right - east.getWidth(), top);
            right -= east.getWidth();
        }
        if (this.west != null) {
            final Component west = this.west;
            west.setSize(Math.min(width, west.getPreferredWidth()), bottom - top);
            west.setPosition(left, top);
            left += west.getWidth();
        }
        if (this.center != null) {
            final Component center = this.center;
            center.setSize(right - left, bottom - top);
            center.setPosition(left, top);
        }
    }
    
    /**
     * point is an optional upper bound, and each axis is clamped to it separately.
     */
    public Point preferredSize(final Container container, final Point point) {
        final Point point2 = new Point();
        // The middle row's width is east + west + center and its height is their largest; north
        // and south then add their heights and widen the result to their own width if larger.
        // Example: east (30,50), west (40,60), center (100,80) give 170x80, and a north of
        // (150,20) makes it 170x100.
        if (this.east != null) {
            point2.set(this.east.getPreferredSize());
        }
        if (this.west != null) {
            point2.set(point2.x + this.west.getPreferredWidth(), Math.max(this.west.getPreferredHeight(), point2.y));
        }
        if (this.center != null) {
            point2.set(point2.x + this.center.getPreferredWidth(), Math.max(this.center.getPreferredHeight(), point2.y));
        }
        if (this.north != null) {
            point2.set(Math.max(this.north.getPreferredWidth(), point2.x), point2.y + this.north.getPreferredHeight());
        }
        if (this.south != null) {
            point2.set(Math.max(this.south.getPreferredWidth(), point2.x), point2.y + this.south.getPreferredHeight());
        }
        if (point != null) {
            if (point2.x > point.x) {
                point2.x = point.x;
            }
            if (point2.y > point.y) {
                point2.y = point.y;
            }
        }
        return point2;
    }
}
