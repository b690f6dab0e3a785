/*
 * Form holding a single label in its centre area, whose key listener sends the given action
 * together with this form.
 */
package unnamed;

public final class MenuForm extends Container {

	public MenuForm(final String text, final int action) {
		super(1, new BorderPanelLayout());

		final LabelItem lbl = new LabelItem(AppMain.getFont(2), null);
		lbl.addListener(new KeyActionListener(this, action));
		lbl.setSizeValues(Short.MAX_VALUE, Short.MAX_VALUE);
		lbl.setFont(AppMain.getDefaultFont());
		lbl.setText(text);
		lbl.setAlignment(0);
		addChild(lbl, "CENTER");
	}
}
