/*
 * Backs every VolatileImage method with one ARGB BufferedImage, so OSD drawing code can run in
 * tests without a screen and the tests can read the drawn pixels from image.
 */
package player.osdlib;

import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.ImageCapabilities;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.VolatileImage;

/**
 * A VolatileImage kept in a BufferedImage, so the OSD can draw without a screen.
 */
class MemoryVolatileImage extends VolatileImage {
	/**
	 * Package-visible so tests in player.osdlib can read pixels directly.
	 */
	final BufferedImage image;

	MemoryVolatileImage(int width, int height) {
		image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
	}

	/**
	 * Returns the backing image itself, so anything drawn later also shows up in it.
	 */
	public BufferedImage getSnapshot() {
		return image;
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public Graphics2D createGraphics() {
		return image.createGraphics();
	}

	public int validate(GraphicsConfiguration gc) {
		// Always reporting IMAGE_OK, with contentsLost always false, means the drawing code never
		// sees a lost image it has to redraw.
		return IMAGE_OK;
	}

	public boolean contentsLost() {
		return false;
	}

	public ImageCapabilities getCapabilities() {
		// false reports the image as not accelerated.
		return new ImageCapabilities(false);
	}

	public int getWidth(ImageObserver observer) {
		return image.getWidth();
	}

	public int getHeight(ImageObserver observer) {
		return image.getHeight();
	}

	public Object getProperty(String name, ImageObserver observer) {
		return image.getProperty(name, observer);
	}
}
