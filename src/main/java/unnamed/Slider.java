package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Skin that fills the item with its background colour and outlines it with its foreground colour,
 * both with rounded corners; a negative colour draws nothing.
 */
public class Slider extends Group {

	private int backgroundColor;
	private int foregroundColor = -1;
	private final int arc;

	public Slider() {
		this(-1, 0);
	}

	public Slider(int color, int arc) {
		super(0);
		this.backgroundColor = color;
		this.arc = arc;
	}

	public final void setBackgroundColor(int color) {
		backgroundColor = color;
	}

	public final void setFillColor(int color) {
		setBackgroundColor(color);
	}

	public final void setForegroundColor(int color) {
		foregroundColor = color;
	}

	public final void setBorderColor(int color) {
		setForegroundColor(color);
	}

	public Group copy() {
		Slider copy = new Slider(backgroundColor, arc);
		copy.foregroundColor = foregroundColor;
		copy.setPadding(getLeft(), getTop(), getRight(), getBottom());
		return copy;
	}

	protected void renderContent(Graphics g) {
		if (backgroundColor >= 0) {
			g.setColor(backgroundColor);
			g.fillRoundRect(scratchRect.x, scratchRect.y, size.x, size.y, arc, arc);
		}
		if (foregroundColor >= 0) {
			g.setColor(foregroundColor);
			g.drawRoundRect(scratchRect.x, scratchRect.y, size.x - 1, size.y - 1, arc, arc);
		}
	}
}
