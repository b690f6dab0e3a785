package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Selection list driven by keys and pointer; its children are the items. The cursor is not a
 * child: it is ticked and painted after the items, at the anchor point of the selected one.
 */
public abstract class BaseMenu extends Screen implements KeyHandler, PointerListener {

	protected final MenuListener host;
	protected final int menuId;
	protected int selectedIndex;
	protected int itemCount;
	protected boolean wrapAround;
	private Node cursor;
	private int cursorAnchor;

	protected BaseMenu(MenuListener host, int menuId, int capacity) {
		super(capacity);
		this.host = host;
		this.menuId = menuId;
	}

	public short add(Node child) {
		short index = super.add(child);
		itemCount = count;
		return index;
	}

	public final void setWrapping(boolean wrap) {
		wrapAround = wrap;
	}

	/**
	 * An index out of range wraps round when wrapping is on and is clamped otherwise. The host
	 * hears of a change through handleEvent.
	 */
	public void setSelectedIndex(int index) {
		if (index < 0) {
			index = wrapAround ? itemCount - 1 : 0;
		} else if (index >= itemCount) {
			index = wrapAround ? 0 : itemCount - 1;
		}

		if (index != selectedIndex) {
			selectedIndex = index;
			host.handleEvent(this, menuId, index);
		}
		placeCursor();
	}

	/**
	 * The anchor is a Graphics anchor on the selected item (6 = left edge, vertical centre); the
	 * mode is always 1 and not used.
	 */
	public final void setCursor(Node cursor, byte mode, int anchor) {
		this.cursor = cursor;
		cursorAnchor = anchor;
		placeCursor();
	}

	public final Node getCursor() {
		return cursor;
	}

	private final void placeCursor() {
		if (cursor != null) {
			Node item = children[selectedIndex];
			Point anchor = item.getAnchorPoint(cursorAnchor);
			cursor.setAnchoredPosition(item.getX() + anchor.x, item.getY() + anchor.y);
		}
	}

	public void layout(int width, int height) {
		super.layout(width, height);
		placeCursor();
	}

	/**
	 * Told when an item's content changed; the cursor follows the item.
	 */
	public void onItemChanged(Node node, byte change, int value) {
		placeCursor();
	}

	/**
	 * Confirms the selected item to the host.
	 */
	protected void select() {
		host.handleCommand(this, menuId, selectedIndex);
	}

	public void handleKey(int key) {
		switch (key) {
		case 1:
		case 50:
			setSelectedIndex(selectedIndex - 1);
			break;
		case 6:
		case 56:
			setSelectedIndex(selectedIndex + 1);
			break;
		case 8:
		case 53:
			select();
		}
	}

	public void handleKeyRelease(int key) {
	}

	/**
	 * Works in screen coordinates: the first item containing the point, or -1.
	 */
	protected int findItemAt(int x, int y) {
		x -= position.x;
		y -= position.y;
		for (int i = 0; i < itemCount; ++i) {
			if (children[i].containsPoint(x, y)) {
				return i;
			}
		}
		return -1;
	}

	public void onPointerPressed(int x, int y) {
		int index = findItemAt(x, y);
		if (index >= 0) {
			setSelectedIndex(index);
		}
	}

	public void onPointerDragged(int x, int y) {
		onPointerPressed(x, y);
	}

	/**
	 * Releasing over the selected item confirms it.
	 */
	public void onPointerReleased(int x, int y) {
		if (findItemAt(x, y) == selectedIndex) {
			select();
		}
	}

	public void update(int ms) {
		super.update(ms);
		if (cursor instanceof Tickable) {
			((Tickable) cursor).update(ms);
		}
	}

	protected void renderContent(Graphics g) {
		super.renderContent(g);
		if (cursor != null) {
			cursor.paint(g);
		}
	}
}
