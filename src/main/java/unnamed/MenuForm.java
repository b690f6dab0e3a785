package unnamed;

public final class MenuForm extends LayoutPanel {

	public MenuForm(final String text, final int action) {
		super(1, new BorderPanelLayout());

		final Label lbl = new Label(AppMain.getFont(2));
		lbl.addListener(new KeyActionListener(this, action));
		// Requests the largest short size both ways, so the label's size is limited only by the
		// layout.
		lbl.setSizeValues(Short.MAX_VALUE, Short.MAX_VALUE);
		// The default font replaces the one given to the constructor.
		lbl.setFont(AppMain.getDefaultFont());
		lbl.setText(text);
		lbl.setAlignment(0);
		addComponent(lbl, "CENTER");
	}
}
