/*
 * Loads a sprite set: a byte stream of decimal numbers parsed into a header, a list of Points and
 * rows of byte and short values, then one image per Point. Digits build a token, any other byte
 * except 'v' and 'f' commits it according to the parser state, and 'v' or 'f' close the current
 * row and open a new one. The constructor expects GameBase.loadResource to have run load before it
 * reads rects.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Image;

final class SpriteSetReader implements Persistable {

	/**
	 * Parser state: 0–2 read header x, header y and the Point count, 3 reads Point pairs, 4–5 an
	 * 'f' row and 6–7 a 'v' row.
	 */
	private byte state = 0;
	private Point[] rects;
	/**
	 * Values of the row being read; flushEntry turns them into one entry each of byteRows and
	 * shortRows.
	 */
	private final Vector ints  = new Vector();
	private final Vector shorts = new Vector();
	private final Vector byteRows  = new Vector();
	private final Vector shortRows = new Vector();
	private final StringBuffer token = new StringBuffer();
	private final Image[] images;
	private final Point header = new Point();

	SpriteSetReader(String resourceName, String imageName, ColorSwap[] colorSwaps) {

		GameBase.loadResource(resourceName, this);

		int size = rects.length;
		images = new Image[rects.length];
		final String baseName = new StringBuffer().append(imageName).append('_').toString();

		// Images are named imageName_0.png, imageName_1.png, and so on, one for each point.
		if (colorSwaps == null) {

			for (int i = 0; i < size; ++i) {
				images[i] = ImageLoader.load(new StringBuffer()
						.append(baseName)
						.append(i)
						.append(".png")
						.toString());
			}

		} else {

			for (int i = 0; i < size; ++i) {

				PaletteImage paletteImage = new PaletteImage(
						new StringBuffer().append(baseName)
						.append(i)
						.append(".png")
						.toString());

				images[i] = paletteImage.render(colorSwaps);
				paletteImage = null;

				// Collecting after each render keeps only one PaletteImage alive at a time.
				GameBase.collectGarbage();
			}

		}

	}

	public final void save(DataOutputStream out) { }

	public final void load(DataInputStream in) {

		char ch;
		int val = Integer.MIN_VALUE;
		short index = 0;
		try {

			while (true) {

				ch = (char) in.readUnsignedByte();

				switch (ch) {
				case '0':
				case '1':
				case '2':
				case '3':
				case '4':
				case '5':
				case '6':
				case '7':
				case '8':
				case '9': {
					token.append(ch);
				} break;

				// A 'v' row alternates short then int: '3 1 5 2' gives shorts {3, 5} and bytes {1,
				// 2}.
				case 'v': {
					this.flushEntry();
					this.shorts.removeAllElements();
					this.ints.removeAllElements();

					this.setState(6);
				} break;

				// An 'f' row takes one short then any number of ints, with the short repeated for
				// each: '3 1 2 4' gives bytes {1, 2, 4} and shorts {3, 3, 3}.
				case 'f': {
					this.flushEntry();

					this.setState(4);
				} break;

				default: {
					// A separator with no pending digits does nothing, so runs of separators are
					// allowed.
					if (token.length() > 0) {

						switch (state) {
						case 0: {
							header.x = Integer.valueOf(token.toString()).intValue();
							this.clearToken();

							this.setState(1);
						} break;

						case 1: {
							header.y = Integer.valueOf(token.toString()).intValue();
							this.clearToken();

							this.setState(2);
						} break;

						case 2: {
							final int size = Integer.valueOf(token.toString()).intValue();
							this.rects = new Point[size];
							this.clearToken();

							this.setState(3);
						} break;

						case 3: {
							// Point coordinates come in pairs; MIN_VALUE marks that no x is
							// waiting.
							if (val == Integer.MIN_VALUE) {
								val = Integer.valueOf(token.toString()).intValue();
							} else {
								this.rects[index++] = new Point(val, Integer.valueOf(token.toString()).intValue());
								val = Integer.MIN_VALUE;
							}

							this.clearToken();
						} break;

						case 7: {
							this.addValue(this.ints);
							this.setState(6);
						} break;

						case 6: {
							this.addValue(this.shorts);
							this.setState(7);
						} break;

						case 5: {
							this.addValue(this.ints);
						} break;

						case 4: {
							this.addValue(this.shorts);
							this.setState(5);
						} break;

						}

					}
				}

				}

			}

		} catch (EOFException e) {
			// End of stream is the normal exit, so the last row is flushed here.
			this.flushEntry();
		} catch (IOException e) {
			throw SpriteSetReader.<RuntimeException>rethrow(e);
		}

	}

	private final void clearToken() {
		token.delete(0, token.length());
	}

	/**
	 * Entering state 4 falls through to clear both lists, while state 5 clears only ints; 'v'
	 * clears both itself before entering 6.
	 */
	private final void setState(int state) {
		switch (state) {
		case 4: {
			this.shorts.removeAllElements();
		}
		case 5: this.ints.removeAllElements(); break;
		}
		this.state = (byte) state;
	}

	/**
	 * Only states 5 and 6 hold a finished row; the token is cleared in every state, so digits not
	 * followed by a separator before 'v', 'f' or the end are dropped.
	 */
	private void flushEntry() {
		switch (this.state) {
		case 6:
		case 5: {
			final byte[] byteValues = new byte[this.ints.size()];
			for (byte i = 0; i < byteValues.length; ++i) {
				byteValues[i] = ((Integer) this.ints.elementAt(i)).byteValue();
			}
			this.byteRows.addElement(byteValues);

			final short[] shortValues = new short[byteValues.length];
			// Per-value shorts are used only when there is one for every byte; otherwise the first
			// short fills the row.
			if (this.shorts.size() == shortValues.length) {
				for (byte i = 0; i < byteValues.length; ++i) {
					shortValues[i] = ((Integer) this.shorts.elementAt(i)).shortValue();
				}
			} else {
				final short val = ((Integer) this.shorts.elementAt(0)).shortValue();
				for (byte i = 0; i < byteValues.length; ++i) {
					shortValues[i] = val;
				}
			}

			this.shortRows.addElement(shortValues);
		} break;
		}
		this.clearToken();
	}

	private final void addValue(Vector vector) {
		vector.addElement(Integer.valueOf(token.toString()));
		this.clearToken();
	}

	private final byte[][] getByteRows() {

		final byte[][] result = new byte[this.byteRows.size()][];
		for (byte i = 0; i < result.length; ++i) {
			result[i] = (byte[]) this.byteRows.elementAt(i);
		}

		return result;
	}

	private final short[][] getShortRows() {

		// byteRows and shortRows grow together in flushEntry, so either size serves.
		final short[][] result = new short[this.byteRows.size()][];
		for (byte i = 0; i < result.length; ++i) {
			result[i] = (short[]) this.shortRows.elementAt(i);
		}

		return result;

	}

	static Image[] getImages(SpriteSetReader r) {
		return r.images;
	}

	static Point[] getRects(SpriteSetReader r) {
		return r.rects;
	}

	static byte[][] readByteRows(SpriteSetReader r) {
		return r.getByteRows();
	}

	static short[][] readShortRows(SpriteSetReader r) {
		return r.getShortRows();
	}

	/**
	 * The first header number: the sequence the sprite starts with.
	 */
	static int getMeta(SpriteSetReader r) {
		return r.header.x;
	}

	// repassa a exceção de leitura sem declará-la
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
