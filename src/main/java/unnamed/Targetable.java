package unnamed;

/**
 * Listener of an AnimatedSprite: onLoop when a sequence wraps to its first frame, onFrame on every
 * frame change.
 */
public interface Targetable {

	void onLoop(int id, int sequence);

	void onFrame(int id, int frame);
}
