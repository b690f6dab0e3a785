package unnamed;

import core.GameMIDlet;

/**
 * Job of state 0x21: after a new record, the profile menu (screen 115), whose first item submits
 * the score; it returns to the main menu.
 */
public final class ScoreSubmitTask implements Task {

	private final GameMIDlet midlet;

	public ScoreSubmitTask(GameMIDlet midlet) {
		this.midlet = midlet;
	}

	public final void handle(TaskScreen screen) {
		AppMain.open(midlet, 0x06, 115);
	}
}
