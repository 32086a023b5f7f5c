/*
 * Draws a volume box at the top centre of the screen, holding a volume or mute icon and a rounded
 * bar filled in proportion to the volume. setVolume and setMute record the time, and isNeedToShow
 * decides visibility from the timeout. In the last APPEARING_TIMEOUT milliseconds before expiry,
 * drawVolume slides the box up off the top edge. Positions are fractions of the screen size held
 * in static fields, which initConstants rewrites on each construction.
 */
package player;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.Calendar;

import javax.imageio.ImageIO;

import player.osdlib.OSDImage;

/**
 * Render Volume icon and volume bar 
 */
public class OSDVolume {
	//positions and sizes are set in initConstants
	private static double VOL_WINDOW_LEFT_POS;
	private static double VOL_WINDOW_WIDTH;
	private static double VOL_WINDOW_TOP_POS;
	private static double VOL_WINDOW_HEIGHT;
	private static final Color VOL_WINDOW_BG_COLOR = new Color(32,32,32,160);
	private static final Color VOL_WINDOW_BORDER_COLOR = new Color(128,128,128,60);
	
	private static double VOL_BAR_LEFT_OFFSET;
	private static double VOL_BAR_RIGHT_POS;
	private static double VOL_BAR_HEIGHT;
	private static final Color VOL_BAR_BG_COLOR = new Color(240,240,240,60);
	private static final Color VOL_BAR_STROKE_COLOR = new Color(0, 230, 250);
	private static final Color VOL_BAR_FG_COLOR = new Color(0, 200, 220,200);
	
	private static double VOL_ICON_LEFT_POS;
	private static double VOL_ICON_HEIGHT;
	
	
	/**
	 * -1 hides the box and 0 shows it with no time limit. A positive value is the milliseconds to
	 * show it after lastVolSetTime.
	 */
	private int timeout = -1;
	/**
	 * The filled width scales linearly with this value: 0.5 fills half the bar and 1.0 fills all
	 * of it.
	 */
	private float volume = 0.0f;
	private boolean mute = false;
	
	/**
	 * Time of the last setVolume or setMute. 0 means neither was called, which also disables the
	 * slide animation.
	 */
	private long lastVolSetTime = 0;
	
	private BufferedImage biVolume = null;
	private BufferedImage biMute = null;
	private OSDImage osdImageVolume = null;
	
	//this rectangle object is used in drawVolume method to prevent creation
	private Rectangle2D.Double rect2d = new Rectangle2D.Double();
	private RoundRectangle2D.Double roundRect2d = new RoundRectangle2D.Double();
	
	//ms for timeout to show progressbar from top of screen
	private static final int APPEARING_TIMEOUT = 150;
	
	public OSDVolume(float volume, boolean mute) {
		this.volume = volume;
		this.mute = mute;
		// Must run before the OSDImage is built, since the icon bounds are computed from these
		// constants.
		initConstants();
		try {
			biVolume = ImageIO.read(this.getClass().getResource("/images/volume.png"));
			biMute = ImageIO.read(this.getClass().getResource("/images/mute.png"));
			
			// Centres the icon vertically inside the box.
			osdImageVolume = new OSDImage(VOL_ICON_LEFT_POS, 
					VOL_WINDOW_TOP_POS+(VOL_WINDOW_HEIGHT-VOL_ICON_HEIGHT)/2.0, 
					VOL_ICON_HEIGHT, VOL_ICON_HEIGHT, true);
		} catch (Exception e) {
			System.err.println("Can't load volume icons");
		}
		
	}
	
	/**
	 * init const fields of class from GUI_SCALE_MODE param
	 */
	private void initConstants() {
		// These are static, so every new instance rewrites them for the current GUI scale mode.
		VOL_WINDOW_LEFT_POS = 0.40;
		VOL_WINDOW_WIDTH = 0.20;
		VOL_WINDOW_TOP_POS = 0.0;
		// Only heights are multiplied by the scale coefficient; horizontal positions and widths
		// stay fixed.
		VOL_WINDOW_HEIGHT = 0.045 * OSDScreen.GUI_SCALE_COEFFS[OSDScreen.GUI_SCALE_MODE];
		
		VOL_BAR_LEFT_OFFSET = 0.015;
		VOL_BAR_RIGHT_POS = 0.59;
		VOL_BAR_HEIGHT = 0.015 * OSDScreen.GUI_SCALE_COEFFS[OSDScreen.GUI_SCALE_MODE];
		
		VOL_ICON_LEFT_POS = 0.41;
		VOL_ICON_HEIGHT = 0.035 * OSDScreen.GUI_SCALE_COEFFS[OSDScreen.GUI_SCALE_MODE];
	}

	/**
	 * set volume value, show its on window and update timeout for drawing
	 * @param volume
	 * @param timeout ms  
	 */
	public void setVolume(float volume, int timeout) {
		this.volume = volume;
		this.timeout = timeout;
		
		// Changing the volume always clears mute.
		mute = false;
		lastVolSetTime = Calendar.getInstance().getTimeInMillis();
	}
	
