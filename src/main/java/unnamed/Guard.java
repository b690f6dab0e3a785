package unnamed;

/**
 * A lock that is not reentrant: tryEnter fails while it is held, even for the holder.
 */
public final class Guard {

	private boolean held;

	public final synchronized boolean tryEnter() {
		if (held) {
			return false;
		}
		held = true;
		return true;
	}

	public final synchronized void acquire() {
		while (held) {
			try {
				wait();
			} catch (InterruptedException e) {
			}
		}
		held = true;
	}

	public final synchronized void leave() {
		held = false;
		notify();
	}
}
