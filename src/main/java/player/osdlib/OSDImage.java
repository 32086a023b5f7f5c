/*
 * Places a BufferedImage on a VolatileImage screen, using a position and size given as fractions
 * of the screen's width or height, and draws it scaled into that box. computeScreenBounds turns
 * the fractions, the margins, the scroll offset and the alignment settings into a pixel rectangle.
 * It keeps that rectangle in rect2d and a rounded copy in imageScreenBounds. drawImage calls it
 * and draws through translate and scale, or skips it when the caller passes ready pixel bounds.
 * getImageScreenBounds reflects only the last computation, so it should be read after a draw.
 */
package player.osdlib;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;

import player.OSDScreen;

public class OSDImage
{
	/**
	 * These values serve both horizontalAlignment and horizontalGapAlignment; any other value acts
	 * like centre, because the code tests only for left and right.
	 */
	public static final int HORIZONTAL_LEFT_ALIGNMENT = 0;
	public static final int HORIZONTAL_CENTER_ALIGNMENT = 1;
	public static final int HORIZONTAL_RIGHT_ALIGNMENT = 2;
	
	/**
	 * Position and size are fractions: top and height are always of screen height, while left and
	 * width are of height or width depending on leftPosRelativeToHeight and widthRelativeToHeight.
	 */
	private double imageLeftPos;
	private double imageWidth;
	private double imageTopPos;
	private double imageHeight;
	
	/**
	 * When true, the image keeps its own proportions inside the box and is offset into the spare
	 * space; when false, it is stretched to fill the box minus the margins.
	 */
	private boolean lockAspectRatio = true;

	private BufferedImage biImage = null;
	/**
	 * Margins on every side are fractions of screen height, so 0.01 on a 1080-pixel-high screen is
	 * 10.8 pixels; setImageMargins keeps the given array, not a copy.
	 */
	protected double[] imageMargins = {0.0d, 0.0d, 0.0d, 0.0d}; /* top, left, bottom, right */
	/**
	 * Subtracted from imageTopPos in screen-height units, so raising it moves the image up.
	 */
	private double verticalScrollOffset = 0.0d;
	private int horizontalAlignment = HORIZONTAL_CENTER_ALIGNMENT;
	private int horizontalGapAlignment = HORIZONTAL_CENTER_ALIGNMENT;
	private boolean widthRelativeToHeight = true;
	/**
	 * Width defaults to being measured against screen height, while the left position defaults to
	 * screen width.
	 */
	private boolean leftPosRelativeToHeight = false;
	
	private float alpha = 1.0f;
	/**
	 * Filled by computeScreenBounds, or replaced by the array passed to drawImage; holds left,
	 * top, width, height in whole pixels.
	 */
	private int[] imageScreenBounds = new int[4]; /* left, top, width, height */
	
	/**
	 * Unrounded pixel box from the last computeScreenBounds; drawImage uses these doubles, not the
	 * rounded ints, for translate and scale.
	 */
	protected Rectangle2D.Double rect2d = new Rectangle2D.Double();

	
	public OSDImage(boolean lockAspectRatio) {
		this.lockAspectRatio = lockAspectRatio;
	}
	
	public OSDImage(double imageLeftPos, double imageTopPos, double imageWidth, double imageHeight, boolean lockAspectRatio) {
		this.imageLeftPos = imageLeftPos;
		this.imageTopPos = imageTopPos;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.lockAspectRatio = lockAspectRatio;
	}
	
	public void setImageBounds(double imageLeftPos, double imageTopPos, double imageWidth, double imageHeight) {
		this.imageLeftPos = imageLeftPos;
		this.imageTopPos = imageTopPos;
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
	}	

	public void setWidthRelativeToHeight(boolean widthRelativeToHeight) {
		this.widthRelativeToHeight = widthRelativeToHeight;
	}

	public void setLeftPosRelativeToHeight(boolean leftPosRelativeToHeight) {
		this.leftPosRelativeToHeight = leftPosRelativeToHeight;
	}

	public void setImage(BufferedImage biImage) {
		this.biImage = biImage;
	}
	
	public BufferedImage getImage() {
		return this.biImage;
	}

