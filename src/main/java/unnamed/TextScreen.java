package unnamed;

/**
 * A page of text under a header band, on a body layer; both layers draw nothing until given a
 * fill colour. Up and down (held or dragged) scroll the text; with autoScroll it also scrolls by
 * itself and starts again from below once it has passed. Fire, the soft keys and a tap go back to
 * backState.
 */
public final class TextScreen extends Screen implements KeyHandler, PointerListener {

	private final byte backState;
	private final boolean autoScroll;
	private final FillLayer header = new FillLayer(-1);
	private final FillLayer body = new FillLayer(-1);
	private final Screen view = new Screen(1);
	private final TextLabel label;
	/**
	 * 30 pixels a second by itself, four times that while a key is held.
	 */
	private final Ticker scroller = new Ticker(30);
	private int offset;
	private int direction;
	private int pointerY;
	private boolean dragged;

	public TextScreen(int backState, Font font, int textId, boolean autoScroll) {
		this(backState, font, GameBase.getString(textId), autoScroll, null);
	}

	public TextScreen(int backState, Font font, String text, boolean autoScroll, Node[] inline) {
		super(3);
		this.backState = (byte) backState;
		this.autoScroll = autoScroll;
		this.label = new TextLabel(font, text, Config.screenWidth, inline);
		this.view.addChild(this.label);
		this.addChild(this.body);
		this.addChild(this.header);
		this.addChild(this.view);
		this.setSizeValues(Config.screenWidth, Config.screenHeight);
	}

	public final Node getHeaderLayer() {
		return this.header;
	}

	public final Node getBodyLayer() {
		return this.body;
	}

	/**
	 * The header is one line of the font high; the text sits 4 pixels inside the rest.
	 */
	public final void setSizeValues(int width, int height) {
		super.setSizeValues(width, height);
		int top = this.label.getFont().getHeight();
		this.body.setSizeValues(width, height);
		this.header.setSizeValues(width, top);
		this.view.setPosition(4, top + 4);
		this.view.setSizeValues(width - 8, height - top - 8);
		this.label.setSizeValues(width - 8, 0);
		this.scrollTo(this.offset);
	}

	private final void scrollTo(int to) {
		int min = this.autoScroll ? -this.view.getHeight() : 0;
		int max = this.label.getTextHeight() - (this.autoScroll ? 0 : this.view.getHeight());
		if (this.autoScroll && to > max) {
			to = min;
		}
		this.offset = Math.max(min, Math.min(to, max));
		this.label.setPosition(0, -this.offset);
	}

	public final void update(int ms) {
		super.update(ms);
		int step = this.scroller.advance(ms);
		this.scrollTo(this.offset + (this.autoScroll ? step : 0) + this.direction * step * 4);
	}

	public final void handleKey(int key) {
		switch (key) {
		case 1:
		case 50:
			this.direction = -1;
			this.scrollTo(this.offset - this.label.getFont().getHeight());
			break;
		case 6:
		case 56:
			this.direction = 1;
			this.scrollTo(this.offset + this.label.getFont().getHeight());
			break;
		case 8:
		case 53:
		case 16711681:
		case 16711682:
		case 16711683:
		case 16711684:
		case 16711685:
			GameBase.runSafely(this.backState);
		}
	}

	public final void handleKeyRelease(int key) {
		this.direction = 0;
	}

	public final void onPointerPressed(int x, int y) {
		this.pointerY = y;
		this.dragged = false;
	}

	public final void onPointerDragged(int x, int y) {
		// The press comes as a drag to the same point too; only a move makes it a drag.
		this.dragged |= y != this.pointerY;
		this.scrollTo(this.offset + this.pointerY - y);
		this.pointerY = y;
	}

	public final void onPointerReleased(int x, int y) {
		if (!this.dragged) {
			GameBase.runSafely(this.backState);
		}
	}
}
