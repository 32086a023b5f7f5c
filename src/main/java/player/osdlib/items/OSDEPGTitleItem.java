package player.osdlib.items;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import player.OSDScreen;
import player.osdlib.OSDText;

/**
 * Title of the EPG grid: the time scale over the programme rows. Like the rows it spans two hours
 * from 30 minutes before the shifted now, with an HH:mm mark every 30 minutes. Its arrow buttons
 * move the grid to the previous or next programme.
 */
public class OSDEPGTitleItem extends OSDButtonedListItem {

	private static final Color TIME_COLOR = Color.white;
	private static final Color TIME_MARK_COLOR = new Color(255, 255, 255, 160);
	private static final long TIME_STEP = 30 * 60 * 1000L;
	private static final long LEFT_OFFSET = 30 * 60 * 1000L;
	private static final long TIME_RANGE = 120 * 60 * 1000L;
	/**
	 * Gap between a mark and its time, a fraction of the screen height
	 */
	private static final double TEXT_GAP = 0.004d;
	/**
	 * Mark height as a part of the item height
	 */
	private static final double MARK_HEIGHT = 0.25d;

	/**
	 * EPG now shift value in milliseconds
	 */
	private int nowShift = 0;
	/**
	 * One text per mark; at most five marks fit into two hours
	 */
	private OSDText[] osdTimes = new OSDText[5];
	private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
	private Rectangle2D.Double rect2d = new Rectangle2D.Double();

	// ********************************************************************************************

	public OSDEPGTitleItem() {
		super();
		for (int i = 0; i < osdTimes.length; i++) {
			osdTimes[i] = new OSDText();
		}
	}

	/**
	 * Set EPG now shift value in milliseconds
	 */
	public void setNowShift(int nowShift) {
		this.nowShift = nowShift;
	}

	/**
	 * @see OSDListItem#releaseItem()
	 */
	@Override
	public void releaseItem() {
		super.releaseItem();
		for (OSDText osdTime : osdTimes) {
			osdTime.release();
		}
	}

	/**
	 * @see OSDButtonedListItem#drawItem(VolatileImage, Rectangle2D)
	 */
	@Override
	public int drawItem(VolatileImage viScreen, Rectangle2D clipRect) {
		int res = super.drawItem(viScreen, clipRect);
		if (res == -1) {
			return res;
		}
		long leftTime = Calendar.getInstance().getTimeInMillis() + nowShift - LEFT_OFFSET;
		long rightTime = leftTime + TIME_RANGE;
		// The first mark is the first full or half hour of local time at or after leftTime.
		Calendar mark = Calendar.getInstance();
		mark.setTimeInMillis(leftTime);
		mark.set(Calendar.MINUTE, mark.get(Calendar.MINUTE) / 30 * 30);
		mark.set(Calendar.SECOND, 0);
		mark.set(Calendar.MILLISECOND, 0);
		if (mark.getTimeInMillis() < leftTime) {
			mark.add(Calendar.MINUTE, 30);
		}

		double topGap = viScreen.getHeight() * itemMargins[0];
		double bottomGap = viScreen.getHeight() * itemMargins[2];
		double textGap = viScreen.getHeight() * TEXT_GAP;
		double top = viScreen.getHeight() * (itemTopPos - verticalScrollOffset) + topGap;
		double height = viScreen.getHeight() * itemHeight - (topGap + bottomGap);
		// The times are kept inside the item as well as inside the window.
		rect2d.setRect(viScreen.getWidth() * itemLeftPos, top, viScreen.getWidth() * itemWidth, height);
		Rectangle2D clip = (clipRect != null) ? clipRect.createIntersection(rect2d) : (Rectangle2D) rect2d.clone();

		Graphics2D g = viScreen.createGraphics();
		if (OSDScreen.renderPriorityQuality) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		} else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}
		if (alpha < 1.0f) {
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		}
		g.setClip(clip);
		g.setColor(TIME_MARK_COLOR);
		for (int i = 0; i < osdTimes.length && mark.getTimeInMillis() <= rightTime; i++) {
			double x = itemLeftPos + (mark.getTimeInMillis() - leftTime) * itemWidth / TIME_RANGE;
			double xScreen = viScreen.getWidth() * x;
			g.fill(new Rectangle2D.Double(xScreen, top + height * (1 - MARK_HEIGHT), Math.max(1.0d, textGap / 2), height * MARK_HEIGHT));

			osdTimes[i].setText(timeFormatter.format(mark.getTime()), TIME_COLOR);
			osdTimes[i].setTextBounds(x, itemTopPos - verticalScrollOffset, itemWidth * TIME_STEP / TIME_RANGE, itemHeight);
			osdTimes[i].setTextScreenGaps(textGap * 2, topGap + textGap, -textGap * 2, -(topGap + bottomGap) - textGap * 2 - height * MARK_HEIGHT / 2);
			osdTimes[i].setAlpha(alpha);
			osdTimes[i].drawText(viScreen, clip);
			mark.add(Calendar.MINUTE, 30);
		}
		g.dispose();
		return res;
	}
}
