package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Caption over a soft key, in the bottom-left (slot 0) or bottom-right (slot 2) corner. A
 * positive duration hides it again after that many milliseconds.
 */
public final class SoftKeyLabel extends Node implements Tickable {

	private final byte slot;
	private Node content;
	private int remaining;

	public SoftKeyLabel(byte slot) {
		this.slot = slot;
		setVisible(false);
	}

	public final void show(Node content, int duration, boolean visible) {
		this.content = content;
		remaining = duration;
		setVisible(content != null && visible);
		if (content != null) {
			setSizeValues(content.getWidth(), content.getHeight());
			setPosition(slot == 0 ? 2 : Config.screenWidth - getWidth() - 2, Config.screenHeight - getHeight() - 2);
		}
	}

	public final void update(int ms) {
		if (remaining > 0) {
			remaining -= ms;
			if (remaining <= 0) {
				setVisible(false);
			}
		}
	}

	protected void renderContent(Graphics g) {
		content.paint(g);
	}
}
