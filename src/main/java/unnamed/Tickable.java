package unnamed;

/**
 * Anything that advances with the elapsed milliseconds of a frame.
 */
public interface Tickable {

	void update(int ms);
}