	/**
	 * set mute mode and update timeout for drawing
	 * @param mute
	 * @param timeout ms 
	 */
	public void setMute(boolean mute, int timeout) {
		this.mute = mute;
		this.timeout = timeout;
		
		lastVolSetTime = Calendar.getInstance().getTimeInMillis();
	}
	
	/**
	 * show volume progressbar ms
	 * @param timeout
	 */
	public void showVolume(int timeout) {
		// lastVolSetTime is not reset here, so a positive timeout counts from the last set call
		// and may already have expired.
		this.timeout = timeout;
	}
	
	/**
	 * @return if window must be displayed
	 */
	public boolean isNeedToShow() {
		long now = Calendar.getInstance().getTimeInMillis();
		if (timeout == -1) {//hide volume
			return false;
		} else if (timeout != 0 && now-lastVolSetTime >= timeout) {
			return false;
		}

		return true;
	}
	
	/**
	 * drawVolume on viScreen
	 * @param viScreen
	 */
	public void drawVolume(VolatileImage viScreen) {
		if (!isNeedToShow()) return;
		
		Graphics2D g = viScreen.createGraphics();
		if (OSDScreen.renderPriorityQuality) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON); 
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_QUALITY);
		} else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_OFF); 
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING,RenderingHints.VALUE_RENDER_SPEED);
		} 			

		double topPos = VOL_WINDOW_TOP_POS;
		// The slide only applies with a positive timeout and a recorded set time.
		if (lastVolSetTime != 0 && timeout > 0) {
			long now = Calendar.getInstance().getTimeInMillis();
			// Example with timeout 2000: from 1850 ms elapsed, topPos = -H*(1+(elapsed-2000)/150).
			// At 1850 ms that gives 0, and at 2000 ms it gives -H, fully above the screen.
			if (now-lastVolSetTime > (timeout-APPEARING_TIMEOUT)) {
				topPos = VOL_WINDOW_TOP_POS-VOL_WINDOW_HEIGHT*(1.0f+((now-lastVolSetTime)-timeout)/(float)APPEARING_TIMEOUT);
			} 
		}
		
		g.setColor(VOL_WINDOW_BG_COLOR);
		rect2d.setRect(viScreen.getWidth()*VOL_WINDOW_LEFT_POS, viScreen.getHeight()*topPos, 
				viScreen.getWidth()*VOL_WINDOW_WIDTH, viScreen.getHeight()*VOL_WINDOW_HEIGHT);
		g.fill(rect2d);
		
		g.setColor(VOL_WINDOW_BORDER_COLOR);
		g.draw(rect2d);
		
		osdImageVolume.setImageBounds(VOL_ICON_LEFT_POS, 
				topPos+(VOL_WINDOW_HEIGHT-VOL_ICON_HEIGHT)/2.0, 
				VOL_ICON_HEIGHT, VOL_ICON_HEIGHT);
		// The icon's pixel width is used to start the bar just right of the icon.
		int volIconSize = osdImageVolume.getImageScreenSize(viScreen)[0];
		if (mute) {
			osdImageVolume.setImage(biMute);
		} else {
			osdImageVolume.setImage(biVolume);
		}
		osdImageVolume.drawImage(viScreen);
		
		double barHeight = viScreen.getHeight()*VOL_BAR_HEIGHT;
		double barTopPos = topPos+(VOL_WINDOW_HEIGHT-VOL_BAR_HEIGHT)/2.0;
		g.setColor(VOL_BAR_BG_COLOR);
		
		// The bar runs from the box's left edge plus the icon width plus the offset, to 0.59 of
		// the screen width.
		double volBarLeftPos = viScreen.getWidth()*VOL_WINDOW_LEFT_POS+volIconSize+
									viScreen.getWidth()*VOL_BAR_LEFT_OFFSET;
		double volBarWidth = viScreen.getWidth()*VOL_BAR_RIGHT_POS-volBarLeftPos;
		roundRect2d.setRoundRect(
				volBarLeftPos, viScreen.getHeight()*barTopPos, 
				volBarWidth, 
				barHeight, barHeight, barHeight);
		
		g.fill(roundRect2d);

		// The clip is the bar shape widened by one pixel on each side, so the volume fill stays
		// inside the bar's rounded outline.
		roundRect2d.setRoundRect(
				volBarLeftPos-1, viScreen.getHeight()*barTopPos, 
				volBarWidth+2, 
				barHeight, barHeight, barHeight);
		
		g.setClip(roundRect2d);
		g.setColor(VOL_BAR_FG_COLOR);
		double volWidth = volBarWidth*volume;
		roundRect2d.setRoundRect(
				volBarLeftPos, viScreen.getHeight()*barTopPos, 
				volWidth, 
				barHeight, barHeight, barHeight);
		g.fill(roundRect2d);
		// The clip is cleared before the outline is drawn, so the stroke is not cut off.
		g.setClip(null);
		
		// The outline is drawn last so it sits over both the background and the fill.
		g.setColor(VOL_BAR_STROKE_COLOR);
		g.setStroke(new BasicStroke(1.5f));
		roundRect2d.setRoundRect(
				volBarLeftPos, viScreen.getHeight()*barTopPos, 
				volBarWidth, 
				barHeight, barHeight, barHeight);
		g.draw(roundRect2d);
		
		g.dispose();
		
	}
	
}
