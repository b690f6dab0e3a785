package unnamed;

/**
 * Puts the Component children in a row (axis 0) or a column (axis 1), each at its preferred size,
 * except that a column stretches them to the container's width. Along the axis the children start
 * at the axis cell's offset, the gap apart; across it they sit at the other cell's offset.
 */
public class BoxLayout extends Layout {

	/**
	 * Gap between neighbouring cells, and offset of the first one.
	 */
	public static final class Cell {
		public int gap;
		public int offset;

		public final void setPadding(int gap, int offset) {
			this.gap = gap;
			this.offset = offset;
		}
	}

	public final Cell xCell = new Cell();
	public final Cell yCell = new Cell();
	/**
	 * The cell of the axis.
	 */
	public final Cell spacing;
	private final byte axis;

	public BoxLayout(byte axis) {
		this(axis, 0);
	}

	public BoxLayout(byte axis, int gap) {
		this.axis = axis;
		spacing = axis == 0 ? xCell : yCell;
		spacing.gap = gap;
	}

	public void layoutContainer(Container container) {
		int pos = spacing.offset;
		for (int i = 0; i < container.size(); ++i) {
			Component child = container.childAt(i);
			if (child == null) {
				continue;
			}
			if (axis == 0) {
				child.setSize(child.getPreferredWidth(), child.getPreferredHeight());
				child.setPosition(pos, yCell.offset);
				pos += child.getWidth() + spacing.gap;
			} else {
				child.setSize(container.getWidth() - 2 * xCell.offset, child.getPreferredHeight());
				child.setPosition(xCell.offset, pos);
				pos += child.getHeight() + spacing.gap;
			}
		}
	}

	public Point preferredSize(Container container, Point max) {
		Point size = new Point(xCell.offset, yCell.offset);
		for (int i = 0; i < container.size(); ++i) {
			Component child = container.childAt(i);
			if (child == null) {
				continue;
			}
			if (axis == 0) {
				size.set(size.x + child.getPreferredWidth() + spacing.gap,
						Math.max(size.y, yCell.offset + child.getPreferredHeight()));
			} else {
				size.set(Math.max(size.x, xCell.offset + child.getPreferredWidth()),
						size.y + child.getPreferredHeight() + spacing.gap);
			}
		}
		if (max != null) {
			size.set(Math.min(size.x, max.x), Math.min(size.y, max.y));
		}
		return size;
	}
}
