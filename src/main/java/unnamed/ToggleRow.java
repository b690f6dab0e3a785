/*
 * Horizontal two-child row: a Form acting as a check mark that shows " X " when checked and blank
 * otherwise, followed by a ScrollingText label sized to the rest of the width. An InputHandler on
 * the form receives the row and the label.
 */
package unnamed;

public class ToggleRow extends Container {

	final private Form form;
	final private ScrollingText model;
	private boolean checked;

	public ToggleRow(Form itemSprite, Font font,
			String text) {
		this(itemSprite, font, text, false);
	}

	public ToggleRow(Form itemSprite, Font font, String text,
			boolean checked) {
		this(itemSprite, new ScrollingText(font, text), checked);
	}

	public ToggleRow(Form form, ScrollingText model, boolean checked) {

		//construtuor de container, e posição exata da linha do sprite e do texto
		super(2, new BoxLayout((byte) 0, 6));

		((BoxLayout) this.getLayout()).spacing.gap = 6;

		this.form = form;
		this.form.setText(" X ");
		this.form.setText("   ", false);
		this.add(form);

		this.model = model;
		this.model.setMode((byte) 4);
		this.model.setDirection((byte) 1);
		this.add(model);

		this.form.addListener(new InputHandler(this, model));

		// checked starts false, so passing false here changes nothing and posts no event, while
		// true posts one.
		this.setCheckedAndNotify(checked);

	}

	public final void setCheckedAndNotify(boolean checked) {
		this.setChecked(checked, true);
	}

	public void setChecked(boolean checked, boolean notify) {

		// Only an actual change updates the mark and, if asked, posts a PendingItem with 11.
		if (this.checked != checked) {
			this.checked = checked;
			this.form.setText(checked ? " X " : "", false);

			if (notify) {
				this.post(new PendingItem(this, 11));
			}
		}

	}

	static Form getForm(ToggleRow row) {
		return row.form;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void layoutContents(int width, int height) {

		super.layoutContents(width, height);

		int spacing = 0;
		if (this.getLayout() instanceof BoxLayout) {
			spacing = ((BoxLayout) this.getLayout()).spacing.gap;
		}

		// The label gets what remains after the form's right edge and the gap: width 200, a form
		// at 0 that is 30 wide and gap 6 leave 164.
		this.model.setSizeValues(
				width - (this.form.getX() + this.form.getWidth() + spacing),
				this.model.getHeight()
		);

	}

}
