package unnamed;

/**
 * Receives translated key codes: handleKey on press, handleKeyRelease on release.
 */
public interface KeyHandler {

	void handleKey(int key);

	void handleKeyRelease(int key);
}
