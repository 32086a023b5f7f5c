package player;

import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

import player.osdlib.OSDImage;

/**
 * Logo box of the info bar. Left is a fraction of the screen width; top, width and height are
 * fractions of the screen height, so the box stays square on any screen. The logo is scaled into
 * the box keeping its aspect ratio; without a logo nothing is drawn, but the box keeps its size.
 */
public class OSDLogo {
	private double logoWidth;
	private double logoHeight;
	private OSDImage osdImage = null;

	public OSDLogo(double logoLeftPos, double logoTopPos, double logoWidth, double logoHeight) {
		this.logoWidth = logoWidth;
		this.logoHeight = logoHeight;
		osdImage = new OSDImage(logoLeftPos, logoTopPos, logoWidth, logoHeight, true);
		osdImage.setWidthRelativeToHeight(true);
	}

	public void setLogo(BufferedImage biLogo) {
		osdImage.setImage(biLogo);
	}

	public void setAlpha(float alpha) {
		osdImage.setAlpha(alpha);
	}

	public void drawLogo(VolatileImage viScreen) {
		osdImage.drawImage(viScreen);
	}

	/**
	 * @return width and height of the box in pixels on the given screen
	 */
	public int[] getScreenSize(VolatileImage viScreen) {
		return getScreenSize(viScreen.getHeight());
	}

	/**
	 * @param screenHeight screen height in pixels
	 * @return width and height of the box in pixels on a screen of that height
	 */
	public int[] getScreenSize(int screenHeight) {
		return new int[]{(int) (logoWidth * screenHeight), (int) (logoHeight * screenHeight)};
	}
}