	public void setImageMargins(double[] imageMargins) {
		this.imageMargins = imageMargins;
	}

	public void setHorizontalAlignment(int horizontalAlignment) {
		this.horizontalAlignment = horizontalAlignment;
	}
	
	public void setHorizontalGapAlignment(int horizontalGapAlignment) {
		this.horizontalGapAlignment = horizontalGapAlignment;
	}
	
	public void setAlpha(float alpha) {
		this.alpha = alpha;
	}

	/**
	 * Returns image's width and height in pixels on the screen.
	 * At this point, image width and aspect ratio are not computed!
	 * @param viScreen
	 */
	public int[] getImageScreenSize(VolatileImage viScreen) {
		// Box size before margins and aspect fitting: with widthRelativeToHeight on a 1920x1080
		// screen and imageWidth 0.5, the width is 540, not 960; the cast truncates.
		int[] size = new int[2];
		size[0] = (int)((widthRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth()) * imageWidth);
		size[1] = (int)(viScreen.getHeight() * imageHeight);
		return size;
	}

	/**
	 * Returns image's left, top, width and height in pixels on the last drawn screen.
	 * Gives valid results only after drawImage() has been called.
	 */
	public int[] getImageScreenBounds() {
		return this.imageScreenBounds;
	}

	private void setScreenBounds(int[] imageScreenBounds) {
		this.imageScreenBounds = imageScreenBounds;
		
	}

	public void setVerticalScrollOffset(double verticalScrollOffset) {
		this.verticalScrollOffset = verticalScrollOffset;
	}
	
	public void drawImage(VolatileImage viScreen) {
		drawImage(viScreen, null, null);
	}
	
	public void drawImage(VolatileImage viScreen, Shape clipRect) {
		drawImage(viScreen, clipRect, null);
	}
	
