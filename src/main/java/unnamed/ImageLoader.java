package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageLoader {

	/**
	 * Hidden constructor
	 */
	private ImageLoader() {
	}

	/**
	 * Collects garbage, creates an image and yields.
	 */
	public static final Image load(final String name) throws IOException {

		// Frees memory before decoding, and yields afterwards so that other threads can run.
		GameBase.collectGarbage();

		final Image image = Image.createImage(name);

		Thread.yield();

		return image;

	}

}
