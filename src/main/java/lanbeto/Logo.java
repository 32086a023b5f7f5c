package lanbeto;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * The 151x151 preview of the selected logo file in the settings window, with a line of info
 * (the picture's size) under it.
 */
public class Logo extends JPanel {

	public static final int LOGO_SIZE = 151;

	private BufferedImage	biLogo	= null;
	private String			info	= null;

	/**
	 * Null clears the picture and the info. A file that is no picture leaves the box empty.
	 */
	public void setLogoIcon(String path) {
		BufferedImage biOriginal = path == null ? null : loadLogoIcon(path, false);
		biLogo = biOriginal == null ? null : scale(biOriginal);
		showInfo(biOriginal == null ? null : biOriginal.getWidth() + "x" + biOriginal.getHeight());
	}

	public void showInfo(String info) {
		this.info = info;
		repaint();
	}

	/**
	 * Reads a logo file; null when it is missing or no picture. With scaled the picture is fitted
	 * into the 151x151 box, keeping its proportions; otherwise it comes as it is (the player
	 * scales it itself).
	 */
	public static BufferedImage loadLogoIcon(String path, boolean scaled) {
		BufferedImage bi = null;
		try {
			bi = ImageIO.read(new File(path));
		} catch (IOException e) {
			System.out.println(path + " is not image.");
		}
		return bi == null || !scaled ? bi : scale(bi);
	}

	private static BufferedImage scale(BufferedImage bi) {
		double scale = Math.min((double) (LOGO_SIZE - 4) / bi.getWidth(), (double) (LOGO_SIZE - 4) / bi.getHeight());
		int width = Math.max(1, (int) (bi.getWidth() * scale));
		int height = Math.max(1, (int) (bi.getHeight() * scale));
		BufferedImage biScaled = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2 = biScaled.createGraphics();
		g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
		g2.drawImage(bi, 0, 0, width, height, null);
		g2.dispose();
		return biScaled;
	}

	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		if (biLogo != null) {
			g.drawImage(biLogo, (getWidth() - biLogo.getWidth()) / 2, (getHeight() - biLogo.getHeight()) / 2, null);
		}
		if (info != null) {
			g.setColor(Color.GRAY);
			g.drawString(info, 4, getHeight() - 4);
		}
	}
}
