package unnamed;

/**
 * Base of the online module's form toolkit: a node with an id, focus, navigation links and one
 * listener, which receives the component's events as PendingItems (0 focus gained, 1 focus lost,
 * 2 key pressed, 3 key released, 4 to 6 pointer pressed, dragged and released, with the key code
 * or the point in the component's own space as payload).
 */
public abstract class Component extends Screen {

	Container parent;
	private int id = -1;
	private boolean focusable;
	private EventListener listener;
	private Component upLink;
	private Component leftLink;
	private Component rightLink;
	private Component downLink;

	public Component(int capacity) {
		super(capacity);
	}

	public final int getId() {
		return id;
	}

	public final int getIndex() {
		return id;
	}

	public final int getSelection() {
		return id;
	}

	public final int getSelectedIndex() {
		return id;
	}

	public final void setIndex(int id) {
		this.id = id;
	}

	public final boolean isFocusable() {
		return focusable;
	}

	public final void setFocusable(boolean focusable) {
		this.focusable = focusable;
	}

	public final boolean isEnabled() {
		return true;
	}

	/**
	 * Whether a press on the component opens the on-screen keyboard.
	 */
	public boolean isDraggable() {
		return false;
	}

	/**
	 * Whether the component keeps the direction keys from moving the selection.
	 */
	public boolean handlesNavigation() {
		return false;
	}

	public void setSelected(boolean selected) {
		post(new PendingItem(this, selected ? 0 : 1));
	}

	public final Container getParent() {
		return parent;
	}

	/**
	 * The BorderContainer the component is shown in, or null.
	 */
	public BorderContainer self() {
		return parent == null ? null : parent.self();
	}

	public final Component getUpLink() {
		return upLink;
	}

	public final Component getLeftLink() {
		return leftLink;
	}

	public final Component getRightLink() {
		return rightLink;
	}

	public final Component getDownLink() {
		return downLink;
	}

	public final void setPrevious(Component component) {
		leftLink = component;
	}

	public final void setNext(Component component) {
		rightLink = component;
	}

	public final void setDownLink(Component component) {
		downLink = component;
	}

	public final void setUpLink(Component component) {
		upLink = component;
	}

	public void keyPressed(int key) {
		post(new PendingItem(this, 2, new Integer(key)));
	}

	public void keyReleased(int key) {
		post(new PendingItem(this, 3, new Integer(key)));
	}

	/**
	 * Pointer coordinates are in the parent's space, as for containsPoint.
	 */
	public void pointerPressed(int x, int y) {
		post(new PendingItem(this, 4, new Point(x - getX(), y - getY())));
	}

	public void pointerDragged(int x, int y) {
		post(new PendingItem(this, 5, new Point(x - getX(), y - getY())));
	}

	public void pointerReleased(int x, int y) {
		post(new PendingItem(this, 6, new Point(x - getX(), y - getY())));
	}

	public int getPreferredWidth() {
		return getWidth();
	}

	public int getPreferredHeight() {
		return getHeight();
	}

	public final Point getPreferredSize() {
		return new Point(getPreferredWidth(), getPreferredHeight());
	}

	/**
	 * Fills out with the sum of the positions of the component and its ancestors.
	 */
	public final void getAbsolutePosition(Point out) {
		out.set(0, 0);
		for (Component c = this; c != null; c = c.parent) {
			out.add(c.position);
		}
	}

	public final void addListener(EventListener listener) {
		this.listener = listener;
	}

	public final void post(PendingItem item) {
		if (listener != null) {
			listener.onEvent(item);
		}
	}

	/**
	 * Takes the preferred size and lays out the parent again.
	 */
	public void refresh() {
		setSize(getPreferredWidth(), getPreferredHeight());
		if (parent != null) {
			parent.layoutChildren();
		}
	}

	/**
	 * The deepest visible component at the point, given in the parent's space; origin gains the
	 * positions of the hit component's ancestors below the caller.
	 */
	public Component findComponentAt(int x, int y, Point origin) {
		return visible && containsPoint(x, y) ? this : null;
	}
}
