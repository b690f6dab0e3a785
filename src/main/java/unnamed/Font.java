package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Bitmap font: name.bin holds 256 glyph widths (0 = no glyph), name.png one row with the glyphs
 * of every present character packed left to right in code order.
 */
public final class Font implements Persistable {

	public final int[] widths = new int[256];
	private final int[] offsets = new int[256];
	public Image image;
	private int spacing;

	public static Font load(String name) {
		Font font = new Font();
		GameBase.loadResource(name + ".bin", font);
		font.image = ImageLoader.load(name + ".png");
		return font;
	}

	public final void save(DataOutputStream out) {
	}

	public final void load(DataInputStream in) {
		try {
			int offset = 0;
			for (int c = 0; c < widths.length; ++c) {
				offsets[c] = offset;
				widths[c] = in.readUnsignedByte();
				offset += widths[c];
			}
		} catch (IOException e) {
			throw Font.<RuntimeException>rethrow(e);
		}
	}

	/**
	 * Extra pixels after every glyph; negative values draw glyphs closer together.
	 */
	public final void setSpacing(int spacing) {
		this.spacing = spacing;
	}

	public final int getHeight() {
		return image.getHeight();
	}

	/**
	 * Advance of one character, spacing included; 0 when the font has no glyph for it.
	 */
	public final int charWidth(char c) {
		return widths[c] == 0 ? 0 : widths[c] + spacing;
	}

	/**
	 * X of the glyph inside the strip image.
	 */
	public final int charOffset(char c) {
		return offsets[c];
	}

	public final int stringWidth(String s) {
		return stringWidth(s.toCharArray());
	}

	public final int stringWidth(char[] chars) {
		int width = 0;
		for (int i = 0; i < chars.length; ++i) {
			width += charWidth(chars[i]);
		}
		return width;
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
