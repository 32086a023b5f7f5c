/*
 * Shows a title, a multi-line description on the left and a thumbnail image on the right, loaded
 * from a URL on a background thread. setExtraInfo sets the texts at once, flags any running loader
 * as cancelled and starts a new one for the new URL. The window's own monitor guards the thumbnail
 * and prevThumbURL, which the loader threads and the drawing code all touch. Layout is manual: the
 * description's width is reduced by the thumbnail column, and the thumbnail sits at fixed relative
 * coordinates.
 */
package player;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;

import player.osdlib.OSDImage;
import player.osdlib.OSDItem;
import player.osdlib.OSDText;
import player.osdlib.OSDWindow;
import player.osdlib.items.OSDListItem;
import player.osdlib.items.OSDMultiLineItem;

public class OSDPluginExtraInfoWindow extends OSDWindow {
	private static Color WINDOW_BG_COLOR = null;
	private static Color TITLE_COLOR = Color.white;
	private static Color DESCRIPTION_COLOR = Color.white;
	private static Color TITLE_BG_COLOR = new Color(128,128,128,80);
	private static double THUMB_LEFT_POS = 0.75d;
	private static double THUMB_TOP_POS = 0.0625d;
	private static double THUMB_WIDTH = 0.25d;
	public static double DESCRIPTION_HEIGHT = 0.1875d;
	public double descriptionLineHeight = 0.04d;

	private OSDListItem iTitle = null;
	private OSDMultiLineItem iDescription = null;
	private OSDImage osdThumb = null;
	/**
	 * Holds the URL of the image now shown, or null; it is written only while the window's monitor
	 * is held.
	 */
	private String prevThumbURL = null;
	private ThumbObtainer thumbObtainer = null;

	//receive and set image from URL:
	private class ThumbObtainer extends Thread {
		private String thumbURL = null;
		private BufferedImage thumb = null;
		/**
		 * Set by setExtraInfo's thread and read by the loader, hence volatile; it is also checked
		 * under the lock just before the image is replaced.
		 */
		private volatile boolean needCancel = false;	   
		public ThumbObtainer(String thumbURL) {
			this.thumbURL = thumbURL;
		}    	
		public void cancel() {
			needCancel = true;
		}
		public void run() {
			// The same URL as the last successful load keeps the current image. prevThumbURL
			// is set only on success and cleared with the image, so a failed or cleared URL is
			// tried again next time. A cancelled loader changes neither.
			synchronized (OSDPluginExtraInfoWindow.this) {
				if (needCancel || prevThumbURL != null && prevThumbURL.equals(thumbURL)) return;
				setThumb(null);
				prevThumbURL = null;
			}
			// With no URL, the thumbnail stays cleared.
			if (thumbURL == null) return;
			try {
				// The read blocks without holding the lock, so drawing continues while a slow URL
				// loads.
				thumb = ImageIO.read(new URL(thumbURL));
				synchronized (OSDPluginExtraInfoWindow.this) {
					if (needCancel) return;
					setThumb(thumb);
					prevThumbURL = thumbURL;
				}
			} catch (IOException e) {
				// A malformed URL is also an IOException, so it ends up here too, leaving the
				// thumbnail empty.
				System.out.println("Error loading thumb image from URL: "+thumbURL);
			}
		}
	}
	
	public OSDPluginExtraInfoWindow (OSDScreen osdScreen, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight, WINDOW_BG_COLOR, null, null);
		setTitleMargins(new double[]{0.003d, 0d, 0.003d, 0.006d});
		setAutoScrollEnabled(false);
		setItemsMargins(new double[]{0.003d, 0d, 0.003d, 0.006d});
		// Automatic bounds are off so resetItemsBounds can narrow the description to leave room
		// for the thumbnail.
		setAutoItemsBoundsCalculate(false);
	}

	public void setExtraInfo (String titleName, String description, String thumbURL) {
		if (iTitle == null) {
			iTitle = new OSDListItem();
			iTitle.bgColor = TITLE_BG_COLOR;
			iTitle.nameColor = TITLE_COLOR;
			iTitle.nameAlignment = OSDText.CENTER_ALIGNMENT;
			iTitle.setNameScrollable(true, 4000, 2000);
		}
		iTitle.name = titleName;
		setTitle(iTitle);
		if (iDescription == null) {
			iDescription = new OSDMultiLineItem();
			iDescription.textColor = DESCRIPTION_COLOR;
			// The base line height is scaled by the factor for the current GUI scale mode.
			iDescription.lineHeight = 0.035375f*OSDScreen.GUI_SCALE_COEFFS[OSDScreen.GUI_SCALE_MODE];
		}
		iDescription.text = description;
		OSDItem[] iExtraInfo = new OSDItem[1];
		iExtraInfo[0] = iDescription;
		setItems(iExtraInfo);

		if (osdThumb == null) {
			osdThumb = new OSDImage(true);
			// The thumbnail occupies the right quarter of the window, below the title.
			osdThumb.setImageBounds(THUMB_LEFT_POS, THUMB_TOP_POS, THUMB_WIDTH, windowHeight-titleHeight);
			osdThumb.setImageMargins(new double[]{0.003d, 0d, 0.003d, 0.006d});
			osdThumb.setWidthRelativeToHeight(false);
			osdThumb.setHorizontalAlignment(OSDImage.HORIZONTAL_CENTER_ALIGNMENT);
		}
		// Cancelling only sets a flag. The old thread may still finish reading, but it discards
		// the result under the lock. A finished loader is simply replaced.
		if (thumbObtainer!= null && (thumbObtainer.isAlive())) {
			thumbObtainer.cancel();
		}
		thumbObtainer = new ThumbObtainer (thumbURL);
		thumbObtainer.start();
	}

	/**
	 * Uses the same monitor as the loader's locked blocks and drawWindow, so the image never
	 * changes during a draw.
	 */
	private synchronized void setThumb(BufferedImage biThumb) {
		if (osdThumb != null) {
			osdThumb.setImage(biThumb);
		}
	}

	public synchronized BufferedImage getThumb () {
		if (osdThumb != null)
			return osdThumb.getImage();
		return null;
	}
	
	public void resetItemsBounds () {
		if (osdItems != null && osdItems.length > 0) {
			// The description's width is reduced by THUMB_WIDTH. For example, a window width of
			// 1.0 leaves 0.75, which ends where THUMB_LEFT_POS begins.
			osdItems[0].setItemBounds(
					windowLeftPos,
					windowTopPos+titleHeight,
					windowWidth - THUMB_WIDTH,
					windowHeight-titleHeight
					);
			if (osdThumb != null) {
				osdThumb.setImageBounds(THUMB_LEFT_POS, THUMB_TOP_POS, THUMB_WIDTH, windowHeight-titleHeight);
			}
		}
	}

	public int[] drawWindow(VolatileImage viScreen) {
		int[] res = super.drawWindow(viScreen);
		// The thumbnail is drawn after the base window so it lies on top, and under the lock so a
		// loader cannot swap it mid-draw.
		synchronized (this) {
			if (osdThumb != null) {
				osdThumb.drawImage(viScreen);
			}
		}
		return res;
	}

}
