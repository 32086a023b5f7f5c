/*
 * Draws a text string onto a VolatileImage inside a box placed as fractions of the screen size
 * plus pixel gaps. The text is first drawn once into a cached ARGB BufferedImage, and each draw
 * call then scales that bitmap into the box and clips it there. Setters only raise
 * needToRecreateBuffer when a change alters the bitmap, and the next drawText rebuilds it lazily;
 * a change in screen size also triggers a rebuild. One-line mode fits the bitmap to the box height
 * and scrolls sideways, while multi-line mode wraps words to the box width, colors brace-marked
 * spans and scrolls upward. Scrolling is driven by the clock: it waits beginTimeout at the start,
 * advances with elapsed milliseconds, then holds and fades for endTimeout before jumping back.
 */
package player.osdlib;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.SwingUtilities;

import player.OSDScreen;

public class OSDText {
    /**
     * Selects the path drawText takes; any other textType value draws nothing and returns 0.
     */
    public static final int ONE_LINE_TEXT = 1;
    public static final int MULTILINE_TEXT = 2;
    /**
     * One-line mode applies all three alignments at draw time; multi-line mode only checks
     * CENTER_ALIGNMENT, so RIGHT_ALIGNMENT lays out like LEFT_ALIGNMENT there.
     */
    public static final int LEFT_ALIGNMENT = 0;
    public static final int CENTER_ALIGNMENT = 1;
    public static final int RIGHT_ALIGNMENT = 2;
    
    /**
     * Milliseconds at the end of the endTimeout hold during which the text fades from opaque to
     * transparent.
     */
    private static final int DISAPPEARING_TIMEOUT = 500;
    /**
     * Shadow shift as a fraction of the font's metrics height; for example, a height of 40 gives
     * round(1.8) = 2 pixels right and down.
     */
    private static final double SHADOW_OFFSET = 0.045d;
    private static final Color SHADOW_COLOR = new Color(0, 0, 0, 128);
    
    /**
     * Box position and size as fractions of the screen; the gap fields below are added in pixels,
     * so a 1920-wide screen with textLeftPos 0.1 and a left gap of 5 puts x at 197.
     */
    private double textLeftPos, textWidth, textTopPos, textHeight;
    private double textScreenGapLeftPos = 0, textScreenGapWidth = 0, 
            textScreenGapTopPos = 0, textScreenGapHeight = 0;            
    /**
     * Color used between '{' and '}' in multi-line text; textColor is restored at '}'.
     */
    private Color textColor = null, highlightTextColor = new Color(0, 210, 230);
    private String text = null;
    private boolean bold = false, scrollable = false;
    /**
     * Milliseconds to wait at the start and to hold at the end of a scroll.
     */
    private int beginTimeout = -1, endTimeout = -1;
    /**
     * Scroll offset in unscaled bitmap pixels. 0 means waiting at the start, 0.1 marks that
     * scrolling has begun, and negative values shift fitting one-line text right for alignment.
     */
    private double textScrollPos = 0;
    /**
     * Timestamps from the clock; 0 means "not set" for each of the three.
     */
    private long lastScrollTime = 0;
    private long lastBeginTime = 0;
    private long lastEndTime = 0;
    /**
     * Cached text bitmap; it is null before the first draw, after release, and when multi-line
     * text yields no lines.
     */
    private BufferedImage biText;
    private int alignment = LEFT_ALIGNMENT;   
    /**
     * Box in screen pixels, recomputed on every draw before any rebuild, so the multi-line
     * wrapping reads the width of the current draw call.
     */
    private double x = 0d, y = 0d, width = 0d, height = 0d;
    private boolean needToRecreateBuffer = false;
    /**
     * One-line mode compares only the height, because its font size depends only on the box
     * height.
     */
    private int prevVIScreenWidth = 0, prevVIScreenHeight = 0;    
    /**
     * Values below 1 replace the end-of-scroll fade with this fixed opacity.
     */
    private float alpha = 1f;
    /**
     * Height of one line as a fraction of screen height; 0 makes multi-line drawing return 0
     * without drawing.
     */
    private double lineHeight = 0d;
    /**
     * Longest line length without braces, plus one, so this divisor of the multi-line scroll speed
     * is always at least 1.
     */
    private int lineMaxChars = 0;
    private int linesQnt = 0;
    private boolean shadowEnabled = false;
    
