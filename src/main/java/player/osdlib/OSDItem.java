/*
 * Draws one rectangular or rounded on-screen item onto a VolatileImage and reports mouse clicks on
 * it. drawItem turns the fractional position and size, the margins and the scroll offset into
 * pixel shapes. If the item lies wholly outside the clip, it calls releaseItem and returns -1.
 * Otherwise it paints a base background, then at most one state colour, chosen in the order fixed,
 * pressed, rollover, and then a border. fillItem does the painting and fades a colour in when it
 * has a start time, set by setBackgroundColor or by the rollover branch.
 */
package player.osdlib;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.Calendar;

import player.MouseState;
import player.OSDScreen;

public class OSDItem
{
	/**
	 * Position and size are fractions of the screen: top and height are of its height, and left
	 * and width are of height or width according to the two relative flags.
	 */
	protected double itemLeftPos = 0.0d;
	protected double itemWidth = 0.0d;
	protected double itemTopPos = 0.0d;
	protected double itemHeight = 0.0d;
	/**
	 * A fixed itemBgColor wins over the pressed colour, which wins over the rollover colour; at
	 * most one of them is drawn per frame.
	 */
	protected Color itemBgColor = null;
	protected Color mouseRolloverBgColor = null;
	protected Color mousePressedBgColor = null;
	/**
	 * Start times of a fade-in in milliseconds; 0 means a fill at full strength with no fade.
	 */
	private long lastItemBgColorChanged = 0L;
	private long lastItemMouseRolloverBgColorChanged = 0L;
	private int smoothBgTimeout = 200;
	/**
	 * Fractions of screen height: on a 1080-high screen about 3.2 pixels top and bottom and 6.5
	 * pixels left and right.
	 */
	protected double[] itemMargins = {0.003d, 0.006d, 0.003d, 0.006d}; /* top, left, bottom, right */
	protected double verticalScrollOffset = 0.0d;
	/**
	 * Both shapes are rebuilt on every drawItem; rect2d copies the rounded shape's bounds, so clip
	 * tests and square fills use a plain rectangle.
	 */
	private RoundRectangle2D.Double roundRect2d = new RoundRectangle2D.Double();
	private Rectangle2D.Double rect2d = new Rectangle2D.Double();
	private boolean smoothBgChange = false;

	protected boolean widthRelativeToHeight = false;
	protected boolean leftPosRelativeToHeight = false;

	protected float alpha = 1.0f;
	
	private boolean roundedCorners = false;
	
	protected boolean itemSelected = false;
	
	/**
	 * Base layer drawn first; the image is also painted again as a texture under each state
	 * colour.
	 */
	public BufferedImage bgImage = null;
	public Color bgColor = null;
	
	/**
	 * Defaults to a translucent grey; null turns the border off.
	 */
	public Color borderColor = new Color(128, 128, 128, 60);
	
	
	public OSDItem() {
	}

	public OSDItem(double itemLeftPos, double itemTopPos, double itemWidth, double itemHeight) {
		this.itemLeftPos = itemLeftPos;
		this.itemWidth = itemWidth;
		this.itemTopPos = itemTopPos;
		this.itemHeight = itemHeight;
	}
	
	public void setItemBounds(double itemLeftPos, double itemTopPos, double itemWidth, double itemHeight) {
		this.itemLeftPos = itemLeftPos;
		this.itemWidth = itemWidth;
		this.itemTopPos = itemTopPos;
		this.itemHeight = itemHeight;
	}

	public double[] getItemBounds() {
		// Returns a fresh copy, so changing it does not move the item.
		double[] itemBounds = new double[4];
		itemBounds[0] = this.itemLeftPos;
		itemBounds[1] = this.itemTopPos;
		itemBounds[2] = this.itemWidth;
		itemBounds[3] = this.itemHeight;
		return itemBounds;
	}
	
	/**
	 * Empty hooks; drawItem calls releaseItem when the item falls outside the clip.
	 */
	public void initItem() {
	}

	public void releaseItem() {
	}

