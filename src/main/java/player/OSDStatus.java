package player;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.VolatileImage;
import java.util.Calendar;

/**
 * Stream status sign of the info bar: 0 stopped (square), 1 connecting (turning arc), 2 error
 * (cross), 3 playing (triangle), 4 paused (two bars). The sign is a square as high as the box and
 * sits at its right edge.
 */
public class OSDStatus {
	private static final Color STATUS_COLOR = new Color(0x00, 0xd2, 0xe6);
	private static final Color ERROR_COLOR = new Color(0xe6, 0x3c, 0x3c);
	/**
	 * One turn of the connecting arc in ms.
	 */
	private static final int CONNECTING_TURN_TIME = 1000;

	private double statusLeftPos;
	private double statusTopPos;
	private double statusWidth;
	private double statusHeight;

	private int status = 0;
	/**
	 * -1 hides the sign, 0 shows it until changed, t > 0 shows it for t ms after setStatus.
	 */
	private int timeout = -1;
	private long lastSetTime = 0;
	private float alpha = 1f;

	/**
	 * Left and width are fractions of the screen width, top and height of the screen height.
	 */
	public OSDStatus(double statusLeftPos, double statusTopPos, double statusWidth, double statusHeight) {
		this.statusLeftPos = statusLeftPos;
		this.statusTopPos = statusTopPos;
		this.statusWidth = statusWidth;
		this.statusHeight = statusHeight;
	}

	/**
	 * @param status 0 stopped, 1 connecting, 2 error, 3 playing, 4 paused
	 * @param timeout -1 hide, 0 show, t > 0 show for t ms
	 */
	public void setStatus(int status, int timeout) {
		this.status = status;
		this.timeout = timeout;
		lastSetTime = Calendar.getInstance().getTimeInMillis();
	}

	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	public void drawStatus(VolatileImage viScreen) {
		long now = Calendar.getInstance().getTimeInMillis();
		if (timeout == -1 || (timeout > 0 && now - lastSetTime >= timeout)) {
			return;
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

		double size = Math.min(statusWidth * viScreen.getWidth(), statusHeight * viScreen.getHeight());
		// A quarter of the square is left free round the sign.
		double pad = size / 8;
		double x = (statusLeftPos + statusWidth) * viScreen.getWidth() - size + pad;
		double y = statusTopPos * viScreen.getHeight() + pad;
		double s = size - 2 * pad;

		g.setColor(status == 2 ? ERROR_COLOR : STATUS_COLOR);
		drawSign(g, status, x, y, s, now);
		g.dispose();
	}

	/**
	 * Draws the sign of a status into the square at x, y with the side s (pixels) in the colour
	 * set on g. OSDControlsWindow uses the stop, play and pause signs too.
	 *
	 * @param now current time in ms, turns the connecting arc
	 */
	static void drawSign(Graphics2D g, int status, double x, double y, double s, long now) {
		switch (status) {
			case 0:
				g.fill(new Rectangle2D.Double(x, y, s, s));
				break;
			case 1:
				g.setStroke(new BasicStroke((float) (s / 6), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				double start = -360d * (now % CONNECTING_TURN_TIME) / CONNECTING_TURN_TIME;
				g.draw(new Arc2D.Double(x, y, s, s, start, 270, Arc2D.OPEN));
				break;
			case 2:
				g.setStroke(new BasicStroke((float) (s / 5), BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
				g.draw(new Line2D.Double(x, y, x + s, y + s));
				g.draw(new Line2D.Double(x, y + s, x + s, y));
				break;
			case 3:
				Path2D.Double triangle = new Path2D.Double();
				triangle.moveTo(x + s / 8, y);
				triangle.lineTo(x + s, y + s / 2);
				triangle.lineTo(x + s / 8, y + s);
				triangle.closePath();
				g.fill(triangle);
				break;
			case 4:
				g.fill(new Rectangle2D.Double(x + s / 8, y, s / 4, s));
				g.fill(new Rectangle2D.Double(x + s * 5 / 8, y, s / 4, s));
				break;
		}
	}
}