    private int textType = ONE_LINE_TEXT;
        
    public OSDText() {
    }
    
    public OSDText(String text, Color textColor) {
        setText(text, textColor);
    }
    
    public OSDText(String text, Color textColor, boolean bold) {
        setText(text, textColor, bold);
    }
    
    public OSDText(double textLeftPos, double textTopPos, double textWidth, 
            double textHeight) {
        this.textLeftPos = textLeftPos;
        this.textWidth = textWidth;
        this.textTopPos = textTopPos;
        this.textHeight = textHeight;
    }
    
    /**
     * A one-line bitmap only depends on the height through its font size, so only a height change
     * rebuilds it; multi-line text also rewraps on a width change.
     */
    public void setTextBounds(double textLeftPos, double textTopPos, double textWidth, 
            double textHeight) {
        switch (textType) {
            case ONE_LINE_TEXT:
                if (this.textHeight != textHeight) {
                    needToRecreateBuffer = true;
                }
                break;
                
            case MULTILINE_TEXT:
                if (this.textHeight != textHeight || this.textWidth != textWidth) {
                    needToRecreateBuffer = true;
                }
                break;
        }
        this.textLeftPos = textLeftPos;
        this.textWidth = textWidth;
        this.textTopPos = textTopPos;
        this.textHeight = textHeight;
    }
    
    public void setTextScreenGaps(double textScreenGapLeftPos, 
            double textScreenGapTopPos, 
            double textScreenGapWidth, 
            double textScreenGapHeight) {
        // Multi-line text is wrapped against the width, so a new width wraps it again.
        if (textType == MULTILINE_TEXT && this.textScreenGapWidth != textScreenGapWidth) {
            needToRecreateBuffer = true;
        }
        this.textScreenGapLeftPos = textScreenGapLeftPos;
        this.textScreenGapWidth = textScreenGapWidth;
        this.textScreenGapTopPos = textScreenGapTopPos;
        this.textScreenGapHeight = textScreenGapHeight;
    }

    public void setText(String text, Color textColor) {
        setText(text, textColor, false);
    }
    
    /**
     * Comparisons are null-safe and only a real change flags a rebuild. Because a rebuild resets
     * scrolling, calling this every frame with the same values keeps the scroll running.
     */
    public void setText(String text, Color textColor, boolean bold) {
        if ((this.text == null ? text != null : !this.text.equals(text)) ||
                (this.textColor == null ? textColor != null : !this.textColor.equals(textColor)) ||
                (this.bold != bold)) {
            needToRecreateBuffer = true;
        }
        this.text = text;
        this.textColor = textColor;
        this.bold = bold;
    }
    
    /**
     * Drops the bitmap so it can be collected; the next draw builds it again. Calling it with no
     * bitmap changes nothing.
     */
    public void release() {
        if (biText != null) {
            biText = null;
            needToRecreateBuffer = true;
        }    
    }
    
    /**
     * Applied through an AlphaComposite at draw time, so the bitmap is not rebuilt.
     */
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
    
