package player;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;

import javax.swing.SwingUtilities;

import lanbeto.LanbeTo;
import player.osdlib.OSDItem;
import player.osdlib.OSDWindow;

/**
 * Play controls shown after the mouse moves: pause, stop, seek back and forward, media list,
 * options, full screen and back to the settings window. Left position and width are fractions of
 * the screen height, so the square buttons keep their shape. The buttons sit in a row from the
 * left; the window is drawn inside the info bar, or on its own at the bottom of the screen with
 * the info bar's timeline after the buttons.
 */
public class OSDControlsWindow extends OSDWindow {
	private static final Color CONTROLS_COLOR = Color.white;
	private static final Color CONTROLS_MOUSE_ROLLOVER_BG_COLOR = new Color(0, 200, 220, 50);
	private static final Color CONTROLS_MOUSE_PRESSED_BG_COLOR = new Color(0, 200, 220, 200);

	private static final int PAUSE = 0;
	private static final int STOP = 1;
	private static final int SEEK_BACK = 2;
	private static final int SEEK_FORWARD = 3;
	private static final int MEDIA_LIST = 4;
	private static final int OPTIONS = 5;
	private static final int FULL_SCREEN = 6;
	private static final int SETTINGS = 7;
	private static final int BUTTONS_QNT = 8;

	/**
	 * Seek step of the seek buttons in percent of the duration, as the left and right keys.
	 */
	private static final float SEEK_STEP = 2.5f;
	/**
	 * Gap between the buttons and the timeline, and at the right end of the bar, in screen-height
	 * units.
	 */
	private static final double TIMELINE_GAP = 0.02;

	/**
	 * @see OSDWindow#OSDWindow
	 */
	public OSDControlsWindow(OSDScreen osdScreen, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		super(osdScreen, windowLeftPos, windowTopPos, windowWidth, windowHeight, null, null, CONTROLS_MOUSE_ROLLOVER_BG_COLOR);
		horizontalRelativeToHeight = true;
	}

	/**
	 * Creates the buttons; call it after setItemsBounds.
	 */
	public void init() {
		OSDItem[] buttons = new OSDItem[BUTTONS_QNT];
		for (int i = 0; i < BUTTONS_QNT; i++) {
			ControlItem button = new ControlItem(i);
			button.setRoundedCorners(true);
			button.setMousePressedBgColor(CONTROLS_MOUSE_PRESSED_BG_COLOR);
			button.borderColor = null;
			buttons[i] = button;
		}
		setItems(buttons);
	}

	/**
	 * @param fillBackground TRUE draws the window background (on its own), FALSE leaves it to the
	 *            info bar
	 */
	public void setFillBackground(boolean fillBackground) {
		windowBgColor = fillBackground ? OSDScreen.WINDOW_BG_COLOR : null;
	}

	/**
	 * Lays the buttons out in a row from the left edge, centred in the window height.
	 * @see OSDWindow#resetItemsBounds
	 */
	@Override
	public void resetItemsBounds() {
		if (osdItems == null) {
			return;
		}
		double buttonWidth = (itemWidth < 0) ? itemHeight : itemWidth;
		for (int i = 0; i < osdItems.length; i++) {
			osdItems[i].setLeftPosRelativeToHeight(true);
			osdItems[i].setWidthRelativeToHeight(true);
			osdItems[i].setItemBounds(windowLeftPos + i * buttonWidth, windowTopPos + (windowHeight - itemHeight) / 2, buttonWidth, itemHeight);
		}
	}

	/**
	 * Draws the buttons and acts on a click on one of them.
	 *
	 * @param osdInfoBar null when drawn inside the info bar; else the info bar whose timeline is
	 *            drawn after the buttons
	 * @return see OSDWindow.drawWindow
	 */
	public int[] drawWindow(VolatileImage viScreen, OSDInfoBar osdInfoBar) {
		int[] res = super.drawWindow(viScreen);
		if (res == null) {
			return null;
		}
		if (osdInfoBar != null && osdItems != null) {
			// The timeline is placed in screen-width units, so the height units are converted.
			double ratio = (double) viScreen.getHeight() / viScreen.getWidth();
			double buttonWidth = (itemWidth < 0) ? itemHeight : itemWidth;
			double left = windowLeftPos + osdItems.length * buttonWidth + TIMELINE_GAP;
			double right = windowLeftPos + windowWidth - TIMELINE_GAP;
			if (right > left) {
				osdInfoBar.drawTimeline(viScreen, left * ratio, windowTopPos + windowHeight * 0.1, (right - left) * ratio, windowHeight * 0.8, true, alpha);
			}
		}
		int button = (res[0] >= 0) ? res[0] : res[1];
		if (button >= 0) {
			doAction(button);
		}
		// A click in the bar is used up, so a quick second click is not taken as the full screen
		// toggle of the screen.
		if (res[3] > 0) {
			MouseState.leftClicked = 0;
		}
		return res;
	}

