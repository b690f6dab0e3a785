package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * On-screen keyboard that BorderContainer shows in its south while a Token is edited: a press on a
 * key types its character into the token ('<' takes one away).
 */
public class Dragger extends Component {

	private static final String KEYS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789 <";
	private static final int COLUMNS = 10;
	private final TextLine pen = new TextLine(AppMain.getFont(2), null);
	private final int rowHeight = pen.getFont().getHeight() + 8;
	private Token token;

	public Dragger() {
		super(0);
	}

	/**
	 * The keyboard has no separate buttons.
	 */
	public final Container getButtonContainer() {
		return null;
	}

	public final void setToken(Token token) {
		this.token = token;
	}

	/**
	 * Takes the given width and the height of its rows.
	 */
	public final void resize(int width, int height) {
		setSizeValues(width, (KEYS.length() + COLUMNS - 1) / COLUMNS * rowHeight);
	}

	public void pointerPressed(int x, int y) {
		int key = (y - getY()) / rowHeight * COLUMNS + (x - getX()) * COLUMNS / getWidth();
		if (token != null && key >= 0 && key < KEYS.length()) {
			char c = KEYS.charAt(key);
			token.keyPressed(c == '<' ? 0xFF0003 : c);
		}
	}

	protected void renderContent(Graphics g) {
		g.setColor(0x0f6981);
		g.fillRect(scratchRect.x, scratchRect.y, size.x, size.y);
		g.setColor(0x32abca);
		for (int i = 0; i < KEYS.length(); ++i) {
			int x = scratchRect.x + i % COLUMNS * size.x / COLUMNS;
			int y = scratchRect.y + i / COLUMNS * rowHeight;
			char c = KEYS.charAt(i);
			g.drawRect(x, y, size.x / COLUMNS - 1, rowHeight - 1);
			pen.drawChar(g, c, x + (size.x / COLUMNS - pen.getFont().charWidth(c) >> 1), y + 4);
		}
	}
}
