package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped at the label's width: words break at spaces, lines at '\n'. The tag <ALN_H>
 * centres the lines from there on, and <IMG_n> puts node n of the inline array in the text like a
 * word; a line is as high as its highest node. Unknown tags are dropped.
 */
public class TextLabel extends Node implements Tickable {

	private final Font font;
	private final Node[] inline;
	private String text;
	private int textHeight;
	private boolean autoSize = true;
	/**
	 * The words (TextLine) and inline nodes placed by the last layout.
	 */
	private final Vector runs = new Vector();
	private final Vector line = new Vector();
	private int lineX;
	private int lineY;
	private int lineHeight;
	private boolean centred;

	public TextLabel(Font font, String text, int width) {
		this(font, text, width, null);
	}

	public TextLabel(int fontId, String text, int width) {
		this(GameBase.getFont(fontId), text, width, null);
	}

	public TextLabel(Font font, int textId, int width) {
		this(font, GameBase.getString(textId), width, null);
	}

	public TextLabel(Font font, String text, int width, Node[] inline) {
		this.font = font;
		this.inline = inline;
		this.text = text;
		setSizeValues(width, 0);
	}

	public final void setText(String text) {
		this.text = text;
		setSizeValues(size.x, size.y);
	}

	/**
	 * While on (the default), every layout makes the height that of the text.
	 */
	public final void setAutoSize(boolean autoSize) {
		this.autoSize = autoSize;
	}

	public final Font getFont() {
		return font;
	}

	public final int getTextHeight() {
		return textHeight;
	}

	public final int measureHeight() {
		return getTextHeight();
	}

	public final int getContentHeight() {
		return getTextHeight();
	}

	/**
	 * Wraps the text again at the new width.
	 */
	public void setSizeValues(int width, int height) {
		layoutText(width);
		super.setSizeValues(width, autoSize ? textHeight : height);
	}

	private final void layoutText(int width) {
		runs.removeAllElements();
		lineX = 0;
		lineY = 0;
		lineHeight = font.getHeight();
		centred = false;
		String s = text == null ? "" : text;
		int length = s.length();
		int start = 0;
		// A '\n' past the end closes the last line.
		for (int i = 0; i <= length; ++i) {
			char c = i < length ? s.charAt(i) : '\n';
			int end = c == '<' ? s.indexOf('>', i) : -1;
			if (c == ' ' || c == '\n' || end > 0) {
				if (i > start) {
					place(new TextLine(font, s.substring(start, i)), width);
				}

				if (c == '\n' && (i < length || !line.isEmpty())) {
					breakLine(width);
				} else if (end > 0) {
					String tag = s.substring(i + 1, end);
					if (tag.equals("ALN_H")) {
						centred = true;
					} else if (tag.startsWith("IMG_")) {
						place(inline[Integer.parseInt(tag.substring(4))], width);
					}
					i = end;
				}
				start = i + 1;
			}
		}
		textHeight = lineY;
	}

	private final void place(Node item, int width) {
		if (lineX > 0 && lineX + item.getWidth() > width) {
			breakLine(width);
		}
		item.setPosition(lineX, lineY);
		line.addElement(item);
		runs.addElement(item);
		lineX += item.getWidth() + font.charWidth(' ');
		lineHeight = Math.max(lineHeight, item.getHeight());
	}

	private final void breakLine(int width) {
		if (centred) {
			// lineX still counts the space after the last item.
			int shift = width - lineX + font.charWidth(' ') >> 1;
			for (int i = 0; i < line.size(); ++i) {
				((Node) line.elementAt(i)).translate(shift, 0);
			}
		}
		line.removeAllElements();
		lineX = 0;
		lineY += lineHeight;
		lineHeight = font.getHeight();
	}

	public void update(int ms) {
		for (int i = 0; i < runs.size(); ++i) {
			if (runs.elementAt(i) instanceof Tickable) {
				((Tickable) runs.elementAt(i)).update(ms);
			}
		}
	}

	protected void renderContent(Graphics g) {
		for (int i = 0; i < runs.size(); ++i) {
			((Node) runs.elementAt(i)).paint(g);
		}
	}
}
