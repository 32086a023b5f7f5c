package player.osdlib;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.VolatileImage;
import java.util.Calendar;

import player.MouseState;
import player.OSDScreen;

/**
 * Progress line with a text on each side, e.g. the start and stop times of a programme or the
 * position and duration of a file. Left position and width are fractions of the screen width, top
 * and height of the screen height. A click on the line gives its position in percent.
 */
public class OSDTimeline {
	private static final Color BAR_BG_COLOR = new Color(240, 240, 240, 60);
	private static final Color BAR_STROKE_COLOR = new Color(0, 230, 250);
	private static final Color BAR_FG_COLOR = new Color(0, 200, 220, 200);
	private static final Color TEXT_COLOR = Color.white;
	/**
	 * Bar height as a part of the timeline height.
	 */
	private static final double BAR_HEIGHT = 0.35d;
	/**
	 * Gap between a text and the bar, a fraction of the screen height.
	 */
	private static final double TEXT_GAP = 0.01d;

	private double timelineLeftPos, timelineTopPos, timelineWidth, timelineHeight;
	private String leftText = null;
	private String rightText = null;
	private long start = 0L;
	private long stop = 0L;
	private int pos = 0;
	private float alpha = 1.0f;
	private OSDText osdLeftText = new OSDText();
	private OSDText osdRightText = new OSDText();
	private RoundRectangle2D.Double roundRect2d = new RoundRectangle2D.Double();

	public OSDTimeline() {
		osdLeftText.setAlignment(OSDText.LEFT_ALIGNMENT);
		osdRightText.setAlignment(OSDText.RIGHT_ALIGNMENT);
	}

	public void setTimelineBounds(double timelineLeftPos, double timelineTopPos, double timelineWidth, double timelineHeight) {
		this.timelineLeftPos = timelineLeftPos;
		this.timelineTopPos = timelineTopPos;
		this.timelineWidth = timelineWidth;
		this.timelineHeight = timelineHeight;
	}

	/**
	 * Text before the bar; null for none.
	 */
	public void setLeftText(String leftText) {
		this.leftText = leftText;
	}

	/**
	 * Text after the bar; null for none.
	 */
	public void setRightText(String rightText) {
		this.rightText = rightText;
	}

	/**
	 * @param start time at the bar's left end in ms
	 * @param stop time at the bar's right end in ms
	 * @param pos current position in ms, or -1 for the current wall-clock time
	 */
	public void setTimes(long start, long stop, int pos) {
		this.start = start;
		this.stop = stop;
		this.pos = pos;
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * Draws the texts and the bar.
	 * @return the clicked position on the bar in percent (0 to 100), or 0 without a click on it
	 */
	public float drawTimeline(VolatileImage viScreen) {
		double x = viScreen.getWidth() * timelineLeftPos;
		double y = viScreen.getHeight() * timelineTopPos;
		double width = viScreen.getWidth() * timelineWidth;
		double height = viScreen.getHeight() * timelineHeight;
		double gap = viScreen.getHeight() * TEXT_GAP;

		// Both texts get the whole box and are aligned to its ends; their drawn widths leave the
		// room for the bar.
		int leftWidth = drawText(viScreen, osdLeftText, leftText);
		int rightWidth = drawText(viScreen, osdRightText, rightText);
		double barX = x + (leftWidth > 0 ? leftWidth + gap : 0);
		double barWidth = x + width - (rightWidth > 0 ? rightWidth + gap : 0) - barX;
		if (barWidth <= 0) {
			return 0;
		}
		double barHeight = height * BAR_HEIGHT;
		double barY = y + (height - barHeight) / 2;

		double progress = 0;
		if (stop > start) {
			long current = (pos == -1) ? Calendar.getInstance().getTimeInMillis() : pos;
			progress = (double) (current - start) / (double) (stop - start);
			progress = Math.max(0, Math.min(1, progress));
		}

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
		roundRect2d.setRoundRect(barX, barY, barWidth, barHeight, barHeight, barHeight);
		g.setColor(BAR_BG_COLOR);
		g.fill(roundRect2d);
		// The filled part is clipped to the track so its rounded ends stay inside the outline.
		g.setClip(roundRect2d);
		roundRect2d.setRoundRect(barX, barY, barWidth * progress, barHeight, barHeight, barHeight);
		g.setColor(BAR_FG_COLOR);
		g.fill(roundRect2d);
		g.setClip(null);
		roundRect2d.setRoundRect(barX, barY, barWidth, barHeight, barHeight, barHeight);
		g.setColor(BAR_STROKE_COLOR);
		g.setStroke(new BasicStroke(1.5f));
		g.draw(roundRect2d);
		g.dispose();

		// The whole height of the timeline takes clicks, not just the thin bar.
		if (MouseState.leftClicked > 0 && MouseState.x >= barX && MouseState.x <= barX + barWidth
				&& MouseState.y >= y && MouseState.y <= y + height) {
			return (float) ((MouseState.x - barX) * 100.0d / barWidth);
		}
		return 0;
	}

	/**
	 * Draws one text over the whole timeline box, aligned as set in the constructor.
	 * @return drawn width in pixels, 0 without text
	 */
	private int drawText(VolatileImage viScreen, OSDText osdText, String text) {
		if (text == null || text.length() == 0) {
			return 0;
		}
		osdText.setText(text, TEXT_COLOR);
		osdText.setTextBounds(timelineLeftPos, timelineTopPos, timelineWidth, timelineHeight);
		osdText.setAlpha(alpha);
		return osdText.drawText(viScreen);
	}

}
