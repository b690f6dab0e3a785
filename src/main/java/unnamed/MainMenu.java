/*
 * Builds the main menu form from whether any saves exist and turns its item events into posted
 * event ids.
 */
package unnamed;

public class MainMenu extends FormScreen {

	public MainMenu() {

		super(10);

		final Font font = AppMain.getFont(2);

		final SaveData[] records = AppMain.getSaves();
		final LabelItem lbRecord = new LabelItem(font, null);
		// Without saves the label shows string 65 and items 67 and 59 follow; otherwise it shows
		// string 68 with the current record's player name and items 63, 64 and 59. The label is
		// hidden either way and item 83 comes last.
		if (records.length == 0) {

			lbRecord.setText(AppMain.getString(65));
			this.add(lbRecord);

			this.add(AppMain.createItem(67, 3, this));
			this.add(AppMain.createItem(59, 4, this));

		} else {

			lbRecord.setText(new StringBuffer()
					.append(AppMain.getString(68))
					.append(": ")
					.append(AppMain.getCurrentRecord().getPlayerName())
					.toString()
			);
			this.add(lbRecord);

			this.add(AppMain.createItem(63, 0, this));
			this.add(AppMain.createItem(64, 1, this));
			this.add(AppMain.createItem(59, 4, this));

		}

		lbRecord.setVisible(false);

		this.add(AppMain.createItem(83, 2, this));

	}

	public void onEvent(PendingItem e) {

		final int index = e.key.getSelection();
		// Priority 7 dispatches on the selected item's index; 1 to 4 post 102, 116, 101 and 105
		// with the form's current selection.
		switch (e.priority) {
		case 7: {
			switch (index) {
			case 0: {
				try {
					// Success posts 114 with backId; any exception posts only backId.
					RecordHooks.submit(RecordHooks.getUrl(),
							AppMain.getCurrentRecord().getId(),
							RecordHooks.getToken(),
							RecordHooks.getSecret()
					);
					AppMain.postEvent(114, this.backId);
				} catch (Exception exception) {
					AppMain.postEvent(this.backId);
				}
			} break;

			case 1: {
				AppMain.postEvent(102,
						this.getSelection());
			} break;

			case 2: {
				AppMain.postEvent(116,
						this.getSelection());
			} break;

			case 3: {
				AppMain.postEvent(101,
						this.getSelection());
			} break;

			case 4: {
				AppMain.postEvent(105,
						this.getSelection());
			} break;

			}
		} break;

		case 2: {

			// Only these three payload values go back.
			switch (((Integer) e.payload).intValue()) {
			case 16711682:
			case 16711683:
			case 16711685: {
				this.goBack();
			} break;
			}
		} break;
		}
	}

}