	public void setWidthRelativeToHeight(boolean widthRelativeToHeight) {
		this.widthRelativeToHeight = widthRelativeToHeight;
	}

	public boolean isWidthRelativeToHeight() {
		return widthRelativeToHeight;
	}

	public void setLeftPosRelativeToHeight(boolean leftPosRelativeToHeight) {
		this.leftPosRelativeToHeight = leftPosRelativeToHeight;
	}

	public boolean isLeftPosRelativeToHeight() {
		return leftPosRelativeToHeight;
	}

	public void setItemMargins(double[] itemMargins) {
		this.itemMargins = itemMargins;
	}
	
	/**
	 * Returns the live array, so writing into it changes the next drawItem.
	 */
	public double[] getItemMargins() {
		return itemMargins;
	}

	public void setSmoothBgChange(boolean smoothBgChange) {
		this.smoothBgChange = smoothBgChange;
	}
	
	public void setItemSelected(boolean itemSelected) {
		this.itemSelected = itemSelected;
	}
	
	public void setBackgroundColor(Color itemBgColor) {
		// A fade start is stamped only when smoothing is on and a colour appears where there was
		// none; a change from one colour to another, or clearing it, shows at once.
		if (this.smoothBgChange && itemBgColor != null && this.itemBgColor == null) {
			this.lastItemBgColorChanged = Calendar.getInstance().getTimeInMillis();
		}
		else {
			this.lastItemBgColorChanged = 0L;
		}
		this.itemBgColor = itemBgColor;
	}
	
	public void setMouseRolloverBgColor(Color mouseRolloverBgColor) {
		this.mouseRolloverBgColor = mouseRolloverBgColor;
	}
	
	public void setMousePressedBgColor(Color mousePressedBgColor) {
		this.mousePressedBgColor = mousePressedBgColor;
	}
	
	public void setVerticalScrollOffset(double verticalScrollOffset) {
		this.verticalScrollOffset = verticalScrollOffset;
	}
	
	public void setRoundedCorners(boolean roundedCorners) {
		this.roundedCorners = roundedCorners;
	}

	/**
	 * Returns the shape set by the last drawItem; it is the same object each time and is updated
	 * in place.
	 */
	public Shape getItemShape() {
		if (roundedCorners) {
			return this.roundRect2d;
		}
		return this.rect2d;
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}
	
