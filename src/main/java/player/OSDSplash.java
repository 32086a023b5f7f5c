package player;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.VolatileImage;
import java.io.IOException;
import java.util.Calendar;

import javax.imageio.ImageIO;

import player.osdlib.OSDImage;

/**
 * Start splash: the program image with an optional progress bar below it. After start() it fades
 * in, stays at least the minimum time, and fades out once finishing is enabled; then it is
 * finished. Positions are fractions of the screen width (left, width) and height (top, height).
 */
public class OSDSplash {
	private static final Color SPLASH_BG_COLOR = new Color(32, 32, 32, 160);
	private static final Color SPLASH_BORDER_COLOR = new Color(128, 128, 128, 60);
	private static final Color BAR_BG_COLOR = new Color(240, 240, 240, 60);
	private static final Color BAR_FG_COLOR = new Color(0, 200, 220, 200);
	/**
	 * Bar height and gaps are fractions of the screen height.
	 */
	private static final double BAR_HEIGHT = 0.015;
	private static final double GAP = 0.03;
	/**
	 * Width of the moving part of the bar (a fraction of the bar) while no progress is known.
	 */
	private static final double BUSY_PART = 0.25;
	private static final int BUSY_PERIOD = 1500;

	private double splashLeftPos;
	private double splashTopPos;
	private double splashWidth;
	private double splashHeight;

	private int fadeInTimeout = 0;
	private int minShowTimeout = 0;
	private int fadeOutTimeout = 0;

	/**
	 * 0 until start() is called; the splash is drawn only after it.
	 */
	private long startTime = 0;
	private long finishTime = 0;
	private boolean finishEnabled = false;
	private boolean finished = false;
	private boolean showProgressBar = false;
	private int progress = 0;

	private OSDImage osdImage = null;
	private RoundRectangle2D.Double roundRect2d = new RoundRectangle2D.Double();

	/**
	 * @param lockAspectRatio TRUE if the image keeps its aspect ratio in the box
	 */
	public OSDSplash(double splashLeftPos, double splashTopPos, double splashWidth, double splashHeight, boolean lockAspectRatio) {
		this.splashLeftPos = splashLeftPos;
		this.splashTopPos = splashTopPos;
		this.splashWidth = splashWidth;
		this.splashHeight = splashHeight;

		// The image takes the box less the gaps and the bar row at the bottom.
		osdImage = new OSDImage(splashLeftPos, splashTopPos, splashWidth, splashHeight - BAR_HEIGHT - GAP, lockAspectRatio);
		osdImage.setWidthRelativeToHeight(false);
		osdImage.setImageMargins(new double[]{GAP, GAP, 0, GAP});
		try {
			osdImage.setImage(ImageIO.read(getClass().getResource("/images/LanbeTo.png")));
		} catch (IOException e) {
			System.err.println("Can't load splash image");
		}
	}

	/**
	 * @param fadeIn fade-in time in ms
	 * @param minShow shortest time in ms from start() to the beginning of the fade-out
	 * @param fadeOut fade-out time in ms
	 */
	public void setTimeouts(int fadeIn, int minShow, int fadeOut) {
		this.fadeInTimeout = fadeIn;
		this.minShowTimeout = minShow;
		this.fadeOutTimeout = fadeOut;
	}

	public void start() {
		startTime = Calendar.getInstance().getTimeInMillis();
		finishTime = 0;
		finished = false;
	}

	public void setShowProgressBar(boolean showProgressBar) {
		this.showProgressBar = showProgressBar;
	}

	/**
	 * @param progress 0 to 100; 0 shows a moving part instead of a filled one
	 */
	public void setProgress(int progress) {
		this.progress = progress;
	}

	/**
	 * Lets the splash fade out once its minimum time is over.
	 */
	public void setFinishEnabled() {
		finishEnabled = true;
	}

	public boolean isFinished() {
		return finished;
	}

	public void drawSplash(VolatileImage viScreen) {
		if (startTime == 0 || finished) {
			return;
		}
		long now = Calendar.getInstance().getTimeInMillis();
		float alpha = fadeInTimeout > 0 ? Math.min(1f, (float) (now - startTime) / fadeInTimeout) : 1f;
		if (finishEnabled && finishTime == 0 && now - startTime >= fadeInTimeout + minShowTimeout) {
			finishTime = now;
		}
		if (finishTime != 0) {
			if (now - finishTime >= fadeOutTimeout) {
				finished = true;
				return;
			}
			alpha = Math.min(alpha, 1f - (float) (now - finishTime) / fadeOutTimeout);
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

		int w = viScreen.getWidth();
		int h = viScreen.getHeight();
		double arc = h * GAP;
		roundRect2d.setRoundRect(splashLeftPos * w, splashTopPos * h, splashWidth * w, splashHeight * h, arc, arc);
		g.setColor(SPLASH_BG_COLOR);
		g.fill(roundRect2d);
		g.setColor(SPLASH_BORDER_COLOR);
		g.draw(roundRect2d);

		osdImage.setAlpha(alpha);
		osdImage.drawImage(viScreen);

		if (showProgressBar) {
			double barLeft = splashLeftPos * w + h * GAP;
			double barWidth = splashWidth * w - 2 * h * GAP;
			double barTop = (splashTopPos + splashHeight - GAP - BAR_HEIGHT) * h;
			double barHeight = BAR_HEIGHT * h;
			roundRect2d.setRoundRect(barLeft, barTop, barWidth, barHeight, barHeight, barHeight);
			g.setColor(BAR_BG_COLOR);
			g.fill(roundRect2d);
			g.setColor(BAR_FG_COLOR);
			if (progress > 0) {
				roundRect2d.setRoundRect(barLeft, barTop, barWidth * Math.min(progress, 100) / 100d, barHeight, barHeight, barHeight);
			} else {
				// The moving part runs from the left to the right end and starts again.
				double part = (double) ((now - startTime) % BUSY_PERIOD) / BUSY_PERIOD;
				roundRect2d.setRoundRect(barLeft + (barWidth * (1 - BUSY_PART)) * part, barTop, barWidth * BUSY_PART, barHeight, barHeight, barHeight);
			}
			g.fill(roundRect2d);
		}
		g.dispose();
	}
}
