package unnamed;

import core.GameMIDlet;

/**
 * Loading job of state 0x07: frees the old game, builds a new GameScreen (its character takes the
 * colours the customizer passed to setImages), switches the keys to game mode and shows it.
 */
public final class GameStartTask implements Task {

	private final GameMIDlet midlet;

	public GameStartTask(GameMIDlet midlet) {
		this.midlet = midlet;
	}

	public final void handle(TaskScreen screen) {
		try {
			GameMIDlet.release(midlet);
			GameMIDlet.setGame(midlet, new GameScreen());
			GameMIDlet.initKeyMap(true);
			GameBase.runSafely(0x10);
		} catch (Throwable t) {
			GameBase.runSafely(6);
		}
	}
}
