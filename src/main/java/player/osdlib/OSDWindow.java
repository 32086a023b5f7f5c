package player.osdlib;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Area;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.VolatileImage;
import java.util.Calendar;

import player.MouseState;
import player.OSDScreen;

/**
 * On-screen window with an optional title item above a column of items. Bounds are fractions of
 * the screen, like OSDItem. The window is drawn on every frame; showing, hiding, fading and the
 * smooth selection change are driven by the frames alone.
 */
public class OSDWindow {
	/**
	 * Fade-in and fade-out time in milliseconds, the same as the info bar's.
	 */
	private static final int APPEARING_TIMEOUT = 250;
	/**
	 * Shadow offset and softness, fractions of the screen height.
	 */
	private static final double SHADOW_SIZE = 0.008d;
	private static final int SHADOW_LAYERS = 4;
	private static final Color SHADOW_COLOR = new Color(0, 0, 0, 30);
	/**
	 * Vertical scroll bar width and its gap from the right edge, fractions of the screen height.
	 * The bar sits in the items' right margin.
	 */
	private static final double SCROLL_BAR_WIDTH = 0.004d;
	private static final double SCROLL_BAR_RIGHT_GAP = 0.0015d;
	private static final Color SCROLL_BAR_BG_COLOR = new Color(240, 240, 240, 60);
	private static final Color SCROLL_BAR_FG_COLOR = new Color(0, 200, 220, 200);

	protected OSDScreen osdScreen = null;
	protected double windowLeftPos = 0.0d;
	protected double windowTopPos = 0.0d;
	protected double windowWidth = 0.0d;
	protected double windowHeight = 0.0d;
	protected double titleHeight = OSDScreen.TITLE_HEIGHT;
	protected double itemHeight = OSDScreen.ITEM_HEIGHT;
	/**
	 * Width of the items laid out by resetItemsBounds; -1 means the window width.
	 */
	protected double itemWidth = -1.0d;
	protected float alpha = 1.0f;
	protected OSDItem[] osdItems = null;
	protected OSDItem osdTitle = null;
	protected Color windowBgColor = null;
	protected Color selectedBgColor = null;
	protected Color rolloverBgColor = null;
	/**
	 * When true, windowLeftPos and windowWidth are fractions of the screen height instead of its
	 * width, and resetItemsBounds makes the items follow the same rule.
	 */
	protected boolean horizontalRelativeToHeight = false;

	private double[] titleMargins = null;
	private double[] itemsMargins = null;
	private boolean appearingEnabled = false;
	private boolean shadowEnabled = false;
	private boolean autoScrollEnabled = true;
	private boolean autoItemsBoundsCalculate = true;
	private boolean showVerticalScrollBar = false;

	/**
	 * -1 hidden, 0 shown until changed, t > 0 shown until t ms after lastSetTimeout.
	 */
	private int hideTimeout = 0;
	private long lastSetTimeout = 0L;
	private long lastSetShowWhenHidden = 0L;

	private int selectedItemNum = -1;
	/**
	 * The selection whose background was last handed to the items; -2 forces a refresh.
	 */
	private int paintedSelectedItemNum = -2;
	/**
	 * Scroll position of the items, a fraction of the screen height.
	 */
	private double verticalScrollOffset = 0.0d;

	//these objects are reused on every frame
	private Rectangle2D.Double rect2dWindow = new Rectangle2D.Double();
	private Rectangle2D.Double rect2dItems = new Rectangle2D.Double();
	private RoundRectangle2D.Double roundRect2d = new RoundRectangle2D.Double();

	/**
	 * Creates a shown window. Positions and sizes are fractions of the screen; the colours may be
	 * null for no window background, no selection background and no rollover background.
	 */
	public OSDWindow(OSDScreen osdScreen, double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight,
			Color windowBgColor, Color selectedBgColor, Color rolloverBgColor) {
		this.osdScreen = osdScreen;
		// The fields are set directly: subclasses override setBounds and are not built yet.
		this.windowLeftPos = windowLeftPos;
		this.windowTopPos = windowTopPos;
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
		this.windowBgColor = windowBgColor;
		this.selectedBgColor = selectedBgColor;
		this.rolloverBgColor = rolloverBgColor;
	}

