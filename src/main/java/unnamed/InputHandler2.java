package unnamed;

/**
 * Receives translated key codes: handleKey on press, handleKeyRepeat on release.
 */
public interface InputHandler2 {

	void handleKey(int key);

	void handleKeyRepeat(int key);
}
