package unnamed;

/**
 * Receives translated key codes: handleKey on press, handleKeyRelease on release.
 */
public interface InputHandler2 {

	void handleKey(int key);

	void handleKeyRelease(int key);
}