	/**
	 * Called on every frame by the screen; the items are laid out again only on a change.
	 * @return true when the bounds changed
	 */
	public boolean setBounds(double windowLeftPos, double windowTopPos, double windowWidth, double windowHeight) {
		if (this.windowLeftPos == windowLeftPos && this.windowTopPos == windowTopPos
				&& this.windowWidth == windowWidth && this.windowHeight == windowHeight) {
			return false;
		}
		this.windowLeftPos = windowLeftPos;
		this.windowTopPos = windowTopPos;
		this.windowWidth = windowWidth;
		this.windowHeight = windowHeight;
		resetItemsBounds();
		return true;
	}

	/**
	 * @param hideTimeout -1 hides the window at once, 0 shows it until changed, a positive value
	 *            shows it and hides it that many ms from now
	 */
	public void setShowWindow(int hideTimeout) {
		long now = Calendar.getInstance().getTimeInMillis();
		// The fade-in starts only when a hidden window is shown, so showing a shown window again
		// does not flicker.
		if (!isNeedToShow()) {
			lastSetShowWhenHidden = now;
		} else if (hideTimeout == -1) {
			lastSetShowWhenHidden = 0L;
		}
		this.lastSetTimeout = now;
		this.hideTimeout = hideTimeout;
	}

	public boolean isNeedToShow() {
		if (hideTimeout == -1) {
			return false;
		}
		return hideTimeout == 0 || Calendar.getInstance().getTimeInMillis() - lastSetTimeout < hideTimeout;
	}

	/**
	 * A shown window is hidden with the given timeout (-1 at once, e.g. 250 to fade out); a hidden
	 * one is shown until changed.
	 */
	public void cycleShowHideWindow(int hideTimeout) {
		if (isNeedToShow()) {
			setShowWindow(hideTimeout);
		} else {
			setShowWindow(0);
		}
	}

	/**
	 * Fades the window in after it is shown and out before its timeout ends. When off, the
	 * window is drawn with the alpha given to setAlpha.
	 */
	public void setAppearingEnabled(boolean appearingEnabled) {
		this.appearingEnabled = appearingEnabled;
	}

