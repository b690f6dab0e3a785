package unnamed;

import java.util.Random;

/**
 * Integer helpers. Fixed-point values are 16.16: 65536 is 1.0.
 */
public final class MathUtil {

	private static final Random random = new Random();

	private MathUtil() {
	}

	public static final int toFixed(int n) {
		return n << 16;
	}

	public static final int fromFixed(int f) {
		return f >> 16;
	}

	public static final int multiply(int a, int b) {
		return (int) (((long) a * b) >> 16);
	}

	public static final int mulFixed(int a, int b) {
		return multiply(a, b);
	}

	/**
	 * Ratio of two numbers in fixed point; divide(16000, 32000) is 0.5.
	 */
	public static final int divide(int a, int b) {
		return (int) (((long) a << 16) / b);
	}

	public static final int scaleBy(int a, int b) {
		return divide(a, b);
	}

	/**
	 * Sine of an angle in degrees, in fixed point, rounded to the nearest step: sin(30) is 0.5.
	 */
	public static final int sin(int degrees) {
		return (int) Math.floor(Math.sin(Math.toRadians(degrees)) * 65536 + 0.5);
	}

	public static final int cos(int degrees) {
		return (int) Math.floor(Math.cos(Math.toRadians(degrees)) * 65536 + 0.5);
	}

	public static final int clamp(int value, int min, int max) {
		return Math.max(min, Math.min(max, value));
	}

	/**
	 * 0 to n - 1.
	 */
	public static final int random(int n) {
		return random.nextInt(n);
	}

	/**
	 * a at 0 percent, b at 100.
	 */
	public static final int blend(int a, int b, int percent) {
		return a + (b - a) * percent / 100;
	}

	public static final byte[] toBytes(int value) {
		return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
	}

	public static final byte[] toBytes(long value) {
		byte[] bytes = new byte[8];
		for (int i = 7; i >= 0; --i) {
			bytes[i] = (byte) value;
			value >>= 8;
		}
		return bytes;
	}

	/**
	 * Reads length bytes from offset as big-endian ints, four bytes to an int.
	 */
	public static final int[] readBigEndian(byte[] data, int offset, int length) {
		int[] values = new int[(length + 3) / 4];
		for (int i = 0; i < length; ++i) {
			values[i / 4] = values[i / 4] << 8 | data[offset + i] & 0xff;
		}
		return values;
	}
}
