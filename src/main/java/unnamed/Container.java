/*
 * Container is a Component whose add records itself as the parent of each Component child, and
 * which hands the placing of those children to an optional Layout. Setting the size, through
 * setSize, layoutContents or setSizeValues, ends in layoutChildren, so the layout always sees the
 * new size. Preferred sizes come from the layout, or fall back to the current size.
 * findComponentAt hit-tests the children from the last added down and adds up positions in origin
 * along the way.
 */
package unnamed;

/**
 * Component holding other nodes; its Layout, if any, places the Component children whenever the
 * size is set.
 */
public class Container extends Component {

	protected Layout layoutManager;

	public Container(int capacity) {
		super(capacity);
	}

	public Container(int capacity, Layout layout) {
		super(capacity);
		layoutManager = layout;
	}

	public short add(Node child) {
		// The parent link is what containsChild and other code that walks up through getParent
		// rely on; plain nodes get no parent.
		if (child instanceof Component) {
			((Component) child).parent = this;
		}
		return super.add(child);
	}

	public final void addChild(Component component, Object constraint) {
		add(component);
		// The component is added first and the layout is told afterwards, so a container built
		// without a layout cannot take addChild.
		layoutManager.addLayoutComponent(this, component, constraint);
	}

	public final void removeChild(Node child) {
		remove(child);
	}

	/**
	 * Without relayout the remaining children keep their old places until the next size change or
	 * layoutChildren call.
	 */
	public final void removeChild(Node child, boolean relayout) {
		remove(child);
		if (relayout) {
			layoutChildren();
		}
	}

	public final Layout getLayout() {
		return layoutManager;
	}

	/**
	 * A plain node gives null.
	 */
	public Component childAt(int index) {
		return children[index] instanceof Component ? (Component) children[index] : null;
	}

	public final boolean containsChild(Component component) {
		Container parent = component.getParent();
		// The walk climbs through every ancestor, so any descendant counts, not only direct
		// children; a component with no parent gives false.
		while (parent != null && parent != this) {
			parent = parent.getParent();
		}
		return parent == this;
	}

	public void layoutChildren() {
		if (layoutManager != null) {
			layoutManager.layoutContainer(this);
		}
	}

	public final void setDirty(boolean dirty) {
		if (dirty) {
			layoutChildren();
		}
	}

	public void setSizeValues(int width, int height) {
		super.setSizeValues(width, height);
		layoutChildren();
	}

	public void layoutContents(int width, int height) {
		setSizeValues(width, height);
	}

	public void setSize(int width, int height) {
		layoutContents(width, height);
	}

	public int getPreferredWidth() {
		// A null max asks the layout for an uncapped size.
		return layoutManager == null ? getWidth() : layoutManager.preferredSize(this, null).x;
	}

	public int getPreferredHeight() {
		return layoutManager == null ? getHeight() : layoutManager.preferredSize(this, null).y;
	}

	public boolean isSelectionHandler() {
		return false;
	}

	/**
	 * Told by the BorderContainer when a descendant is selected.
	 */
	public void propagateSelection(Component component) {
	}

	/**
	 * Children are tried from the topmost down; a point on no child hits the container itself.
	 */
	public Component findComponentAt(int x, int y, Point origin) {
		if (!visible || !containsPoint(x, y)) {
			return null;
		}
		// The position is added on the way in and is only taken off when no child is hit, so on a
		// hit origin holds the summed positions of the containers passed through.
		origin.add(position);
		for (int i = count - 1; i >= 0; --i) {
			Component child = childAt(i);
			// Child tests get coordinates relative to this container; nodes that are not
			// Components are skipped.
			Component hit = child == null ? null : child.findComponentAt(x - getX(), y - getY(), origin);
			if (hit != null) {
				return hit;
			}
		}
		origin.subtract(position);
		return this;
	}
}
