/*
 * A vertical menu of text labels or supplied nodes, optionally under a header, centred on
 * Config.marginX. setSelectedIndex adjusts moves that reach minIndex and stores the result per
 * menu id in the static savedIndexes, which every Menu shares. It also scrolls the whole menu to
 * keep the item on screen.
 */
package unnamed;

import java.util.Hashtable;

public class Menu extends BaseMenu implements Drawable {

	/**
	 * Indices are stored as bytes, so they must fit in -128..127. A negative defaultIndex turns
	 * off the jump keys.
	 */
	protected final byte defaultIndex;
	protected final byte minIndex;
	protected static final Hashtable savedIndexes = new Hashtable();
	private final Node headerItem;
	private final Font font;
	private final Node[] items;
	private final byte itemSpacing;

	public Menu(MenuListener host, int menuId, Font font, int[] textIds, int spacing, int minIndex, int defaultIndex) {
		this(host, menuId, font, textIds, spacing, minIndex, defaultIndex, (Node)null);
	}

	public Menu(MenuListener host, int menuId, Font font, int[] textIds, int spacing, int minIndex, int defaultIndex, Node header) {
		this(host, menuId, font, textIds, (Node[])null, (String[])null, spacing, minIndex, defaultIndex, header);
	}

	protected Menu(MenuListener host, int menuId, Font font, int[] textIds, Node[] nodes, String[] texts, int spacing, int minIndex, int defaultIndex, Node header) {
		// One of textIds or texts must be non-null, and it alone sets the item count, so a nodes
		// array must be no longer. A header adds one child.
		super(host, menuId, (textIds == null?texts.length:textIds.length) + (header == null?0:1));
		this.defaultIndex = (byte)defaultIndex;
		this.minIndex = (byte)minIndex;
		this.itemSpacing = (byte)spacing;
		int fontHeight = font == null?0:font.getHeight();
		this.headerItem = header;
		this.font = font;
		if(header != null) {
			this.addChild(header);
			header.setAnchorOffset(header.getWidth() >> 1, 0);
			header.setAnchoredPosition(Config.marginX, 0);
		}

		int count = textIds == null?texts.length:textIds.length;
		this.items = new Node[count];
		if(nodes == null) {
			for(int i = 0; i < count; ++i) {
				TextLine label = new TextLine(font, texts == null?GameBase.getString(textIds[i]):texts[i]);
				this.items[i] = label;
				this.addChild(label);
			}
		} else {
			for(int i = 0; i < nodes.length; ++i) {
				this.addChild(nodes[i]);
				this.items[i] = nodes[i];
			}
		}

		this.setWrapping(true);
		// Restore the selection last used in this menu.
		Integer saved = (Integer)savedIndexes.get(new Integer(menuId));
		// With no saved entry the menu starts at minIndex, a saved defaultIndex starts at 0, and
		// any other saved index is reused.
		if(saved == null) {
			this.setSelectedIndex(minIndex);
		} else if(saved.intValue() == defaultIndex) {
			this.setSelectedIndex(0);
		} else {
			this.setSelectedIndex(saved.intValue());
		}

		this.layout(Config.screenWidth, Config.screenHeight);
		// Repeated after layout so the scroll check uses the real item positions.
		this.setSelectedIndex(this.selectedIndex);
	}

	public Menu(MenuListener host, int menuId, Font font, String[] texts, int spacing, int minIndex, int defaultIndex, Node header) {
		this(host, menuId, font, (int[])null, (Node[])null, texts, spacing, minIndex, defaultIndex, header);
	}

	public void layout(int width, int height) {
		// Requires at least one item. extra is how much taller the cursor is than the first item:
		// half goes above the items and all of it below. For example, cursor 30 and item 20 give
		// extra 10 and a first y of 5.
		int extra = this.getCursor() == null?0:Math.max(this.getCursor().getHeight() - this.items[0].getHeight(), 0);
		int y = extra >> 1;
		if(this.headerItem != null) {
			this.headerItem.setAnchorOffset(this.headerItem.getWidth() >> 1, 0);
			this.headerItem.setAnchoredPosition(Config.marginX, 0);
			y += this.headerItem.getHeight();
		}

		// Each item is anchored at Config.marginX, and y grows by its height plus itemSpacing.
		// With extra 10, a header 20 high and items 16 high with spacing 4, the items land at y
		// 25, 45 and 65.
		for(int i = 0; i < this.items.length; ++i) {
			this.items[i].setAnchor(17);
			this.items[i].setAnchoredPosition(Config.marginX, y);
			y += this.items[i].getHeight() + this.itemSpacing;
		}

		// The width is always Config.screenWidth, and the height is the final y plus extra.
		super.layout(Config.screenWidth, y + extra);
		this.setSelectedIndex(this.selectedIndex);
	}

	public void onItemChanged(Node node, byte change, int value) {
		super.onItemChanged(node, change, value);
		this.setSize(this.getWidth(), this.getHeight());
	}

	public void handleKey(int key) {
		switch(key) {
		// Forwards key 53 to the base handler. The three codes below first select defaultIndex,
		// and they do nothing when it is negative.
		case 16711681:
			super.handleKey(53);
			break;
		case 16711682:
		case 16711683:
		case 16711685:
			if(this.defaultIndex >= 0) {
				this.setSelectedIndex(this.defaultIndex);
				super.handleKey(53);
			}
			break;
		default:
			super.handleKey(key);
		}

	}

	// Keeps the selection at or below minIndex, remembers it and scrolls it into view.
	public final void setSelectedIndex(int index) {
		int previous = this.selectedIndex;
		super.setSelectedIndex(index);
		// Moving from minIndex to below it goes to 0 when minIndex is 0, else to the last item
		// when wrapping, else stays at minIndex. Coming from below minIndex, or from the last
		// item, snaps to minIndex. With minIndex 1, five items and wrapping, moving up from 1
		// lands on 4.
		if(this.selectedIndex <= this.minIndex) {
			if(previous >= this.minIndex && previous != this.itemCount - 1) {
				if(previous == this.minIndex && this.selectedIndex < this.minIndex) {
					if(this.minIndex == 0) {
						super.setSelectedIndex(0);
					} else {
						super.setSelectedIndex(this.wrapAround?this.itemCount - 1:this.minIndex);
					}
				}
			} else {
				super.setSelectedIndex(this.minIndex);
			}
		}

		savedIndexes.put(new Integer(this.menuId), new Integer(this.selectedIndex));
		Node item = this.childAt(this.selectedIndex);
		int top = this.getY() + item.getY();
		// For example, screen 320, menu y 0 and an item at 300 that is 40 high give a new y of 320
		// - 300 - 40 = -20.
		if(top < 0) {
			this.setPosition(this.getX(), -item.getY());
		} else if(top + item.getHeight() > Config.screenHeight) {
			this.setPosition(this.getX(), this.getY() + Config.screenHeight - top - item.getHeight());
		}

	}

	protected final int findItemAt(int x, int y) {
		// Converts to menu coordinates. Children below minIndex are never hit, and -1 means no
		// child holds the point.
		x -= this.position.x;
		y -= this.position.y;

		for(byte i = this.minIndex; i < this.itemCount; ++i) {
			if(this.children[i].containsPoint(x, y)) {
				return i;
			}
		}

		return -1;
	}

	public void onShow() {}

	public void onHide() {}

	public void setSize(int width, int height) {
		this.layout(width, height);
	}
}
