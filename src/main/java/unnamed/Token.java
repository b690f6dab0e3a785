package unnamed;

/**
 * Text field: typed characters are added, the clear key takes the last one away, and a press opens
 * the on-screen keyboard. Other keys are passed on as events.
 */
public class Token extends LabelItem {

	public Token(Font font, String text) {
		super(font, text);
		setFocusable(true);
	}

	public final boolean isDraggable() {
		return true;
	}

	public final String getText() {
		return textItem.getText();
	}

	public void keyPressed(int key) {
		String text = getText();
		if (key == 0xFF0003 && text.length() > 0) {
			setText(text.substring(0, text.length() - 1));
		} else if (key >= ' ' && key < 0x100 && text.length() < 12) {
			setText(text + (char) key);
		} else {
			super.keyPressed(key);
		}
	}
}
