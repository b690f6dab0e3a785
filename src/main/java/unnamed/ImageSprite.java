/*
 * ImageSprite draws one image, sized to that image, at the node's scratch position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Node showing one image at its own size; copies share the image.
 */
public class ImageSprite extends Node {

	protected final Image image;

	public ImageSprite(String fileName) {
		this(ImageLoader.load(fileName));
	}

	public ImageSprite(ImageSprite source) {
		this(source.image);
	}

	public ImageSprite(Image image) {
		this.image = image;
		setSizeValues(image.getWidth(), image.getHeight());
	}

	protected void renderContent(Graphics g) {
		// Alignment 0 draws the image as it is; any other alignment draws the whole image as a
		// region with alignmentCode as its transform.
		if (alignment == 0) {
			g.drawImage(image, scratchRect.x, scratchRect.y, 0);
		} else {
			g.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), alignmentCode, scratchRect.x, scratchRect.y, 0);
		}
	}
}
