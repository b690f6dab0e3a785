package unnamed;

/**
 * A job that a TaskScreen runs off the UI thread; it moves on with GameBase.runSafely itself.
 */
public interface Task {

	void handle(TaskScreen screen);
}