    /**
     * Read only while building the multi-line bitmap; this setter does not flag a rebuild, so the
     * setting shows after the next rebuild.
     */
    public void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }
    
    public void setLineHeight(double lineHeight) {
        if (this.lineHeight != lineHeight) {
            this.lineHeight = lineHeight;
            needToRecreateBuffer = true;
        }
    }
    
    public void setTextType(int textType) {
        if (this.textType != textType) {
            this.textType = textType;
            needToRecreateBuffer = true;
        }
    }
    
    /**
     * The font size in pixels is the box height, and the bitmap is exactly the string bounds. It
     * needs non-null text, which drawOneLineText checks first.
     */
    private void createOneLineBufferedImage(VolatileImage viScreen, int fontSize) {
        Graphics2D g = viScreen.createGraphics();
        g.setFont(new Font(g.getFont().getName(), bold ? Font.BOLD : Font.PLAIN, fontSize));
        FontMetrics metrics = g.getFontMetrics(g.getFont());
        Rectangle2D rect = metrics.getStringBounds(text, g);

        biText = new BufferedImage((int) Math.round(rect.getWidth()), (int) Math.round(rect.getHeight()), BufferedImage.TYPE_INT_ARGB);
        Graphics2D gText = biText.createGraphics();
        gText.setColor(textColor);
        gText.setFont(g.getFont());
        
        gText.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);        
        gText.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        // Places the baseline at ascent minus leading, so the glyphs start near the bitmap's top
        // edge.
        gText.drawString(text, 0, g.getFontMetrics().getAscent() - g.getFontMetrics().getLeading());

        g.dispose();
        gText.dispose();
        
        // Old scroll positions were measured in the previous bitmap's pixels, so scrolling
        // restarts.
        resetScroll();
        needToRecreateBuffer = false;        
    }
    
    /**
     * Asks for a font as tall as one line in screen pixels. The metrics height may differ, and
     * zoom converts measured widths to screen pixels: for a line height of 0.05 on 1080 rows, the
     * font size is 54, and a metrics height of 63 gives a zoom of about 0.857.
     */
    private void createMultiLineBufferedImage(VolatileImage viScreen) {
        Graphics2D g = viScreen.createGraphics();
        g.setFont(new Font(g.getFont().getName(), bold ? Font.BOLD : Font.PLAIN, 
                (int)Math.round(lineHeight * viScreen.getHeight())));
        FontMetrics metrics = g.getFontMetrics(g.getFont());
        double metricsHeight = metrics.getHeight();
        double zoom = lineHeight * viScreen.getHeight() / metricsHeight;

        // A literal backslash followed by n becomes a newline, and each newline gets a space
        // before it. This way "a\nb" splits on spaces into "a" and "\nb", and the newline marks
        // the token that must start a new line.
        StringTokenizer stText = new StringTokenizer(
                text.replaceAll("\\\\n", "\n").replaceAll("\n", " \n").trim(), 
                " ");
        String line = null,
                lineTmp = "",
                token = null;
        ArrayList<String> alLines = new ArrayList<String>();
        double maxWidth = 0;
        boolean lineFeedFound = false;
        // The loop also runs while a token is carried over: a token that overflows the line is
        // kept and retried on an empty line.
        while (stText.hasMoreTokens() || token != null) {
            if (token == null) {
                token = stText.nextToken();
                // The newline is noted before trim removes it from the token.
                if (token != null && token.indexOf("\n") != -1) {
                    lineFeedFound = true;
                }
                token = token.trim();
            }
            lineTmp += (lineTmp.length() == 0 ? "" : " ") + token;
            // Braces are stripped before measuring because they are never drawn.
            Rectangle2D rect = metrics.getStringBounds(lineTmp.replaceAll("[{}]", ""), g);
            // maxWidth is updated before the overflow test, so it can include a trial line that
            // was then rejected, and the bitmap can be wider than its widest kept line.
            if (rect.getWidth() > maxWidth) {
                maxWidth = rect.getWidth();
            }
            // With a 300-pixel box and a zoom of 1: "aa" fits and becomes line. If "aa bb"
            // measures 310, "aa" is stored and "bb" is carried over. A token that overflows on an
            // empty line is stored alone, even when it is too wide. A newline token flushes the
            // previous line the same way.
            if (width <= rect.getWidth() * zoom || lineFeedFound) {
                if (line == null) {
                    alLines.add(token);
                    token = null;
                } else {
                    alLines.add(line);
                    line = null;
                }
                lineTmp = "";
            } else {
                line = lineTmp;
                token = null;
            }
            lineFeedFound = false;
        }
        // Adds the last words that fit but were never flushed.
        if (lineTmp.length() > 0) {
            alLines.add(lineTmp);
        }

        linesQnt = alLines.size();
        lineMaxChars = 0;
        for (int i = 0; i < linesQnt; i++) {
            int lineChars = alLines.get(i).replaceAll("[{}]", "").length();
            if (lineChars > lineMaxChars) {
                lineMaxChars = lineChars;
            }
        }
        ++lineMaxChars;

        // Text of only spaces and line feeds has no line, so there is no bitmap to draw.
        if (linesQnt == 0) {
            g.dispose();
            biText = null;
            needToRecreateBuffer = false;
            return;
        }

        // Each line takes one metrics height, and line i's baseline sits i heights down.
        biText = new BufferedImage((int) Math.round(maxWidth), 
                (int) Math.round(metricsHeight * linesQnt), 
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D gText = biText.createGraphics();
        gText.setFont(g.getFont());
        gText.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        gText.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        gText.setColor(textColor);

        for (int i = 0; i < linesQnt; i++) {
            line = alLines.get(i);
            int xOffset = 0;
            if (alignment == CENTER_ALIGNMENT) {
                // Centers each line within the bitmap width, which is the widest measured width.
                xOffset = (biText.getWidth() - 
                        SwingUtilities.computeStringWidth(metrics, 
                            line.replaceAll("[{}]", ""))) / 2;
            }
            int yOffset = (int) Math.round(metricsHeight * i + g.getFontMetrics().getAscent()
                    - g.getFontMetrics().getLeading());
            String linePart = "";
            // Scaled with the line's metrics height, like the shadow ratio.
            int shadowOffset = (int) Math.round(metricsHeight * SHADOW_OFFSET);
            // '{' switches to the highlight color, '}' switches back
            for (int j = 0; j < line.length(); j++) {
                char ch = line.charAt(j);
                // A segment is flushed at each brace and at the last character. For "a{bc}d", "a"
                // is drawn in textColor, "bc" in the highlight color, and then "d" in textColor
                // again.
                if (ch == '{' || ch == '}' || j == line.length() - 1) {
                    if (ch != '{' && ch != '}' && j == line.length() - 1) {
                        linePart += ch;
                    }
                    if (linePart.length() > 0) {
                        // The shadow is drawn first so the text covers it.
                        if (shadowEnabled) {
                            Color savedColor = gText.getColor();
                            gText.setColor(SHADOW_COLOR);
                            gText.drawString(linePart, xOffset + shadowOffset, yOffset + shadowOffset);
                            gText.setColor(savedColor);
                        }
                        gText.drawString(linePart, xOffset, yOffset);
                        // Advances the pen so the next colored segment continues where this one
                        // ended.
                        xOffset += SwingUtilities.computeStringWidth(metrics, linePart);
                        linePart = "";
                    }
                    if (ch == '{') {
                        gText.setColor(highlightTextColor);
                    } else if (ch == '}') {
                        gText.setColor(textColor);
                    }
                } else {
                    linePart += ch;
                }
            }
        }

        g.dispose();
        gText.dispose();

        resetScroll();
        needToRecreateBuffer = false;
    }
    
    /**
     * An unchanged call returns early, so scrolling is not reset on repeated calls. Turning
     * scrolling off resets the position, so re-enabling it starts from the beginning.
     */
    public void setScrollable(boolean scrollable, int beginTimeout, int endTimeout) {
        if (this.scrollable == scrollable && this.beginTimeout == beginTimeout && 
                this.endTimeout == endTimeout) {
            return;
        }
        this.scrollable = scrollable;
        this.beginTimeout = beginTimeout;
        this.endTimeout = endTimeout;
        if (!scrollable) {
            resetScroll();
        }
    }
    
    public int drawText(VolatileImage viScreen) {
        return drawText(viScreen, null);
    }
    
    /**
     * Returns the full scaled bitmap width in screen pixels, not the width of the clipped part, or
     * 0 when nothing is drawn.
     */
    public int drawText(VolatileImage viScreen, Shape clipRect) {
        switch (textType) {
            case ONE_LINE_TEXT:
                return drawOneLineText(viScreen, clipRect);
                
            case MULTILINE_TEXT:
                return drawMultiLineText(viScreen, clipRect);
                
            default:
                return 0;
        }
    }
    
    private int drawOneLineText(VolatileImage viScreen, Shape clipRect) {
        if (text == null || text.length() == 0) {
            return 0;
        }
        
        if (viScreen.getHeight() != prevVIScreenHeight) {
            prevVIScreenHeight = viScreen.getHeight();
            needToRecreateBuffer = true;
        }
        x = viScreen.getWidth() * textLeftPos + textScreenGapLeftPos;
        y = viScreen.getHeight() * textTopPos + textScreenGapTopPos;
        width = viScreen.getWidth() * textWidth + textScreenGapWidth;
        height = viScreen.getHeight() * textHeight + textScreenGapHeight;
        Rectangle2D.Double textClipRect = new Rectangle2D.Double();
        textClipRect.setRect(x, y, width, height);
                
        if (needToRecreateBuffer) {
            createOneLineBufferedImage(viScreen, (int) Math.round(height));
        }

        // zoom maps bitmap pixels to the box height, and finalWidth is the box width in bitmap
        // pixels. A 40-pixel box with a 50-pixel bitmap gives a zoom of 0.8, so a 400-pixel box
        // shows 500 bitmap pixels.
        double zoom = height / biText.getHeight();
        double finalWidth = width / zoom;
        float dAlpha = 1f;
        // Text that fits does not scroll. With a finalWidth of 500 and a 300-wide bitmap, right
        // alignment sets the position to -200, and the translate below shifts the bitmap right by
        // 200 * zoom.
        if (finalWidth >= biText.getWidth()) {
            textScrollPos = 0;
            if (alignment == RIGHT_ALIGNMENT) {
                textScrollPos = -(finalWidth - biText.getWidth());
            } else if (alignment == CENTER_ALIGNMENT) {
                textScrollPos = -(finalWidth - biText.getWidth()) / 2;
            }
        } else if (scrollable) {
            long now = Calendar.getInstance().getTimeInMillis();
            if (textScrollPos == 0) {
                lastScrollTime = 0;
                if (lastBeginTime == 0) {
                    lastBeginTime = now;
                }
                if (now - lastBeginTime > beginTimeout) {
                    lastBeginTime = 0;
                    textScrollPos = 0.1d;
                }
            } else {
                // Once the hold has started, lastEndTime keeps it running even if the end
                // condition stops holding.
                if (lastEndTime > 0 || textScrollPos + finalWidth >= biText.getWidth()) {
                    if (lastEndTime == 0) {
                        lastEndTime = now;
                    }
                    if (now - lastEndTime > endTimeout) {
                        lastEndTime = 0;
                        textScrollPos = 0;
                    }
                    
                    if (alpha == 1f && now - lastEndTime > endTimeout - DISAPPEARING_TIMEOUT) {
                        // This equals (endTimeout - elapsed) / 500; with an endTimeout of 2000 and
                        // 1750 ms elapsed, the opacity is 0.5.
                        dAlpha = -(float)(now - lastEndTime - endTimeout) / (float)DISAPPEARING_TIMEOUT;
                        if (dAlpha < 0) {
                            dAlpha = 0;
                        } else if (dAlpha > 1f) {
                            dAlpha = 1f;
                        }
                    }
                } else {
                    if (lastScrollTime == 0) {
                        textScrollPos += 0.1d;
                    } else {
                        // The speed is 0.003 bitmap pixels per millisecond per pixel of bitmap
                        // height; a 50-pixel bitmap moves 150 pixels per second.
                        textScrollPos += biText.getHeight() * 0.003d * (now - lastScrollTime);
                    }
                    // Clamps to the last full view and starts the end hold in the same frame.
                    if (textScrollPos + finalWidth > biText.getWidth()) {
                        lastEndTime = now;
                        textScrollPos = biText.getWidth() - finalWidth;
                    }
                    lastScrollTime = now;
                }
            }
        } else {
            // Text that is too wide and not scrollable shows its start, and the rest is clipped.
            textScrollPos = 0;
        }
                 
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

        // setClip replaces any earlier clip, and clip then narrows it to the box, so text never
        // draws outside both shapes.
        if (clipRect != null) {
            g.setClip(clipRect);
        }
        g.clip(textClipRect);
        
        // An explicit alpha below 1 wins over the fade, which is only computed while alpha is 1.
        if (alpha < 1f || dAlpha < 1f) {
            AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
                    (alpha < 1f) ? alpha : dAlpha);
            g.setComposite(ac);
        }

        // The translation happens before scaling, so the scroll offset in bitmap pixels is
        // multiplied by zoom here.
        g.translate(x - textScrollPos * zoom, y);
        g.scale(zoom, zoom);
        g.drawImage(biText, 0, 0, null);

        g.dispose();
        
        return (int) Math.round(biText.getWidth() * zoom);
    }
    
    private int drawMultiLineText(VolatileImage viScreen, Shape clipRect) {
        if (text == null || text.length() == 0 || lineHeight == 0) {
            return 0;
        }

        // Both dimensions are tracked, because the font size follows the height and the wrapping
        // follows the width.
        if (viScreen.getHeight() != prevVIScreenHeight || viScreen.getWidth() != prevVIScreenWidth) {
            prevVIScreenHeight = viScreen.getHeight();
            prevVIScreenWidth = viScreen.getWidth();
            needToRecreateBuffer = true;
        }
        x = viScreen.getWidth() * textLeftPos + textScreenGapLeftPos;
        y = viScreen.getHeight() * textTopPos + textScreenGapTopPos;
        width = viScreen.getWidth() * textWidth + textScreenGapWidth;
        height = viScreen.getHeight() * textHeight + textScreenGapHeight;
        Rectangle2D.Double textClipRect = new Rectangle2D.Double();
        textClipRect.setRect(x, y, width, height);

        if (needToRecreateBuffer) {
            createMultiLineBufferedImage(viScreen);
        }
        if (biText == null) {
            return 0;
        }

        // The intended height of all lines in screen pixels; dividing it by the bitmap height
        // cancels any gap between the requested font size and the metrics height.
        double linesHeight = linesQnt * lineHeight * viScreen.getHeight();
        double zoom = linesHeight / biText.getHeight();
        double finalHeight = height / zoom;

        double xOffset = 0;
        float dAlpha = 1f;
        if (alignment == CENTER_ALIGNMENT) {
            // Centers the bitmap in the box: for a box 400 bitmap pixels wide and a 300-wide
            // bitmap, the offset is -50.
            xOffset = -(width / zoom - biText.getWidth()) / 2;
        }

        if (height >= linesHeight) {
            textScrollPos = 0d;
        } else if (scrollable) {
            long now = Calendar.getInstance().getTimeInMillis();
            if (textScrollPos == 0) {
                lastScrollTime = 0;
                if (lastBeginTime == 0) {
                    lastBeginTime = now;
                }
                if (now - lastBeginTime > beginTimeout) {
                    lastBeginTime = 0;
                    textScrollPos = 0.1d;
                }
            } else {
                if (lastEndTime > 0 || textScrollPos + finalHeight >= biText.getHeight()) {
                    if (lastEndTime == 0) {
                        lastEndTime = now;
                    }
                    if (now - lastEndTime > endTimeout) {
                        lastEndTime = 0;
                        textScrollPos = 0;
                    }
                   
                    if (alpha == 1f && now - lastEndTime > endTimeout - DISAPPEARING_TIMEOUT) {
                        dAlpha = -(float)(now - lastEndTime - endTimeout) / (float)DISAPPEARING_TIMEOUT;
                        if (dAlpha < 0) {
                            dAlpha = 0;
                        } else if (dAlpha > 1f) {
                            dAlpha = 1f;
                        }
                    }
                } else {
                    if (lastScrollTime == 0) {
                        textScrollPos += 0.1;
                    } else {
                        // Scrolls one line height, divided by lineMaxChars and by 35, per
                        // millisecond. For 54-pixel lines and 30 characters this is about 0.051
                        // pixels per millisecond, so longer lines scroll more slowly.
                        textScrollPos += lineHeight * viScreen.getHeight() / lineMaxChars / 35d * (now - lastScrollTime);
                    }
                    if (textScrollPos + finalHeight > biText.getHeight()) {
                        lastEndTime = now;
                        textScrollPos = biText.getHeight() - finalHeight;
                    }
                    lastScrollTime = now;
                }
            }
        } else {
            textScrollPos = 0;
        }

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

        if (clipRect != null) {
            g.setClip(clipRect);
        }
        g.clip(textClipRect);
        
        if (alpha < 1f || dAlpha < 1f) {
            AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 
                    (alpha < 1f) ? alpha : dAlpha);
            g.setComposite(ac);
        }

        // Shifts left for centering and up by the scroll offset, both converted from bitmap pixels
        // to screen pixels.
        g.translate(x - xOffset * zoom, y - textScrollPos * zoom);
        g.scale(zoom, zoom);
        g.drawImage(biText, 0, 0, null);

        g.dispose();

        return (int) Math.round(biText.getWidth() * zoom);
    }
    
    /**
     * Returns every scroll timer to "not set" and the position to the start.
     */
    private void resetScroll() {
        textScrollPos = 0;
        lastScrollTime = 0;
        lastBeginTime = 0;
        lastEndTime = 0;    
    }
    
    /**
     * One-line alignment is applied when drawing, so only a multi-line bitmap has to be rebuilt.
     */
    public void setAlignment(int alignment) {
        // Multi-line text is aligned line by line in its bitmap, so it is drawn again.
        if (textType == MULTILINE_TEXT && this.alignment != alignment) {
            needToRecreateBuffer = true;
        }
        this.alignment = alignment;
    }
    
}
