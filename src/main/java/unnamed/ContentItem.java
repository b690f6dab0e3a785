/*
 * ContentItem shows one content node, with an optional background Group placed under it at child
 * index 0. The background's padding is added to the content's size to give the preferred size. On
 * a resize, the background is laid out to the full size, and the content is centred across and set
 * at the background's top padding. Selection switches the background's style between 0 and 1.
 */
package unnamed;

/**
 * Component showing one node, centred across and inside the padding of its background skin.
 * Items are focusable unless told otherwise.
 */
public class ContentItem extends Component {

	protected Node content;
	private Group background;

	public ContentItem(Node content) {
		super(3);
		this.content = content;
		add(content);
		setFocusable(true);
	}

	/**
	 * Replaces the background skin.
	 */
	public final void setContent(Group background) {
		remove(this.background);
		this.background = background;
		addAt(background, 0);
		background.applyStyle(0);
		refresh();
	}

	public final Group getBackground() {
		return background;
	}

	public void setSelected(boolean selected) {
		super.setSelected(selected);
		if (background != null) {
			background.applyStyle(selected ? 1 : 0);
		}
	}

	public int getPreferredWidth() {
		return content.getWidth()
				+ (background == null ? 0 : background.getLeft() + background.getRight());
	}

	public int getPreferredHeight() {
		return content.getHeight()
				+ (background == null ? 0 : background.getTop() + background.getBottom());
	}

	public void setSizeValues(int width, int height) {
		super.setSizeValues(width, height);
		int top = 0;
		if (background != null) {
			background.layout(width, height);
			top = background.getTop();
		}
		// The shift binds after the subtraction: width 100 and content 40 put the content at x 30.
		// The left padding does not change x.
		content.setPosition(width - content.getWidth() >> 1, top);
	}
}