	private void doAction(int button) {
		switch (button) {
			case PAUSE:
				osdScreen.pause();
				break;
			case STOP:
				osdScreen.stopGraphAndSource(0, true);
				break;
			case SEEK_BACK:
			case SEEK_FORWARD:
				// Only files and plugin streams have positions to seek to.
				if (osdScreen.getSourceMode() != OSDScreen.IPTV_MODE) {
					osdScreen.seekFile(button == SEEK_BACK ? -SEEK_STEP : SEEK_STEP, false);
				}
				break;
			case MEDIA_LIST:
				osdScreen.showHideMediaList();
				break;
			case OPTIONS:
				osdScreen.showVideoOptions();
				break;
			case FULL_SCREEN:
				Display display = (Display) SwingUtilities.getAncestorOfClass(Display.class, osdScreen);
				if (display != null) {
					display.cycleFullscreen();
				}
				break;
			case SETTINGS:
				osdScreen.setLanbeToGUIMode(LanbeTo.SETTINGS_MODE);
				break;
		}
	}

	/**
	 * A button drawn as a sign, without text or image.
	 */
	private class ControlItem extends OSDItem {
		private int button;

		ControlItem(int button) {
			this.button = button;
		}

		@Override
		public int drawItem(VolatileImage viScreen, Rectangle2D clipRect) {
			int res = super.drawItem(viScreen, clipRect);
			if (res == -1) {
				return res;
			}
			Graphics2D g = viScreen.createGraphics();
			if (OSDScreen.renderPriorityQuality) {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
			} else {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
				g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
			}
			if (alpha < 1f) {
				g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
			}
			if (clipRect != null) {
				g.setClip(clipRect);
			}
			g.setColor(CONTROLS_COLOR);
			g.setStroke(new BasicStroke((float) (viScreen.getHeight() * 0.003), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			// The sign takes the middle half of the button.
			Rectangle2D r = getItemShape().getBounds2D();
			double s = Math.min(r.getWidth(), r.getHeight()) / 2;
			double x = r.getCenterX() - s / 2;
			double y = r.getCenterY() - s / 2;
			Path2D.Double path = new Path2D.Double();
			switch (button) {
				case PAUSE:
					// The play sign while paused or stopped, the pause sign while playing.
					OSDStatus.drawSign(g, (osdScreen.isPlaying() && !osdScreen.isPaused()) ? 4 : 3, x, y, s, 0);
					break;
				case STOP:
					OSDStatus.drawSign(g, 0, x + s / 8, y + s / 8, s * 3 / 4, 0);
					break;
				case SEEK_BACK:
				case SEEK_FORWARD:
					// Two triangles pointing left (back) or right (forward).
					int dir = (button == SEEK_BACK) ? -1 : 1;
					double cx = x + s / 2;
					for (int i = 0; i < 2; i++) {
						double tipX = cx + dir * s / 2 * i;
						path.moveTo(tipX, y + s / 2);
						path.lineTo(tipX - dir * s / 2, y);
						path.lineTo(tipX - dir * s / 2, y + s);
						path.closePath();
					}
					g.fill(path);
					break;
				case MEDIA_LIST:
					for (int i = 0; i < 3; i++) {
						g.fill(new Rectangle2D.Double(x, y + i * s * 0.4, s, s * 0.2));
					}
					break;
				case OPTIONS:
					// Three sliders with their knobs at different places.
					double[] knobs = {0.3, 0.7, 0.45};
					for (int i = 0; i < 3; i++) {
						double ly = y + s * (0.1 + i * 0.4);
						g.draw(new Line2D.Double(x, ly, x + s, ly));
						g.fill(new Ellipse2D.Double(x + s * knobs[i] - s * 0.1, ly - s * 0.1, s * 0.2, s * 0.2));
					}
					break;
				case FULL_SCREEN:
					// Four corners pointing outwards.
					double c = s / 3;
					path.moveTo(x, y + c); path.lineTo(x, y); path.lineTo(x + c, y);
					path.moveTo(x + s - c, y); path.lineTo(x + s, y); path.lineTo(x + s, y + c);
					path.moveTo(x + s, y + s - c); path.lineTo(x + s, y + s); path.lineTo(x + s - c, y + s);
					path.moveTo(x + c, y + s); path.lineTo(x, y + s); path.lineTo(x, y + s - c);
					g.draw(path);
					break;
				case SETTINGS:
					// A window with its title bar: back to the settings window.
					g.draw(new Rectangle2D.Double(x, y + s * 0.1, s, s * 0.8));
					g.fill(new Rectangle2D.Double(x, y + s * 0.1, s, s * 0.2));
					break;
			}
			g.dispose();
			return res;
		}
	}
}
