package unnamed;

import core.GameMIDlet;

/**
 * Job of state 0x1f: the online hub (screen 100), opened from the main menu, to which it returns.
 */
public final class RankingTask implements Task {

	private final GameMIDlet midlet;

	public RankingTask(GameMIDlet midlet) {
		this.midlet = midlet;
	}

	public final void handle(TaskScreen screen) {
		AppMain.open(midlet, 0x06, 100);
	}
}
