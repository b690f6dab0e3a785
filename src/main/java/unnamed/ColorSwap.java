package unnamed;

/**
 * A palette colour and its replacement, kept as the signed bytes of a PNG palette entry. The top
 * byte of each RGB value is ignored.
 */
public final class ColorSwap {

	final byte fromR, fromG, fromB;
	final byte toR, toG, toB;

	public ColorSwap(int from, int to) {
		fromR = (byte) (from >> 16);
		fromG = (byte) (from >> 8);
		fromB = (byte) from;
		toR = (byte) (to >> 16);
		toG = (byte) (to >> 8);
		toB = (byte) to;
	}
}
