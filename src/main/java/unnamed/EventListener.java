package unnamed;

/**
 * Receives the events of the components it listens to.
 */
public interface EventListener {

	void onEvent(PendingItem item);
}
