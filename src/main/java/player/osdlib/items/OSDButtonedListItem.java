package player.osdlib.items;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.util.Calendar;

import player.MouseState;
import player.OSDScreen;

/**
 * List item with a left and a right arrow button at its ends and an optional extra button before
 * the right arrow, e.g. a window title whose arrows switch pages. The arrows are shown for a while
 * after setShowButtonsTimeout, which the screen calls when the mouse moves.
 */
public class OSDButtonedListItem extends OSDListItem {

	private static final Color BUTTON_COLOR = new Color(255, 255, 255, 220);
	private static final Color BUTTON_ROLLOVER_BG_COLOR = new Color(0, 200, 220, 50);
	private static final Color BUTTON_SELECTED_BG_COLOR = new Color(0, 200, 220, 200);
	/**
	 * Empty space around a button drawing, a part of the button size
	 */
	private static final double BUTTON_INSET = 0.3d;

	/**
	 * 0 no extra button, 2 info button
	 */
	private int additionalButtonMode = 0;
	private boolean additionalSelected = false;
	private int showButtonsTimeout = 0;
	private long lastSetShowButtons = 0L;
	private Rectangle2D.Double rect2dLeft = new Rectangle2D.Double();
	private Rectangle2D.Double rect2dRight = new Rectangle2D.Double();
	private Rectangle2D.Double rect2dAdditional = new Rectangle2D.Double();

	// ********************************************************************************************

	public OSDButtonedListItem() {
		super();
	}

	/**
	 * Shows the arrow buttons for the given time in ms from now.
	 */
	public void setShowButtonsTimeout(int timeout) {
		this.showButtonsTimeout = timeout;
		this.lastSetShowButtons = Calendar.getInstance().getTimeInMillis();
	}

	/**
	 * @param additionalButtonMode 0 no extra button, 2 info button
	 */
	public void setAdditionalButtonMode(int additionalButtonMode) {
		this.additionalButtonMode = additionalButtonMode;
	}

	public void setAdditionalSelected(boolean additionalSelected) {
		this.additionalSelected = additionalSelected;
	}

	public boolean isAdditionalSelected() {
		return this.additionalSelected;
	}

	/**
	 * @see OSDListItem#drawItem(VolatileImage, Rectangle2D)
	 * @return as OSDListItem, or 100 + clicks on the left arrow, 200 + clicks on the right arrow,
	 *         300 + clicks on the extra button (which also toggles its selected state)
	 */
	@Override
	public int drawItem(VolatileImage viScreen, Rectangle2D clipRect) {
		int res = super.drawItem(viScreen, clipRect);
		if (res == -1) {
			return res;
		}
		boolean buttonsShown = Calendar.getInstance().getTimeInMillis() - lastSetShowButtons < showButtonsTimeout;
		// A selected extra button stays visible, so its state can be seen.
		boolean additionalShown = additionalButtonMode != 0 && (buttonsShown || additionalSelected);
		if (!buttonsShown && !additionalShown) {
			return res;
		}

		// Square buttons as high as the item inside its margins.
		double topGap = viScreen.getHeight() * itemMargins[0];
		double leftGap = viScreen.getHeight() * itemMargins[1];
		double bottomGap = viScreen.getHeight() * itemMargins[2];
		double rightGap = viScreen.getHeight() * itemMargins[3];
		double x = (leftPosRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth()) * itemLeftPos + leftGap;
		double y = viScreen.getHeight() * (itemTopPos - verticalScrollOffset) + topGap;
		double width = (widthRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth()) * itemWidth - (leftGap + rightGap);
		double size = viScreen.getHeight() * itemHeight - (topGap + bottomGap);
		rect2dLeft.setRect(x, y, size, size);
		rect2dRight.setRect(x + width - size, y, size, size);
		rect2dAdditional.setRect(x + width - size * 2, y, size, size);

		Graphics2D g = viScreen.createGraphics();
		if (OSDScreen.renderPriorityQuality) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		} else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}
		if (alpha < 1.0f) {
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		}
		if (clipRect != null) {
			g.setClip(clipRect);
		}
		if (buttonsShown) {
			drawArrow(g, rect2dLeft, true);
			drawArrow(g, rect2dRight, false);
		}
		if (additionalShown) {
			drawInfoButton(g, rect2dAdditional);
		}
		g.dispose();

		if (res > 0) {
			if (buttonsShown && rect2dLeft.contains(MouseState.x, MouseState.y)) {
				return 100 + res;
			}
			if (buttonsShown && rect2dRight.contains(MouseState.x, MouseState.y)) {
				return 200 + res;
			}
			if (additionalShown && rect2dAdditional.contains(MouseState.x, MouseState.y)) {
				additionalSelected = !additionalSelected;
				return 300 + res;
			}
		}
		return res;
	}

	private void drawArrow(Graphics2D g, Rectangle2D.Double rect, boolean left) {
		if (rect.contains(MouseState.x, MouseState.y)) {
			g.setColor(BUTTON_ROLLOVER_BG_COLOR);
			g.fill(rect);
		}
		double inset = rect.width * BUTTON_INSET;
		GeneralPath arrow = new GeneralPath();
		if (left) {
			arrow.moveTo(rect.x + rect.width - inset, rect.y + inset);
			arrow.lineTo(rect.x + inset, rect.y + rect.height / 2);
			arrow.lineTo(rect.x + rect.width - inset, rect.y + rect.height - inset);
		} else {
			arrow.moveTo(rect.x + inset, rect.y + inset);
			arrow.lineTo(rect.x + rect.width - inset, rect.y + rect.height / 2);
			arrow.lineTo(rect.x + inset, rect.y + rect.height - inset);
		}
		arrow.closePath();
		g.setColor(BUTTON_COLOR);
		g.fill(arrow);
	}

	/**
	 * A ring with an "i" in it, filled while the extra button is selected.
	 */
	private void drawInfoButton(Graphics2D g, Rectangle2D.Double rect) {
		if (rect.contains(MouseState.x, MouseState.y)) {
			g.setColor(BUTTON_ROLLOVER_BG_COLOR);
			g.fill(rect);
		}
		double inset = rect.width * BUTTON_INSET * 0.6d;
		Ellipse2D.Double circle = new Ellipse2D.Double(rect.x + inset, rect.y + inset, rect.width - inset * 2, rect.height - inset * 2);
		if (additionalSelected) {
			g.setColor(BUTTON_SELECTED_BG_COLOR);
			g.fill(circle);
		}
		g.setColor(BUTTON_COLOR);
		g.setStroke(new BasicStroke((float) Math.max(1.0d, rect.width / 16)));
		g.draw(circle);
		double stem = rect.width / 10;
		g.fill(new Ellipse2D.Double(rect.getCenterX() - stem * 0.7, rect.y + rect.height * 0.3, stem * 1.4, stem * 1.4));
		g.fill(new Rectangle2D.Double(rect.getCenterX() - stem / 2, rect.y + rect.height * 0.45, stem, rect.height * 0.27));
	}
}
