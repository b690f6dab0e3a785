package unnamed;

/**
 * Button of the online forms: a focusable LabelItem that turns the select keys and a tap into
 * event 7.
 */
public class Form extends LabelItem {

	public Form(Font font, String text) {
		super(font, text);
		setFocusable(true);
	}

	public void keyPressed(int key) {
		switch (key) {
		case 8:
		case '5':
		case 0xFF0001:
			post(new PendingItem(this, 7));
			break;
		default:
			super.keyPressed(key);
		}
	}

	public void pointerReleased(int x, int y) {
		if (containsPoint(x, y)) {
			post(new PendingItem(this, 7));
		}
	}

	/**
	 * Puts a badge on the button's top left corner.
	 */
	public final void setIcon(Node icon) {
		add(icon);
	}
}
