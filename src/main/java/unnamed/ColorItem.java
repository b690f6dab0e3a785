/*
 * Slider whose applyStyle paints fill and border in one fixed color for index 1 and in its
 * constructor-given color for every other index.
 */
package unnamed;

final class ColorItem extends Slider {

	private final int colorValue;

	ColorItem(int color, int arc, int value) {
		super(color, arc);
		this.colorValue = value;
	}

	public final void applyStyle(int index) {
		switch (index) {
		case 1: {
			this.setFillColor(0x90d5dc);
			this.setBorderColor(0x90d5dc);
		} break;

		default: {
			this.setFillColor(this.colorValue);
			this.setBorderColor(this.colorValue);
		}
		}
	}

}