	public void drawImage(VolatileImage viScreen, Shape clipRect, int[] iScreenBounds) {
		// With no image nothing is drawn, and the stored bounds stay as they were.
		if (this.biImage == null) {
			return;
		}
		Graphics2D g = viScreen.createGraphics();
		// The static quality flag chooses bilinear or nearest-neighbour scaling for the stretch
		// below.
		if (OSDScreen.renderPriorityQuality) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		}
		else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);
		}

		// The composite is changed only for partial transparency; at 1 the default source-over is
		// kept.
		if(alpha < 1){
	        final AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);
	        g.setComposite(ac);
		}
		
		if (clipRect != null) {
			g.setClip(clipRect);
		}
		if (iScreenBounds == null) {
			// Scaling the graphics so the image's own pixel size maps onto rect2d lets drawing at
			// 0,0 land exactly on the box; an 800-wide image in a 540-wide box gets xCoeff 0.675.
			this.computeScreenBounds(viScreen);
			double xCoeff = this.rect2d.width / this.biImage.getWidth();
			double yCoeff = this.rect2d.height / this.biImage.getHeight();
			g.translate(rect2d.x, rect2d.y);
            g.scale(xCoeff, yCoeff);
			g.drawImage(biImage, 0, 0, null); // image will be scaled according image bounds
		}
		else {
			// Stores the caller's array itself, so later computeScreenBounds calls write into that
			// same array.
			this.setScreenBounds(iScreenBounds);
			g.drawImage(biImage, imageScreenBounds[0], imageScreenBounds[1], imageScreenBounds[2], imageScreenBounds[3], null); // draw image into the given screen bounds
		}
		// Each call creates its own Graphics2D, so the clip, composite and transform set here do
		// not carry over to the next call.
		g.dispose();
	}

	/**
	 * Computes on-screen image bounds in pixels for the given screen.
	 * This method is called implicitly from drawImage() method
	 * @param viScreen
	 */
	public void computeScreenBounds(VolatileImage viScreen) {
		// All four gaps scale with screen height, left and right included, so they keep their size
		// when only the screen width changes.
		double topGap = viScreen.getHeight() * imageMargins[0];
		double leftGap = viScreen.getHeight() * imageMargins[1];
		double bottomGap = viScreen.getHeight() * imageMargins[2];
		double rightGap = viScreen.getHeight() * imageMargins[3];
		// Gap alignment only shifts the box sideways: centre moves it by the left gap, left by
		// nothing, and right by both gaps.
		double xAlignmentOffset = leftGap;
		if (this.horizontalGapAlignment == HORIZONTAL_LEFT_ALIGNMENT) {
			xAlignmentOffset = 0.0d;
		}
		else if (this.horizontalGapAlignment == HORIZONTAL_RIGHT_ALIGNMENT) {
			xAlignmentOffset = leftGap + rightGap;
		}
		
		if (this.lockAspectRatio) {
			// Precondition: the image must be set, because its size is read here; drawImage checks
			// this, but a direct call with no image throws NullPointerException.
			int srcWidth = this.biImage.getWidth();
			int srcHeight = this.biImage.getHeight();
			int[] dstSize = this.getImageScreenSize(viScreen);
			// Target box after margins: a 1920x1080 screen with widthRelativeToHeight, size 0.5 x
			// 0.5 and no margins gives 540 x 540.
			double dstWidth = dstSize[0] - (leftGap + rightGap);
			double dstHeight = dstSize[1] - (topGap + bottomGap);
			double xOffset = 0.0d;
			double yOffset = 0.0d;
			double finWidth, finHeight, zoom;

			/* Определяем коэф. преобразования размеров */			
			zoom = dstWidth / srcWidth;
			
			/* Применяем коэф. преобразования к высоте */
			finHeight = srcHeight * zoom;

			/* Определяем полученный размер - ничего увеличивать не надо, только для центрирования */
			if (finHeight <= dstHeight) {
				/* центрируем по вертикали */
				finWidth = dstWidth;
				// Fit by width: an 800x400 image in 540x540 gets zoom 0.675 and height 270, and is
				// pushed down by (540-270)/2 = 135; horizontalAlignment plays no part here.
				xOffset = 0.0d;
				yOffset = (dstHeight - finHeight) / 2;
			}
			else {
				/* Коэф. преобразования размеров определяем по высоте */
				finHeight = dstHeight;
				// Fit by height: a 400x800 image fitted by width would be 1080 high, too tall, so
				// zoom becomes 540/800 = 0.675 and the width 270.
				zoom = dstHeight / srcHeight;
				finWidth = srcWidth * zoom;
				xOffset = (dstWidth - finWidth) / 2;
				// The centre offset is 135 in that example; left alignment makes it 0, and right
				// doubles it to 270, flush with the box's right edge.
				if (this.horizontalAlignment == HORIZONTAL_LEFT_ALIGNMENT) {
					xOffset = 0.0d;
				}
				else if (this.horizontalAlignment == HORIZONTAL_RIGHT_ALIGNMENT) {
					xOffset *= 2;
				}
				yOffset = 0.0d;
			}
			// Left comes from imageLeftPos plus the fitting offset plus the gap alignment; top
			// comes from imageTopPos less the scroll offset, plus the vertical offset and the top
			// gap.
			rect2d.setRect((this.leftPosRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth()) * this.imageLeftPos + xOffset + xAlignmentOffset, viScreen.getHeight() * (this.imageTopPos - this.verticalScrollOffset) + yOffset + topGap, finWidth, finHeight);
		}
		else {
			// Without the lock the box is stretched: width and height are the full fractional size
			// less both gaps on each axis.
			rect2d.setRect((this.leftPosRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth()) * this.imageLeftPos + xAlignmentOffset, viScreen.getHeight() * (this.imageTopPos - this.verticalScrollOffset) + topGap, (this.widthRelativeToHeight ? viScreen.getHeight() : viScreen.getWidth()) * this.imageWidth - (leftGap + rightGap), viScreen.getHeight() * this.imageHeight - (topGap + bottomGap));
		}
		// Rounded copies for callers that need whole pixels; drawImage itself still draws with the
		// unrounded rect2d.
		this.imageScreenBounds[0] = (int)Math.round(rect2d.x);
		this.imageScreenBounds[1] = (int)Math.round(rect2d.y);
		this.imageScreenBounds[2] = (int)Math.round(rect2d.width);
		this.imageScreenBounds[3] = (int)Math.round(rect2d.height);
	}
	
}
