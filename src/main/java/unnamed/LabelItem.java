/*
 * Menu label that shows one TextLine and is never focusable. Changing the font, or the text with
 * updateSize set, refreshes the item so its size follows; without updateSize only the text
 * changes.
 */
package unnamed;

/**
 * Item label padrão dos menus.
 */
public class LabelItem extends ContentItem {

	protected final TextLine textItem;

	public LabelItem(Font font, String text) {
		super(new TextLine(font, text));
		this.textItem = ((TextLine) this.content);
		setFocusable(false);
	}

	public final void setText(String text) {
		setText(text, true);
	}

	public final void setFont(Font font) {
		this.textItem.setFont(font);
		refresh();
	}

	public final void setText(String text, boolean updateSize) {
		this.textItem.setText(text, updateSize);
		if (updateSize) {
			refresh();
		}
	}
}
