/*
 * Draws a block of multi-line text inside an item's area. initItem creates or drops the text
 * object depending on whether both text and textColor are set, and drawItem lets the base class
 * draw first, then lays the text out inside margins converted to pixels. setTextScrollable only
 * has an effect once initItem has created that object.
 */
package player.osdlib.items;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;

import player.osdlib.OSDItem;
import player.osdlib.OSDText;

/**
 * OSD item for drawing multi-line text
 * 
 */
public class OSDMultiLineItem extends OSDItem {

	/**
	 * Multyline text drawing instance
	 */
	private OSDText osdText = null;

	public void setTextScrollable(boolean scrollable, int leftDelay, int rightDelay) {
		// A call made before initItem, or while text or color is null, is dropped and not
		// remembered.
		if (osdText != null) {
			osdText.setScrollable(scrollable, leftDelay, rightDelay);
		}
	}

	// ********************************************************************************************
	public OSDMultiLineItem() {
	}

	/**
	 * @see OSDItem#initItem()
	 */
	@Override
	public void initItem() {
		if (this.text != null && this.textColor != null) {
			// The object is created only once, so later scroll settings survive a re-init with new
			// text.
			if (osdText == null) {
				osdText = new OSDText();
				osdText.setTextType(OSDText.MULTILINE_TEXT);
				osdText.setScrollable(true, 4000, 3000);
			}
			osdText.setLineHeight(lineHeight);
			osdText.setText(text, textColor);
		} else {
			osdText = null;
		}
	}

	// ********************************************************************************************

	public static final double textGap = 0.01; // gap in percentage from screen height
	public String text = null;
	public Color textColor = null;
	public double lineHeight = 0.04;

	@Override
	public int drawItem(VolatileImage viScreen, Rectangle2D clipRect) {
		int res = super.drawItem(viScreen, clipRect);

		// All margins and the gap scale with screen height, so at 1080 pixels a textGap of 0.01
		// gives 10.8 pixels on every side.
		double topGap = viScreen.getHeight() * itemMargins[0];
		double leftGap = viScreen.getHeight() * itemMargins[1];
		double bottomGap = viScreen.getHeight() * itemMargins[2];
		double rightGap = viScreen.getHeight() * itemMargins[3];
		double gap = viScreen.getHeight() * textGap;

		if (osdText != null) {
			osdText.setTextBounds(itemLeftPos, itemTopPos - verticalScrollOffset, itemWidth, itemHeight);
			// Negative size gaps shrink the box by both sides; with zero margins and a 10.8-pixel
			// gap, the width shrinks by 21.6 pixels.
			osdText.setTextScreenGaps(gap + leftGap, gap + topGap, - gap * 2 - (leftGap + rightGap),
					- gap * 2 - (topGap + bottomGap));
			osdText.setAlpha(alpha);
			osdText.drawText(viScreen, clipRect);
		}
		return res;
	}

}
