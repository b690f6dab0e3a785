package unnamed;

/**
 * Background skin of a ContentItem. The padding keeps the item's content off the skin's edges;
 * each item needs its own copy.
 */
public abstract class Group extends SpriteGroup {

	private int left;
	private int top;
	private int right;
	private int bottom;

	public Group(int capacity) {
		super(capacity);
	}

	public final void setPadding(int left, int top, int right, int bottom) {
		this.left = left;
		this.top = top;
		this.right = right;
		this.bottom = bottom;
	}

	public final int getLeft() {
		return left;
	}

	public final int getTop() {
		return top;
	}

	public final int getRight() {
		return right;
	}

	public final int getBottom() {
		return bottom;
	}

	public final Node getChild(int index) {
		return childAt(index);
	}

	/**
	 * Shows the item's state: 0 normal, 1 focused.
	 */
	public void applyStyle(int state) {
	}

	public abstract Group copy();
}
