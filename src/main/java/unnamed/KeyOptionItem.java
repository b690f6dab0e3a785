/*
 * Option whose selections 0–4 post event 107 + index with 106, and whose selection 5 posts the
 * stored command, or 100 when it is negative.
 */
package unnamed;

class KeyOptionItem extends ButtonOption {

	private final AppMain owner;

	private final int command;

	KeyOptionItem(AppMain owner, int[] items, int selected, int command) {
		super(items, selected);
		this.owner = owner;
		this.command = command;
	}

	protected final void handleSelection(int index) {
		switch (index) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			AppMain.postEvent(107 + index, 106);
			break;

		case 5:
			AppMain.postEvent(command >= 0 ? command : 100);
			break;
		}
	}

}
