/*
 * Holds up to a fixed number of child nodes in an array and draws them in index order. Adding
 * fills the next slot and returns that slot, or -1 when full. Removing shifts later children down,
 * so slots 0 to count - 1 stay filled. Mirroring and rotating transform the group, then move each
 * child to the matching spot on the display.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteGroup extends Node {
    protected final Node[] children;
    protected short count;

    public SpriteGroup(int capacity) {
        this.children = new Node[capacity];
    }

    public short add(Node child) {
        if (this.count < this.children.length) {
            this.children[this.count] = child;
            return this.count++;
        } else {
            return -1;
        }
    }

    public final short addChild(Node child) {
        return this.add(child);
    }

    /**
     * Appends the child, then moves it to index if that is earlier. Example: with 3 children, add
     * gives slot 3, and index 1 moves it to slot 1, shifting the old slots 1 and 2 up. When the
     * group is full, -1 comes back and nothing moves.
     */
    public final short addAt(Node child, int index) {
        short slot = this.add(child);
        slot = (short) Math.min(slot, index);
        if (slot >= 0 && slot != this.count - 1) {
            this.moveChild(this.count - 1, slot);
        }

        return slot;
    }

    /**
     * Matches by reference and removes only the first match; returns null if the child is absent.
     */
    public Node remove(Node child) {
        short i = 0;

        while (i < this.count) {
            if (this.children[i] != child) {
                ++i;
            } else {
                return this.removeAt(i);
            }
        }

        return null;
    }

    /**
     * Shifts every later slot down by one and clears the last slot. An empty slot returns null and
     * leaves count unchanged.
     */
    public Node removeAt(int index) {
        Node removed = this.children[index];
        if (removed != null) {
            int end = this.children.length - 1;

            int i;
            for (i = index; i < end; ++i) {
                this.children[i] = this.children[i + 1];
            }

            --this.count;
            this.children[end] = null;
        }

        return removed;
    }

    public void clear() {
        while (this.size() > 0) {
            this.removeAt(0);
        }

    }

    /**
     * Shifts the children between the two indices by one place toward from, then stores the moved
     * child at to.
     */
    public boolean moveChild(int from, int to) {
        Node moved = this.children[from];
        int i;
        if (from < to) {
            for (i = from; i < to; ++i) {
                this.children[i] = this.children[i + 1];
            }
        } else {
            for (i = from; i > to; --i) {
                this.children[i] = this.children[i - 1];
            }
        }

        this.children[to] = moved;
        return true;
    }

    public Node childAt(int index) {
        return this.children[index];
    }

    protected void renderContent(Graphics g) {
        for (int i = 0; i < this.count; ++i) {
            this.children[i].paint(g);
        }

    }

    public short size() {
        return this.count;
    }

    /**
     * Each child's old absolute position is read before the child applies that bit itself, then
     * mirrored. Bit 2 maps x to width - x, so 40 becomes 200 on a 240-wide display. Bit 1 does the
     * same for y.
     */
    public boolean applyEdge(int edge) {
        super.applyEdge(edge);
        int i;
        Node child;
        int absX;
        int absY;
        if ((edge & 2) != 0) {
            for (i = 0; i < this.count; ++i) {
                child = this.children[i];
                absX = child.getAbsoluteX();
                child.applyEdge(2);
                child.setAnchoredPosition(display.width - absX, child.getAbsoluteY());
            }
        }

        if ((edge & 1) != 0) {
            for (i = 0; i < this.count; ++i) {
                child = this.children[i];
                absY = child.getAbsoluteY();
                child.applyEdge(1);
                child.setAnchoredPosition(child.getAbsoluteX(), display.height - absY);
            }
        }

        return true;
    }

    /**
     * Each child's absolute position is read before it rotates. Rotation 4 maps (x, y) to (width -
     * y, x), so on 240 by 320, (40, 100) becomes (140, 40). Rotation 16 maps it to (y, height -
     * x), giving (100, 280). Rotation 8 mirrors both axes, and other values rotate only the group.
     */
    public boolean rotate(int rotation) {
        super.rotate(rotation);
        int i;
        Node child;
        Point old;
        int absX;
        int absY;
        switch (rotation) {
            case 4:
                for (i = 0; i < this.count; ++i) {
                    child = this.children[i];
                    old = new Point(child.getAbsolutePosition());
                    child.rotate(rotation);
                    child.setAnchoredPosition(display.height - old.y + (display.width - display.height), old.x);
                }
                break;
            case 8:
                for (i = 0; i < this.count; ++i) {
                    child = this.children[i];
                    absX = child.getAbsoluteX();
                    absY = child.getAbsoluteY();
                    child.rotate(rotation);
                    child.setAnchoredPosition(display.width - absX, display.height - absY);
                }
                break;
            case 16:
                for (i = 0; i < this.count; ++i) {
                    child = this.children[i];
                    old = new Point(child.getAbsolutePosition());
                    child.rotate(rotation);
                    child.setAnchoredPosition(old.y, display.width - old.x + (display.height - display.width));
                }
        }

        return true;
    }
}
