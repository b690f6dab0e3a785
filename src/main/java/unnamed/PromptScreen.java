package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Shows the images dir + "0.png" to dir + (count - 1) + ".png" one after another, centred on a
 * full screen of the given colour (-1 is white), each for time tenths of a second or until a key
 * or a tap. After the last one the program goes on to nextState.
 */
public final class PromptScreen extends Screen implements KeyHandler, PointerListener {

	private final byte nextState;
	private final byte count;
	private final String dir;
	private final int duration;
	private final int color;
	private byte index = -1;
	private int elapsed;

	public PromptScreen(int nextState, byte count, String dir, int time, int color) {
		super(1);
		this.nextState = (byte) nextState;
		this.count = count;
		this.dir = dir;
		this.duration = time * 100;
		this.color = color;
		this.setSizeValues(Config.screenWidth, Config.screenHeight);
		this.next();
	}

	private final void next() {
		if (++this.index < this.count) {
			this.clear();
			ImageSprite image = new ImageSprite(this.dir + this.index + ".png");
			image.setAnchor(3);
			image.setAnchoredPosition(this.getWidth() >> 1, this.getHeight() >> 1);
			this.addChild(image);
			this.elapsed = 0;
		} else {
			GameBase.runSafely(this.nextState);
		}
	}

	public final void update(int ms) {
		super.update(ms);
		this.elapsed += ms;
		if (this.index < this.count && this.elapsed >= this.duration) {
			this.next();
		}
	}

	protected final void renderContent(Graphics g) {
		g.setColor(this.color);
		g.fillRect(scratchRect.x, scratchRect.y, this.size.x, this.size.y);
		super.renderContent(g);
	}

	public final void handleKey(int key) {
		if (this.index < this.count) {
			this.next();
		}
	}

	public final void handleKeyRelease(int key) {
	}

	public final void onPointerPressed(int x, int y) {
	}

	public final void onPointerDragged(int x, int y) {
	}

	public final void onPointerReleased(int x, int y) {
		this.handleKey(0);
	}
}
