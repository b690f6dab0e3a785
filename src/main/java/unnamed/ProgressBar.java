package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * The tile repeated over the node and scrolling left by rate pixels a second times the speed;
 * the progress is how far it has scrolled, within one tile width.
 */
public final class ProgressBar extends FillLayer {

	private final Ticker scroller;
	private int speed;
	private int progress;

	public ProgressBar(ImageSprite tile, int rate, int progress) {
		super(tile);
		scroller = new Ticker(rate);
		setProgress(progress);
	}

	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	public final void setProgress(int progress) {
		this.progress = progress % child.getWidth();
	}

	public final void update(int ms) {
		super.update(ms);
		setProgress(progress + speed * scroller.advance(ms));
	}

	/**
	 * Tiles from an origin moved left by the progress; the clip still bounds the drawing.
	 */
	protected final void renderContent(Graphics g) {
		scratchRect.subtract(progress, 0);
		super.renderContent(g);
		scratchRect.add(progress, 0);
	}
}
