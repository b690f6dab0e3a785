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
	public static final Image load(final String name) {

		// Frees memory before decoding, and yields afterwards so that other threads can run.
		GameBase.collectGarbage();

		final Image image;
		try {
			image = Image.createImage(name);
		} catch (IOException e) {
			throw ImageLoader.<RuntimeException>rethrow(e);
		}

		Thread.yield();

		return image;

	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
