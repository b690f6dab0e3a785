package unnamed;

import core.GameMIDlet;

/**
 * Job of state 0x20: the profile picker (screen 116), opened from the play hub, to which it returns.
 */
public final class ProfileTask implements Task {

	private final GameMIDlet midlet;

	public ProfileTask(GameMIDlet midlet) {
		this.midlet = midlet;
	}

	public final void handle(TaskScreen screen) {
		AppMain.open(midlet, 0x22, 116);
	}
}
