package unnamed;

/**
 * Random draws and percentage steps used by the game screens.
 */
public final class Dice {

	private Dice() {
	}

	/**
	 * 0 to n - 1 for a positive n, n + 1 to 0 for a negative one.
	 */
	public static final int random(int n) {
		if (n == 0) {
			return 0;
		}
		return n > 0 ? MathUtil.random(n) : -MathUtil.random(-n);
	}

	public static final int next(int n) {
		return MathUtil.random(n);
	}

	public static final int roll(int n) {
		return MathUtil.random(n);
	}

	/**
	 * a at 0 percent, b at 100; percentages past 100 overshoot.
	 */
	public static final int lerp(int a, int b, int percent) {
		return MathUtil.blend(a, b, percent);
	}

	public static final int clamp(int a, int b, int percent) {
		return lerp(a, b, percent);
	}

	public static final int mix(int a, int b, int percent) {
		return lerp(a, b, percent);
	}

	public static final int ratio(int a, int b) {
		return a / b;
	}

	public static final int min(int a, int b) {
		return Math.min(a, b);
	}

	public static final int minOf(int a, int b) {
		return Math.min(a, b);
	}

	/**
	 * Position of t within its period as a 16.16 fraction.
	 */
	public static final int wrap(int t, int period) {
		return (int) (((long) (t % period) << 16) / period);
	}
}