	public void setShadowEnabled(boolean shadowEnabled) {
		this.shadowEnabled = shadowEnabled;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * Sets the items, selects the first one through setSelectedItemNum, so a subclass follows it
	 * as any other selection, and scrolls to the top. Null removes all items.
	 */
	public void setItems(OSDItem[] osdItems) {
		this.osdItems = osdItems;
		setSelectedItemNum(0);
		this.paintedSelectedItemNum = -2;
		this.verticalScrollOffset = 0.0d;
		if (osdItems != null) {
			for (OSDItem osdItem : osdItems) {
				if (itemsMargins != null) {
					osdItem.setItemMargins(itemsMargins);
				}
				if (selectedBgColor != null) {
					osdItem.setSmoothBgChange(true);
				}
				if (rolloverBgColor != null) {
					osdItem.setMouseRolloverBgColor(rolloverBgColor);
				}
				osdItem.initItem();
			}
		}
		resetItemsBounds();
	}

	public void setTitle(OSDItem osdTitle) {
		this.osdTitle = osdTitle;
		if (osdTitle != null) {
			if (titleMargins != null) {
				osdTitle.setItemMargins(titleMargins);
			}
			osdTitle.initItem();
			osdTitle.setItemBounds(windowLeftPos, windowTopPos, windowWidth, titleHeight);
		}
		resetItemsBounds();
	}

	public void setTitle(OSDItem osdTitle, double titleHeight) {
		this.titleHeight = titleHeight;
		setTitle(osdTitle);
	}

	/**
	 * Margins of the title item (top, left, bottom, right as fractions of the screen height).
	 */
	public void setTitleMargins(double[] titleMargins) {
		this.titleMargins = titleMargins;
		if (osdTitle != null && titleMargins != null) {
			osdTitle.setItemMargins(titleMargins);
		}
	}

	/**
	 * Margins of every item, for the current and later items.
	 */
	public void setItemsMargins(double[] itemsMargins) {
		this.itemsMargins = itemsMargins;
		if (osdItems != null && itemsMargins != null) {
			for (OSDItem osdItem : osdItems) {
				osdItem.setItemMargins(itemsMargins);
			}
		}
	}

	/**
	 * @param itemWidth item width, -1 for the window width
	 * @param itemHeight item height
	 * @param itemsMargins item margins, null keeps the current ones
	 */
	public void setItemsBounds(double itemWidth, double itemHeight, double[] itemsMargins) {
		this.itemWidth = itemWidth;
		this.itemHeight = itemHeight;
		if (itemsMargins != null) {
			setItemsMargins(itemsMargins);
		}
		resetItemsBounds();
	}

	/**
	 * Keeps the selected item inside the window by scrolling the items.
	 */
	public void setAutoScrollEnabled(boolean autoScrollEnabled) {
		this.autoScrollEnabled = autoScrollEnabled;
	}

	/**
	 * When off, resetItemsBounds of this class leaves the item bounds alone and a subclass lays
	 * the items out itself.
	 */
	public void setAutoItemsBoundsCalculate(boolean autoItemsBoundsCalculate) {
		this.autoItemsBoundsCalculate = autoItemsBoundsCalculate;
	}

	/**
	 * Draws a vertical scroll bar while the items do not fit into the window.
	 */
	public void setShowVerticalScrollBar(boolean showVerticalScrollBar) {
		this.showVerticalScrollBar = showVerticalScrollBar;
	}

	/**
	 * Scroll position of the items as a fraction of the screen height. A window without auto
	 * scroll can be kept level with another window through it.
	 */
	public void setVerticalScrollOffset(double verticalScrollOffset) {
		this.verticalScrollOffset = verticalScrollOffset;
	}

	public double getVerticalScrollOffset() {
		return verticalScrollOffset;
	}

	/**
	 * Lays the items out in a column under the title, one itemHeight each. Called whenever the
	 * items, the title or the bounds change.
	 */
	public void resetItemsBounds() {
		if (!autoItemsBoundsCalculate || osdItems == null) {
			return;
		}
		double top = getItemsTopPos();
		double width = (itemWidth < 0) ? windowWidth : itemWidth;
		for (int i = 0; i < osdItems.length; i++) {
			if (horizontalRelativeToHeight) {
				osdItems[i].setLeftPosRelativeToHeight(true);
				osdItems[i].setWidthRelativeToHeight(true);
			}
			osdItems[i].setItemBounds(windowLeftPos, top + i * itemHeight, width, itemHeight);
		}
	}

	public OSDItem getSelectedItem() {
		if (osdItems == null || selectedItemNum < 0 || selectedItemNum >= osdItems.length) {
			return null;
		}
		return osdItems[selectedItemNum];
	}

	public int getSelectedItemNum() {
		return selectedItemNum;
	}

	/**
	 * Every selection move goes through here. The number is limited to the items; -1 when there
	 * are none.
	 */
	public void setSelectedItemNum(int selectedItemNum) {
		if (osdItems == null || osdItems.length == 0) {
			this.selectedItemNum = -1;
			return;
		}
		if (selectedItemNum < 0) {
			selectedItemNum = 0;
		} else if (selectedItemNum >= osdItems.length) {
			selectedItemNum = osdItems.length - 1;
		}
		this.selectedItemNum = selectedItemNum;
	}

	/**
	 * Selects the next item, from the last one the first.
	 */
	public void selectNextItem() {
		if (osdItems == null || osdItems.length == 0) {
			return;
		}
		setSelectedItemNum((selectedItemNum + 1) % osdItems.length);
	}

	/**
	 * Selects the previous item, from the first one the last.
	 */
	public void selectPreviousItem() {
		if (osdItems == null || osdItems.length == 0) {
			return;
		}
		setSelectedItemNum(selectedItemNum <= 0 ? osdItems.length - 1 : selectedItemNum - 1);
	}

	/**
	 * Moves the selection down by the rows the window shows, at most to the last item.
	 */
	public void selectItemOnNextPage() {
		if (osdItems == null || osdItems.length == 0) {
			return;
		}
		setSelectedItemNum(Math.min(selectedItemNum + getPageRows(), osdItems.length - 1));
	}

	/**
	 * Moves the selection up by the rows the window shows, at most to the first item.
	 */
	public void selectItemOnPreviousPage() {
		if (osdItems == null || osdItems.length == 0) {
			return;
		}
		setSelectedItemNum(Math.max(selectedItemNum - getPageRows(), 0));
	}

	/**
	 * Drops the cached text images of the title and the items; they are rebuilt when drawn.
	 */
	public void release() {
		if (osdTitle != null) {
			osdTitle.releaseItem();
		}
		if (osdItems != null) {
			for (OSDItem osdItem : osdItems) {
				osdItem.releaseItem();
			}
		}
	}

	/**
	 * Draws the window if it is shown.
	 * @return null when hidden; else {clicked item or -1, double-clicked item or -1, result of the
	 *         title's drawItem (0 without title), MouseState.leftClicked if the pointer is inside
	 *         the window or 0}
	 */
	public int[] drawWindow(VolatileImage viScreen) {
		if (!isNeedToShow()) {
			return null;
		}
		if (appearingEnabled) {
			alpha = computeAlpha();
		}
		int[] res = new int[]{-1, -1, 0, 0};
		int screenWidth = viScreen.getWidth();
		int screenHeight = viScreen.getHeight();
		double hScale = horizontalRelativeToHeight ? screenHeight : screenWidth;

		rect2dWindow.setRect(windowLeftPos * hScale, windowTopPos * screenHeight, windowWidth * hScale, windowHeight * screenHeight);
		double itemsTopPos = getItemsTopPos();
		rect2dItems.setRect(rect2dWindow.x, itemsTopPos * screenHeight, rect2dWindow.width,
				(windowTopPos + windowHeight - itemsTopPos) * screenHeight);

		Graphics2D g = createGraphics(viScreen);
		if (shadowEnabled) {
			// Layers growing outwards, down and to the right, outside the window only.
			double size = SHADOW_SIZE * screenHeight;
			g.setColor(SHADOW_COLOR);
			for (int i = 1; i <= SHADOW_LAYERS; i++) {
				double d = size * i / SHADOW_LAYERS;
				Area area = new Area(new RoundRectangle2D.Double(rect2dWindow.x - d / 2, rect2dWindow.y - d / 2,
						rect2dWindow.width + d * 1.5, rect2dWindow.height + d * 1.5, d * 2, d * 2));
				area.subtract(new Area(rect2dWindow));
				g.fill(area);
			}
		}
		if (windowBgColor != null) {
			g.setColor(windowBgColor);
			g.fill(rect2dWindow);
		}
		g.dispose();

		if (osdTitle != null) {
			if (horizontalRelativeToHeight) {
				osdTitle.setLeftPosRelativeToHeight(true);
				osdTitle.setWidthRelativeToHeight(true);
			}
			osdTitle.setItemBounds(windowLeftPos, windowTopPos, windowWidth, titleHeight);
			osdTitle.setAlpha(alpha);
			res[2] = osdTitle.drawItem(viScreen, rect2dWindow);
		}

		if (osdItems != null && osdItems.length > 0) {
			if (autoScrollEnabled) {
				scrollToSelectedItem(itemsTopPos);
			}
			// The selected background is handed over only on a change, so the item's fade runs.
			if (selectedBgColor != null && paintedSelectedItemNum != selectedItemNum) {
				for (int i = 0; i < osdItems.length; i++) {
					osdItems[i].setBackgroundColor(i == selectedItemNum ? selectedBgColor : null);
				}
				paintedSelectedItemNum = selectedItemNum;
			}
			for (int i = 0; i < osdItems.length; i++) {
				osdItems[i].setItemSelected(i == selectedItemNum);
				osdItems[i].setVerticalScrollOffset(verticalScrollOffset);
				osdItems[i].setAlpha(alpha);
				int itemRes = osdItems[i].drawItem(viScreen, rect2dItems);
				// One click selects, two or more choose the item.
				if (itemRes == 1) {
					res[0] = i;
				} else if (itemRes > 1) {
					res[1] = i;
				}
			}
			if (showVerticalScrollBar) {
				drawVerticalScrollBar(viScreen, itemsTopPos);
			}
		}

		if (MouseState.leftClicked > 0 && rect2dWindow.contains(MouseState.x, MouseState.y)) {
			res[3] = MouseState.leftClicked;
		}
		return res;
	}

	/**
	 * Top of the first item row: under the title if there is one.
	 */
	protected double getItemsTopPos() {
		return windowTopPos + (osdTitle != null ? titleHeight : 0.0d);
	}

	/**
	 * Rows of itemHeight that fit under the title, at least one.
	 */
	private int getPageRows() {
		int rows = (int) ((windowTopPos + windowHeight - getItemsTopPos()) / itemHeight + 1e-9);
		return rows < 1 ? 1 : rows;
	}

	/**
	 * Scrolls as little as needed to show the selected item, and no further than the last item.
	 */
	private void scrollToSelectedItem(double itemsTopPos) {
		double itemsBottomPos = windowTopPos + windowHeight;
		double[] last = osdItems[osdItems.length - 1].getItemBounds();
		double maxOffset = last[1] + last[3] - itemsBottomPos;
		if (verticalScrollOffset > maxOffset) {
			verticalScrollOffset = maxOffset;
		}
		if (verticalScrollOffset < 0) {
			verticalScrollOffset = 0.0d;
		}
		if (selectedItemNum < 0 || selectedItemNum >= osdItems.length) {
			return;
		}
		double[] sel = osdItems[selectedItemNum].getItemBounds();
		if (sel[1] - verticalScrollOffset < itemsTopPos) {
			verticalScrollOffset = sel[1] - itemsTopPos;
		} else if (sel[1] + sel[3] - verticalScrollOffset > itemsBottomPos) {
			verticalScrollOffset = sel[1] + sel[3] - itemsBottomPos;
		}
	}

	private void drawVerticalScrollBar(VolatileImage viScreen, double itemsTopPos) {
		double[] first = osdItems[0].getItemBounds();
		double[] last = osdItems[osdItems.length - 1].getItemBounds();
		double contentHeight = last[1] + last[3] - first[1];
		double viewHeight = windowTopPos + windowHeight - itemsTopPos;
		if (contentHeight <= viewHeight + 1e-9 || viewHeight <= 0) {
			return;
		}
		int screenHeight = viScreen.getHeight();
		double barWidth = SCROLL_BAR_WIDTH * screenHeight;
		double x = rect2dItems.x + rect2dItems.width - SCROLL_BAR_RIGHT_GAP * screenHeight - barWidth;
		Graphics2D g = createGraphics(viScreen);
		g.setColor(SCROLL_BAR_BG_COLOR);
		roundRect2d.setRoundRect(x, rect2dItems.y, barWidth, rect2dItems.height, barWidth, barWidth);
		g.fill(roundRect2d);
		// The thumb is as long as the visible part and placed by the scroll position.
		double thumbHeight = rect2dItems.height * viewHeight / contentHeight;
		double thumbTop = rect2dItems.y + rect2dItems.height * (verticalScrollOffset + itemsTopPos - first[1]) / contentHeight;
		g.setColor(SCROLL_BAR_FG_COLOR);
		roundRect2d.setRoundRect(x, thumbTop, barWidth, thumbHeight, barWidth, barWidth);
		g.fill(roundRect2d);
		g.dispose();
	}

	/**
	 * Fade-in over APPEARING_TIMEOUT ms after a hidden window is shown, and fade-out over the last
	 * APPEARING_TIMEOUT ms of a positive hide timeout, as the info bar does.
	 */
	private float computeAlpha() {
		long now = Calendar.getInstance().getTimeInMillis();
		float windowAlpha = 1.0f;
		if (lastSetShowWhenHidden != 0L) {
			windowAlpha = (float) (now - lastSetShowWhenHidden) / (float) APPEARING_TIMEOUT;
			windowAlpha = Math.max(0.0f, Math.min(1.0f, windowAlpha));
		}
		if (windowAlpha == 1.0f && hideTimeout > 0 && lastSetTimeout != 0L && now - lastSetTimeout > hideTimeout - APPEARING_TIMEOUT) {
			windowAlpha = -(float) (now - lastSetTimeout - hideTimeout) / (float) APPEARING_TIMEOUT;
			windowAlpha = Math.max(0.0f, Math.min(1.0f, windowAlpha));
		}
		return windowAlpha;
	}

	private Graphics2D createGraphics(VolatileImage viScreen) {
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
		return g;
	}

}
