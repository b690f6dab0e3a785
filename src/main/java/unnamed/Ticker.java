package unnamed;

/**
 * Turns a speed in units per second into whole units per frame, carrying the remainder over to
 * the next frame.
 */
public final class Ticker {

	private long speed;
	private long remainder;

	public Ticker() {
	}

	public Ticker(int speed) {
		this.speed = speed;
	}

	/**
	 * Units covered in ms milliseconds.
	 */
	public final long step(int ms) {
		long total = speed * ms + remainder;
		remainder = total % 1000;
		return total / 1000;
	}

	public final int advance(int ms) {
		return (int) step(ms);
	}

	public final int tick(int ms) {
		return advance(ms);
	}

	/**
	 * reset drops the remainder carried from earlier frames.
	 */
	public final void start(long speed, boolean reset) {
		this.speed = speed;
		if (reset) {
			remainder = 0;
		}
	}

	public final void setValue(int speed, boolean reset) {
		start(speed, reset);
	}

	public final void setTarget(int speed, boolean reset) {
		start(speed, reset);
	}

	public final void setSpeed(int speed) {
		this.speed = speed;
	}

	public final void setRate(int speed) {
		this.speed = speed;
	}

	public final int getSpeed() {
		return (int) speed;
	}

	public final int getValue() {
		return (int) speed;
	}
}
