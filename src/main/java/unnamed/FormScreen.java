package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Screen of the online module, shown in the centre of a BorderContainer: a list of items with a
 * scroll bar on the right that scrolls to the selected item. Subclasses listen to their own items;
 * AppMain gives each screen its id and the id of the screen it goes back to.
 */
public class FormScreen extends Container implements EventListener {

	protected int backId = -1;
	private final Container items;
	private final BorderedPanel scrollBar = new BorderedPanel((byte) 0);
	private Component focused;

	public FormScreen(int capacity) {
		this(capacity, new BoxLayout((byte) 1, 4));
	}

	public FormScreen(int capacity, Layout layout) {
		super(2);
		items = new Container(capacity, layout);
		super.add(items);
		super.add(scrollBar);
	}

	/**
	 * Adds an item to the list.
	 */
	public short add(Node item) {
		return items.add(item);
	}

	public final Form getItem(int index) {
		return (Form) items.childAt(index);
	}

	public final void goBack() {
		AppMain.postEvent(backId);
	}

	public final BorderedPanel getScrollBar() {
		return scrollBar;
	}

	/**
	 * Sets the height until the BorderContainer lays the screen out.
	 */
	public final void setHeight(int height) {
		size.y = height;
	}

	public void onEvent(PendingItem item) {
	}

	public void layoutChildren() {
		setBounds(getWidth(), getHeight());
	}

	/**
	 * Lays the list out at its preferred height, left of the scroll bar.
	 */
	public void setBounds(int width, int height) {
		size.set(width, height);
		items.layoutContents(width - scrollBar.getWidth(), items.getPreferredHeight());
		scrollBar.setPosition(width - scrollBar.getWidth(), 0);
		scrollBar.setSizeValues(scrollBar.getWidth(), height);
		propagateSelection(focused);
	}

	public final boolean isSelectionHandler() {
		return true;
	}

	/**
	 * Scrolls as little as needed to show the selected component, and updates the scroll bar.
	 */
	public void propagateSelection(Component component) {
		focused = component;
		int scroll = -items.getY();
		if (component != null) {
			int top = 0;
			for (Component c = component; c != items && c != null; c = c.getParent()) {
				top += c.getY();
			}
			scroll = Math.max(Math.min(scroll, top), top + component.getHeight() - getHeight());
		}
		scroll = MathUtil.clamp(scroll, 0, Math.max(0, items.getHeight() - getHeight()));
		items.setPosition(0, -scroll);
		scrollBar.setVisible(items.getHeight() > getHeight());
		if (scrollBar.isVisible()) {
			scrollBar.setRange(getHeight(), scroll, items.getHeight());
		}
	}

	protected void renderContent(Graphics g) {
		g.setColor(0x32abca);
		g.fillRect(scratchRect.x, scratchRect.y, size.x, size.y);
		super.renderContent(g);
	}
}