	public int drawItem(VolatileImage viScreen, Rectangle2D clipRect) {
		int res = 0;
		double topGap = viScreen.getHeight() * itemMargins[0];
		double leftGap = viScreen.getHeight() * itemMargins[1];
		double bottomGap = viScreen.getHeight() * itemMargins[2];
		double rightGap = viScreen.getHeight() * itemMargins[3];
		double height = viScreen.getHeight() * this.itemHeight - (topGap + bottomGap);
		// Corner arcs are a third of the pixel height, so a 90-pixel item gets 30; without
		// rounding they are 0.
		roundRect2d.setRoundRect((this.leftPosRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth()) * this.itemLeftPos + leftGap, viScreen.getHeight() * (this.itemTopPos - this.verticalScrollOffset) + topGap, (this.widthRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth()) * this.itemWidth - (leftGap + rightGap), height, (this.roundedCorners ? height / 3.0 : 0.0), (this.roundedCorners ? height / 3.0 : 0.0));
		this.rect2d.setRect(roundRect2d.x, roundRect2d.y, roundRect2d.width, roundRect2d.height);
		
		// An item wholly outside the clip skips all drawing and click handling and returns -1, so
		// callers can tell it apart from an unclicked item, which returns 0.
		if (clipRect != null && !clipRect.intersects(this.rect2d)) {
			this.releaseItem();
			return -1;
		}
		Graphics2D g = viScreen.createGraphics();
		if(OSDScreen.renderPriorityQuality) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		}
		else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}
		if(alpha < 1){
	        AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
	        g.setComposite(ac);
		}

		if (clipRect != null) {
			g.setClip(clipRect);
		}
		
		// A click counts only inside the rounded shape, so the cut corners are excluded, and only
		// inside the clip when one is given; the MouseState.leftClicked value is returned
		// unchanged.
		if (MouseState.leftClicked > 0 && roundRect2d.contains(MouseState.x, MouseState.y) && (clipRect == null || clipRect.contains(MouseState.x, MouseState.y))) {
			res = MouseState.leftClicked;
		}

		if (bgColor != null || bgImage != null) {
			fillItem(g, 0L, bgColor, bgImage);
		}		
		// A fixed colour uses the fade start stamped by setBackgroundColor.
		if (itemBgColor != null) {
			fillItem(g, lastItemBgColorChanged, itemBgColor, bgImage);
		}
		else if (mousePressedBgColor != null && roundRect2d.contains(MouseState.pressedX, MouseState.pressedY)) {
			fillItem(g, 0L, mousePressedBgColor, bgImage);
		}
		else if (mouseRolloverBgColor != null) {
			if (roundRect2d.contains(MouseState.x, MouseState.y)) {
				// The rollover start is stamped on the first frame the pointer is inside;
				// resetting it to 0 when the pointer leaves makes each new entry fade in again.
				if (this.lastItemMouseRolloverBgColorChanged == 0L) {
					this.lastItemMouseRolloverBgColorChanged = Calendar.getInstance().getTimeInMillis();
				}
				fillItem(g, lastItemMouseRolloverBgColorChanged, mouseRolloverBgColor, bgImage);
			}
			else {
				this.lastItemMouseRolloverBgColorChanged = 0L;
			}
		}
		if (borderColor != null) {
			/* задаем цвет прорисовки рамки */
			g.setColor(borderColor);
			/* чертим рамку, при закруглении углы на 1/3 высоты */
			g.draw(this.roundedCorners ? roundRect2d : this.rect2d);
		}
		// Frees this call's Graphics2D, so its clip, composite and hints do not carry over.
		g.dispose();
		return res;
	}

	private void fillItem(Graphics2D g, long lastChanged, Color bgColor, BufferedImage biBackground) {
		if (biBackground != null) {
			Paint paint = g.getPaint();
			// The texture anchor equals the item bounds, so one copy of the image is stretched
			// over the whole item instead of being tiled at its own size.
			Rectangle2D.Double textureRect = new Rectangle2D.Double(this.roundRect2d.x, this.roundRect2d.y, this.roundRect2d.width, this.roundRect2d.height);
			TexturePaint tp = new TexturePaint(biBackground, textureRect);
			g.setPaint(tp);
			g.fill(this.roundedCorners ? roundRect2d : textureRect);
			// Restores the previous paint before the colour layer.
			g.setPaint(paint);
		}
		
		// With no colour, only the texture is drawn.
		if (bgColor == null) {
			return;
		}
		g.setColor(bgColor);
		if (lastChanged == 0L) {
			g.fill(this.roundedCorners ? roundRect2d : this.rect2d);
			return;
		}
	
		// fade the colour in over smoothBgTimeout milliseconds
		long now = Calendar.getInstance().getTimeInMillis();
		// Example: 100 ms after the change fadeAlpha is 0.5; from 200 ms on the fill is opaque.
		float fadeAlpha = (float)(now - lastChanged) / (float)this.smoothBgTimeout;
		// Once the fade time has passed, the fill is drawn normally; the start time is not
		// cleared, so this branch repeats on every later frame.
		if (fadeAlpha >= 1.0f) {
			fadeAlpha = 1.0f;
			g.fill(this.roundedCorners ? roundRect2d : this.rect2d);
		}
		else {
			// Saved and restored so that only this fill is faded; the fade alpha replaces the item
			// alpha for this fill rather than multiplying it.
			Composite defComposite = g.getComposite();
			AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, fadeAlpha);
			g.setComposite(ac);
			g.fill(this.roundedCorners ? roundRect2d : this.rect2d);
			g.setComposite(defComposite);
		}
		
	}

}
