package player.osdlib.items;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

import player.OSDScreen;
import player.osdlib.OSDImage;
import player.osdlib.OSDItem;
import player.osdlib.OSDText;

/**
 * OSD list item for drawing player menu or track list OSD items
 * 
 */
public class OSDListItem extends OSDItem {

	/**
	 * Empty List item type
	 */
	public static final int ITEM = 0;
	/**
	 * Playlist folder type
	 */
	public static final int FOLDER = 1;
	/**
	 * Folder <b>..</b> in playlist type
	 */
	public static final int FOLDER_BACK = 2;
	/**
	 * Playlist file type
	 */
	public static final int FILE = 3;

	// ********************************************************************************************

	/**
	 * Initializes a newly created <code>OSDListItem</code> object so that it is
	 * empty.
	 */
	public OSDListItem() {
		super();
	}

	/**
	 * Initializes a newly created <code>OSDListItem</code> object with its left
	 * top position and width/hight coordinates settings. These coordinates are
	 * relative to screen size.
	 * 
	 */
	public OSDListItem(double itemLeftPos, double itemTopPos, double itemWidth, double itemHeight) {
		super(itemLeftPos, itemTopPos, itemWidth, itemHeight);
	}

	/**
	 * @see OSDItem#initItem()
	 */
	@Override
	public void initItem() {
		// The existing OSDText is reused across initItem calls. Without a name or a colour, the
		// text is dropped.
		if (this.name != null && this.nameColor != null) {
			if (this.osdName == null) {
				this.osdName = new OSDText();
			}
			this.osdName.setText(this.name, this.nameColor);
			this.osdName.setAlignment(this.nameAlignment);
			this.osdName.setScrollable(this.nameScrollable, this.nameLeftTimeout, this.nameRightTimeout);
		} else {
			this.osdName = null;
		}
		// A new OSDImage is built on every init. With drawEmptyIcon, an image with no picture
		// still counts as an icon when drawItem lays out the name and progress bar.
		if (this.icon != null) {
			this.osdIcon = new OSDImage(true);
			this.osdIcon.setImageMargins(this.iconMargins);
			this.osdIcon.setHorizontalGapAlignment(this.iconAlignment);
			this.osdIcon.setImage(this.icon);
		} else if (this.drawEmptyIcon) {
			this.osdIcon = new OSDImage(true);
		} else {
			this.osdIcon = null;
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
	}

	/**
	 * Item name progress bar color
	 */
	private Color PROGRESS_BAR_FG_COLOR = new Color(220, 220, 220);
	/**
	 * Item name progress bar stroke color
	 */
	private Color PROGRESS_BAR_STROKE_COLOR = new Color(128, 128, 128, 80);
	/**
	 * Selected item name progress bar color
	 */
	private Color PROGRESS_BAR_SELECTED_FG_COLOR = new Color(220, 220, 220);
	/**
	 * Selected item name progress bar stroke color
	 */
	private Color PROGRESS_BAR_SELECTED_STROKE_COLOR = new Color(220, 220, 220, 128);
	/**
	 * Item name progress bar height
	 */
	private double PROGRESS_BAR_HEIGHT = 0.005;
	/**
	 * Item name progress bar bottom gap
	 */
	private double PROGRESS_BAR_BOTTOM_GAP = 0.009;

	/**
	 * Set item icon
	 */
	public void setIcon(BufferedImage icon) {
		// Before initItem builds osdIcon, the icon is only stored. A null icon leaves the image
		// already shown in place.
		this.icon = icon;
		if (osdIcon == null) {
			return;
		}
		if (icon != null) {
			osdIcon.setImage(icon);
		}
	}

	/**
	 * Set item name scrollable
	 */
	public void setNameScrollable(boolean scrollable, int leftTimeout, int rightTimeout) {
		// This turns off the automatic scroll switch in drawItem. The values reach the text at the
		// next initItem.
		nameScrollable = scrollable;
		nameLeftTimeout = leftTimeout;
		nameRightTimeout = rightTimeout;

		autoScrollSelectedItem = false;
	}

	/**
	 * Set item name left, center, or right alignment
	 */
	public void setNameAlignment(int alignment) {
		// nameAlignment is not changed, so the next initItem restores it.
		if (this.osdName != null)
			this.osdName.setAlignment(alignment);
	}

	// ********************************************************************************************

	/**
	 * Text gap of item name text and icon image
	 */
	private double nameTextGap = 0.01;
	/**
	 * Icon image margins
	 */
	private double[] iconMargins = { 0.006, 0.006, 0.006, 0.006 };
	/**
	 * Item type
	 */
	public int itemType = ITEM;
	/**
	 * Icon image
	 */
	public BufferedImage icon = null;
	/**
	 * Icon horizontal alignment relative to item name text
	 */
	public int iconAlignment = OSDImage.HORIZONTAL_RIGHT_ALIGNMENT;
	/**
	 * Draw empty icon image
	 */
	public boolean drawEmptyIcon = false;
	/**
	 * Item name
	 */
	public String name = null;
	/**
	 * Item value
	 */
	public String value = null;
	/**
	 * Item name color
	 */
	public Color nameColor = null;
	/**
	 * Item name alignment
	 */
	public int nameAlignment = OSDText.LEFT_ALIGNMENT;
	/**
	 * Item name progress bar value, 0 - not visible
	 */
	public float progress = 0.0f;
	/**
	 * @see OSDText#setScrollable(boolean, int, int)
	 */
	public boolean nameScrollable = false;
	/**
	 * @see OSDText#setScrollable(boolean, int, int)
	 */
	public int nameLeftTimeout = -1;
	/**
	 * @see OSDText#setScrollable(boolean, int, int)
	 */
	public int nameRightTimeout = -1;
	/**
	 * If true Set item name scrollable when item selected.
	 */
	private boolean autoScrollSelectedItem = true;
	/**
	 * OSD item icon image
	 */
	private OSDImage osdIcon = null;
	/**
	 * OSD item text
	 */
	private OSDText osdName = null;
	/**
	 * Reuse rectangle variable to calculate and set item name progress bar
	 * bounds
	 */
	private Rectangle2D.Double rect2d = new Rectangle2D.Double();

	/**
	 * @see OSDItem#drawItem(VolatileImage, Rectangle2D)
	 */
	@Override
	public int drawItem(VolatileImage viScreen, Rectangle2D clipRect) {
		// -1 from super means nothing is drawn for this item.
		int res = super.drawItem(viScreen, clipRect);
		if (res == -1) {
			return res;
		}

		// gaps in pixels according to screen height
		double topGap = viScreen.getHeight() * itemMargins[0];
		double leftGap = viScreen.getHeight() * itemMargins[1];
		double bottomGap = viScreen.getHeight() * itemMargins[2];
		double rightGap = viScreen.getHeight() * itemMargins[3];
		double textGap = viScreen.getHeight() * nameTextGap;
		double progressBottomGap = viScreen.getHeight() * PROGRESS_BAR_BOTTOM_GAP;
		// draw item icon image and get its width
		int iconWidth = 0;
		if (osdIcon != null) {
			osdIcon.setImageBounds(itemLeftPos, itemTopPos, itemHeight, itemHeight);
			osdIcon.setVerticalScrollOffset(verticalScrollOffset);
			iconWidth = osdIcon.getImageScreenSize(viScreen)[0];
			osdIcon.setAlpha(alpha);
			osdIcon.drawImage(viScreen, clipRect);
		}

		if (osdName != null) {
			osdName.setTextBounds(itemLeftPos, itemTopPos - verticalScrollOffset, itemWidth, itemHeight);
			// calculate and set item name bounds
			osdName.setTextScreenGaps(textGap + (osdIcon != null ? 0 : leftGap) + iconWidth, textGap + topGap,
					-textGap * 2 - (osdIcon != null ? rightGap : leftGap + rightGap) - iconWidth, -textGap * 2
							- (topGap + bottomGap));
			osdName.setAlpha(alpha);
			// Unless setNameScrollable was called, selection decides scrolling on every draw and
			// overrides nameScrollable.
			if (autoScrollSelectedItem) {
				if (itemSelected) {
					osdName.setScrollable(true, 4000, 2000);
				} else {
					osdName.setScrollable(false, 0, 0);
				}
			}
			osdName.drawText(viScreen, clipRect);
		}

		// draw item name progress bar 
		if (progress > 0 && progress <= 0.95f) {
			Graphics2D g = viScreen.createGraphics();
			if (OSDScreen.renderPriorityQuality) {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_ON);
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				g.setRenderingHint(RenderingHints.KEY_RENDERING,
						RenderingHints.VALUE_RENDER_QUALITY);
			} else {
				g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
						RenderingHints.VALUE_ANTIALIAS_OFF);
				g.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
						RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
				g.setRenderingHint(RenderingHints.KEY_RENDERING,
						RenderingHints.VALUE_RENDER_SPEED);
			}
			// A composite is only set when the item is not fully opaque.
			if (alpha != 1.0f) { // setting alpha transparency value
				AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
				g.setComposite(ac);
			}
			if (clipRect != null) {
				g.setClip(clipRect);
			}
			// The fill sits above the bottom margin, e.g. 9.72 px up and 5.4 px high at 1080 px.
			// Its width is progress times the text width.
			rect2d.setRect(viScreen.getWidth() * itemLeftPos + textGap + (osdIcon != null ? 0 : leftGap) + iconWidth,
					viScreen.getHeight() * (itemTopPos + itemHeight - verticalScrollOffset) - progressBottomGap
							- bottomGap, progress
							* ((viScreen.getWidth() * itemWidth - textGap * 2
									- (osdIcon != null ? rightGap : leftGap + rightGap) - iconWidth)),
					viScreen.getHeight() * PROGRESS_BAR_HEIGHT);
			if (itemSelected) {
				g.setColor(PROGRESS_BAR_SELECTED_FG_COLOR);
			} else {
				g.setColor(PROGRESS_BAR_FG_COLOR);
			}
			g.fill(rect2d);

			// The outline always spans the full text width, whatever the progress value.
			rect2d.setRect(viScreen.getWidth() * itemLeftPos + textGap + (osdIcon != null ? 0 : leftGap) + iconWidth,
					viScreen.getHeight() * (itemTopPos + itemHeight - verticalScrollOffset) - progressBottomGap
							- bottomGap, viScreen.getWidth() * itemWidth - textGap * 2
							- (osdIcon != null ? rightGap : leftGap + rightGap) - iconWidth,
					viScreen.getHeight() * PROGRESS_BAR_HEIGHT);
			if (itemSelected) {
				g.setColor(PROGRESS_BAR_SELECTED_STROKE_COLOR);
			} else {
				g.setColor(PROGRESS_BAR_STROKE_COLOR);
			}
			g.draw(rect2d);
			g.dispose();
		}

		return res;
	}
}
