package unnamed;

/**
 * Screen with one button per text; choosing button i calls handleSelection(i), and the back keys
 * go back.
 */
public class ButtonOption extends FormScreen {

	/**
	 * The buttons start with the first one selected, whatever selected says.
	 */
	public ButtonOption(int[] textIds, int selected) {
		super(textIds.length);
		for (int i = 0; i < textIds.length; ++i) {
			add(AppMain.createForm(textIds[i], i, this));
		}
	}

	public void onEvent(PendingItem item) {
		if (item.priority == 7) {
			handleSelection(item.key.getId());
		} else if (item.priority == 2 && AppMain.isBackKey(((Integer) item.payload).intValue())) {
			goBack();
		}
	}

	protected void handleSelection(int index) {
	}
}
