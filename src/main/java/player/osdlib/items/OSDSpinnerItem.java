package player.osdlib.items;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;

import player.osdlib.OSDItem;
import player.osdlib.OSDText;

/**
 * OSD item with a name on the left and one value chosen from a list on the right, e.g. a player
 * option and its setting.
 */
public class OSDSpinnerItem extends OSDItem {

	/**
	 * Text gap around name and value, a fraction of the screen height
	 */
	private static final double textGap = 0.01;

	/**
	 * Item name
	 */
	public String name = null;
	/**
	 * Item name color
	 */
	public Color nameColor = null;
	/**
	 * Values to choose from
	 */
	public String[] values = null;
	/**
	 * Index of the shown value in values
	 */
	public int selectedValueIdx = 0;
	/**
	 * Value text color
	 */
	public Color valuesColor = null;
	/**
	 * Value left, center, or right alignment (OSDText constants)
	 */
	public int valuesAlignment = OSDText.LEFT_ALIGNMENT;

	/**
	 * Part of the item width given to the name; the value takes the rest
	 */
	private double nameHorizontalWeight = 0.5d;
	private boolean valuesScrollable = false;
	private int valuesLeftTimeout = -1;
	private int valuesRightTimeout = -1;
	private OSDText osdName = null;
	private OSDText osdValue = null;

	// ********************************************************************************************

	public OSDSpinnerItem() {
		super();
	}

	/**
	 * @param nameHorizontalWeight part of the item width for the name, e.g. 0.4
	 */
	public void setNameHorizontalWeight(double nameHorizontalWeight) {
		this.nameHorizontalWeight = nameHorizontalWeight;
	}

	/**
	 * @see OSDText#setScrollable(boolean, int, int)
	 */
	public void setValuesScrollable(boolean scrollable, int leftTimeout, int rightTimeout) {
		this.valuesScrollable = scrollable;
		this.valuesLeftTimeout = leftTimeout;
		this.valuesRightTimeout = rightTimeout;
	}

	/**
	 * @see OSDItem#initItem()
	 */
	@Override
	public void initItem() {
		if (this.name != null && this.nameColor != null) {
			if (this.osdName == null) {
				this.osdName = new OSDText();
			}
			this.osdName.setText(this.name, this.nameColor);
		} else {
			this.osdName = null;
		}
		if (this.valuesColor != null) {
			if (this.osdValue == null) {
				this.osdValue = new OSDText();
			}
		} else {
			this.osdValue = null;
		}
	}

	/**
	 * @see OSDItem#releaseItem()
	 */
	@Override
	public void releaseItem() {
		super.releaseItem();
		if (this.osdName != null) {
			this.osdName.release();
		}
		if (this.osdValue != null) {
			this.osdValue.release();
		}
	}

	/**
	 * @see OSDItem#drawItem(VolatileImage, Rectangle2D)
	 */
	@Override
	public int drawItem(VolatileImage viScreen, Rectangle2D clipRect) {
		int res = super.drawItem(viScreen, clipRect);
		if (res == -1) {
			return res;
		}

		double topGap = viScreen.getHeight() * itemMargins[0];
		double leftGap = viScreen.getHeight() * itemMargins[1];
		double bottomGap = viScreen.getHeight() * itemMargins[2];
		double rightGap = viScreen.getHeight() * itemMargins[3];
		double gap = viScreen.getHeight() * textGap;
		double nameWidth = itemWidth * nameHorizontalWeight;

		if (osdName != null) {
			osdName.setTextBounds(itemLeftPos, itemTopPos - verticalScrollOffset, nameWidth, itemHeight);
			osdName.setTextScreenGaps(gap + leftGap, gap + topGap, -gap * 2 - leftGap, -gap * 2 - (topGap + bottomGap));
			osdName.setAlpha(alpha);
			// A long name scrolls only while its row is selected.
			if (itemSelected) {
				osdName.setScrollable(true, 4000, 2000);
			} else {
				osdName.setScrollable(false, 0, 0);
			}
			osdName.drawText(viScreen, clipRect);
		}

		// The value is read on every frame, so a changed selectedValueIdx shows at once.
		if (osdValue != null && values != null && selectedValueIdx >= 0 && selectedValueIdx < values.length
				&& values[selectedValueIdx] != null) {
			osdValue.setText(values[selectedValueIdx], valuesColor);
			osdValue.setAlignment(valuesAlignment);
			osdValue.setScrollable(valuesScrollable, valuesLeftTimeout, valuesRightTimeout);
			osdValue.setTextBounds(itemLeftPos + nameWidth, itemTopPos - verticalScrollOffset, itemWidth - nameWidth, itemHeight);
			osdValue.setTextScreenGaps(gap, gap + topGap, -gap * 2 - rightGap, -gap * 2 - (topGap + bottomGap));
			osdValue.setAlpha(alpha);
			osdValue.drawText(viScreen, clipRect);
		}
		return res;
	}
}
