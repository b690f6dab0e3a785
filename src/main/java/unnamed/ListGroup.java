/*
 * Wraps one node and resizes it to the group's size on each layout; copy builds a new wrapper
 * around the same child with the same padding.
 */
package unnamed;

public class ListGroup extends Group {

    public ListGroup(Node node) {
        super(1);
        addChild(node);
    }

    public Group copy() {
        ListGroup win = new ListGroup(getChild(0));
        win.setPadding(getLeft(), getTop(), getRight(), getBottom());
        return win;
    }

    public final void layout(int width, int height) {
        super.layout(width, height);
        Node child = getChild(0);
        child.setSize(size);
    }
}
