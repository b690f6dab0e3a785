package unnamed;

import java.util.Hashtable;

/**
 * Last activity time of each running HTTP request.
 */
final class RequestTracker {

	private static final Hashtable activity = new Hashtable();

	static void begin(int requestId) {
		activity.put(new Integer(requestId), new Long(System.currentTimeMillis()));
	}

	static void end(int requestId) {
		activity.remove(new Integer(requestId));
	}
}
