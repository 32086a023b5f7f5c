package player;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.VolatileImage;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.imageio.ImageIO;

import lanbeto.ChannelInfo;
import lanbeto.LanbeTo;

import player.osdlib.OSDImage;
import player.osdlib.OSDText;
import player.osdlib.OSDTimeline;

import xmltv.EPGChannelInfo;
import xmltv.EPGProgramme;

/**
 * Info bar with logo, channel name, status, media information, etc.
 */
public class OSDInfoBar {
	// Scrolling parameters for current EPG programme title in milliseconds 
	private int  EPG_NOW_MAX_LEFT_TIME	 =	4000;
	private int  EPG_NOW_MAX_RIGHT_TIME	 =	3000;
	
	// Scrolling parameters for next programme title in milliseconds 
	private int  EPG_NEXT_MAX_LEFT_TIME	 =	4000;
	private int  EPG_NEXT_MAX_RIGHT_TIME =	3000;
	
	// Scrolling parameters for file name in milliseconds 
	private int  FILENAME_MAX_LEFT_TIME	 =	4000;
	private int  FILENAME_MAX_RIGHT_TIME =	3000;
	
	private String playingStr = null;
	private String pausedStr  = null;
	private String stoppedStr = null;
	private String nextStr    = null;
	
	// Left top position of the info bar
	private double INFO_BAR_LEFT_POS = 0;
	private double INFO_BAR_TOP_POS  = .75;
	// Size of the info bar
	public static final double INFO_BAR_HEIGHT = .25;
	private double INFO_BAR_WIDTH  = 1.0;
	// Background color of the info bar 
	private Color  INFO_BAR_BG_COLOR = new Color(0x20, 0x20, 0x20, 0xa0);
	
	// Logo position and size
	private double LOGO_LEFT_POS = .05;
	private double LOGO_TOP_POS  = .775;
	private double LOGO_SIZE = .2;
	
	// Channel name position, size and color
	private double CHANNEL_X_OFFSET    = .07;
	private double CHANNEL_Y_OFFSET    = .79;
	private double CHANNEL_HEIGHT = .04;
	/**
	 * The right border depends on GUI_SCALE_MODE: (55 - mode / 2) / 100. For example, a mode of 10
	 * gives .50.
	 */
	private double CHANNEL_RIGHT_BORDER = (55 - OSDScreen.GUI_SCALE_MODE / 2d) / 100;
	private Color  CHANNEL_COLOR  = new Color(0x00,0xd2, 0xe6);
	
	// Status position and size
	private double STATUS_LEFT_POS = .9;
	private double STATUS_TOP_POS  = .79;
	private double STATUS_HEIGHT = .04;
	private double STATUS_WIDTH  = .05;
	
	// EPG now position, size and color
	private double EPG_NOW_X_OFFSET     = .07;
	private double EPG_NOW_Y_OFFSET     = .83;
	private double EPG_NOW_HEIGHT = .055;
	private double EPG_NOW_RIGHT_BORDER = .95;
	private Color  EPG_NOW_COLOR  = Color.white;
	
	// Position of the timeline with current programme start and stop times
	private double TIMELINE_X_OFFSET     = .07;
	private double TIMELINE_Y_OFFSET     = .885;
	private double TIMELINE_HEIGHT = .040;
	private double TIMELINE_RIGHT_BORDER = .95;
	
	// Position, size and color of the next word
	private double EPG_NEXT_WORD_X_OFFSET = .07;
	private double EPG_NEXT_WORD_Y_OFFSET = .925;
	private double EPG_NEXT_WORD_HEIGHT  = .040;
	private double EPG_NEXT_WORD_WIDTH   = .100;
	private Color EPG_NEXT_WORD_COLOR    = new Color(0x00,0xd2, 0xe6);
	
	// Position, size and color of the next programme title
	private double EPG_NEXT_Y_OFFSET = .925;
	private double EPG_NEXT_HEIGHT  = .040;
	private double EPG_NEXT_RIGHT_STRUT = .05;
	private Color  EPG_NEXT_COLOR	= new Color(0xbe,0xbe, 0xbe);
	
	// Position, size and color of the date
	private double NOW_DATE_Y_OFFSET = .925;
	private double NOW_DATE_HEIGHT = .040;
	private double NOW_DATE_WIDTH = .100;
	private Color  NOW_DATE_COLOR  = new Color(0x00,0xd2, 0xe6);
	
	// Media definition icons
	private double ICONS_TOP_POS = .925;
	private double ICONS_HEIGHT = .040;
	private double ICONS_WIDTH  = .080;
	private double ICON_TO_NOW_DATE_GAP = .015; // Gap between icons and current date text
	
	// File name position, size and color
	private double FILENAME_X_OFFSET     = .07;
	private double FILENAME_Y_OFFSET     = .83;
	private double FILENAME_HEIGHT = .055;
	private double FILENAME_RIGHT_BORDER = .95;
	private Color  FILENAME_COLOR	= Color.white;
	
	// Logo and media information icons
	private BufferedImage biLogo       = null;
	private BufferedImage bi1080p      = null;
	private BufferedImage bi720p	   = null;
	private BufferedImage biSD		   = null;
	private BufferedImage biAudioTracks = null;
	private BufferedImage biSubtitles  = null;
	
	// EPG data
	private EPGChannelInfo		    epgChannelInfo = null;	
	private ArrayList<EPGChannelInfo>alShowEPG     = null;
	
	// Current channel name
	private String 	 channelName     = null;
	private String   prevChannelName = null;
	private int  	 tvgShift		 = 0;
	
	private int 	 hideTimeout = -1; // Timeout in milliseconds after which the window should be hidden
	private long     lastSetTimeout = 0; // Last time in millisecond the hide timeout was set  
	private long	 lastSetShowWhenHidden = 0; // The time the info bar started appearing
	
	// Title of the previously shown current programme
	private String   prevEPGProgrammeTitle = null;
	
	// On-screen component
	private OSDText osdChannel = null;
	private OSDStatus osdStatus = null;
	private OSDImage osdDefinitionIcon = null;
	private OSDImage osdAudioTracksIcon = null;
	private OSDImage osdSubtitlesIcon = null;
	private OSDText osdFilename = null;
	private OSDText osdEPGNowText = null;
	private OSDText osdEPGNextText = null;
	private OSDTimeline osdTimeline = null;
	private OSDText osdNowDate = null;
	private OSDText osdEPGNextWord = null;
	private OSDLogo osdLogo = null;
	
	private String prevFilename = null; // Previous file name
	
	/**
	 * This is valid only during drawInfoBar. The draw helpers read it instead of taking it as a
	 * parameter.
	 */
	private VolatileImage viScreen = null;
	private Graphics2D g = null;
	private Rectangle2D.Double rect2d = new Rectangle2D.Double();
	private String filename = null; // Selected file name
	private SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm:ss");
	private int nowDateWidth = 0;
	private int definitionIconWidth = 0;
	private int audioTracksIconWidth = 0;
	private int subtitlesIconWidth = 0;
	
	// Currently shown programme start and stop times in milliseconds
	private long epgNowStartProgramme = 0;
	private long epgNowStopProgramme  = 0;
	private String epgStartText = null;
	private String epgStopText = null;
	
	private OSDScreen osdScreen = null;
	
	private int status = 0;
	
	// Flag that we need to make a screenshot of playing video to show it in 
	// info bar instead of the logo image of this channel 
	private boolean tryToGetThumbnail = false;
	
	private float alpha = 1;
	
	// The period to show and hide the info bar
	private static final int APPEARING_TIMEOUT = 250;
	
	/**
	 * Class constructor
	 * Read media definition info
	 */
	public OSDInfoBar(OSDScreen osdScreen) {
		this.osdScreen = osdScreen;
		
		// Load different media definition icons
		try {
			bi1080p = ImageIO.read(getClass().getResource("/images/infobar/1080p.png"));
		    bi720p = ImageIO.read(getClass().getResource("/images/infobar/720p.png"));
		    biSD = ImageIO.read(getClass().getResource("/images/infobar/SD.png"));
		    biAudioTracks = ImageIO.read(getClass().getResource("/images/infobar/audioTracks.png"));
		    biSubtitles = ImageIO.read(getClass().getResource("/images/infobar/subtitles.png"));
	    } catch (IOException e) {
	    	System.err.println("Can't load media definition images");
	    }
		
		playingStr = LanbeTo.getMessage("osd.infoBar.playing");
		stoppedStr = LanbeTo.getMessage("osd.infoBar.stopped");
		pausedStr =  LanbeTo.getMessage("osd.infoBar.paused");
		nextStr =    LanbeTo.getMessage("osd.infoBar.next");
	}
	
	/**
	 * Draw the info bar
	 * @param viScreen on-screen image to draw the information on
	 */
	public void drawInfoBar(VolatileImage viScreen) {
		if (!isNeedToShow())
			return;
		
		this.viScreen = viScreen;
		
		// Get on-screen graphics object
		g = viScreen.createGraphics();
		// Set rendering hints
		if (OSDScreen.renderPriorityQuality) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);				
		} else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
			g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_SPEED);				
		}
		
		computeAndSetAlpha();
		
		// Fill info bar background
		g.setColor(INFO_BAR_BG_COLOR);
		rect2d.setRect(viScreen.getWidth() * INFO_BAR_LEFT_POS,
					   viScreen.getHeight() * INFO_BAR_TOP_POS,
					   viScreen.getWidth() * INFO_BAR_WIDTH,
					   viScreen.getHeight() * INFO_BAR_HEIGHT);
		g.fill(rect2d);
		
		// Draw date and time
		drawNowDate();
		
		// Draw media definition icons
		drawDefinitionIcon();
		drawAudioTracksIcon();
		drawSubtitlesIcon();
		
		// Draw logo image
		drawLogo();
		
		// Draw channel name
		drawChannel();
		
		// Draw status
		drawStatus();
		
		// Draw EPG info
		drawEPG();
		
		// LOGO_SIZE is a fraction of the screen height, so it is turned into a fraction of the
		// width. On 1920x1080 this gives .07 + .2 * 1080 / 1920 = .1825.
		double tlLeftPos = TIMELINE_X_OFFSET + 
						   LOGO_SIZE * viScreen.getHeight() / viScreen.getWidth();
		drawTimeline(viScreen, 
				tlLeftPos,
				TIMELINE_Y_OFFSET, 
				TIMELINE_RIGHT_BORDER - tlLeftPos,
				TIMELINE_HEIGHT,
				false,
				alpha);
		
		// Draw file name
		drawFilename();
		
		// Graphics object is not needed longer
		g.dispose();
	}
	
	/**
	 * Compute and set alpha value for different drawn components depending 
	 * on timeout of the info bar
	 */
	private void computeAndSetAlpha() {
		alpha = 1;
		long now = Calendar.getInstance().getTimeInMillis();
		if (lastSetShowWhenHidden != 0) {
			// Fade-in runs from 0 to 1 over APPEARING_TIMEOUT ms after the bar was shown from the
			// hidden state. For example, 125 ms in gives alpha 0.5.
			alpha = (float)(now - lastSetShowWhenHidden) / APPEARING_TIMEOUT;
			if (alpha < 0)
				alpha = 0;
			else
			if (alpha > 1)
				alpha = 1;
		} else
			alpha = 1;
		
		// Fade-out starts only after the fade-in has finished. A hideTimeout of 0 means the bar
		// never hides, so it never fades.
		if (alpha == 1 &&
			hideTimeout > 0 &&
			lastSetTimeout != 0 && 
		    now - lastSetTimeout > hideTimeout - APPEARING_TIMEOUT) {						
			// Fade-out over the last APPEARING_TIMEOUT ms before the hide time. For example, with
			// hideTimeout 4000 and 3875 ms elapsed, alpha = -(3875 - 4000) / 250 = 0.5; it reaches
			// 0 exactly at the hide time.
			alpha = - (float)(now - lastSetTimeout - hideTimeout) /
					  APPEARING_TIMEOUT;
			if (alpha < 0)
				alpha = 0;
			else
			if (alpha > 1)
				alpha = 1;
		}
		
		// The composite is set only when alpha is below 1. The Graphics object is created fresh
		// for every frame, so opaque frames need no reset.
		if (alpha < 1) {
			AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha);                
			g.setComposite(ac);												
		}		
	}
	
	/**
	 * Draw logo
	 */
	private void drawLogo() {
		if (osdLogo == null) {
			osdLogo = new OSDLogo(LOGO_LEFT_POS, LOGO_TOP_POS, LOGO_SIZE, LOGO_SIZE);
		}
		
		// If we need to make a screenshot of playing video to show it as logo
		// We do this not at the beginning of playing but after time passed
		if (tryToGetThumbnail && 
				filename != null &&
			    osdScreen.graph != null && 
			    osdScreen.graph.getTime() > 3000) {
			int logoSize = osdLogo.getScreenSize(1200)[0]; 			
		
			BufferedImage biThumbnail;
			try {
				BufferedImage biFrame = osdScreen.graph.getImage(); 
				int width = biFrame.getWidth();
				int height = biFrame.getHeight();
				biThumbnail = new BufferedImage(logoSize, logoSize, BufferedImage.TYPE_INT_ARGB);
				Graphics2D gTmp = biThumbnail.createGraphics();
				gTmp.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
				
				// The frame is fitted into a square while keeping its aspect ratio, centred on the
				// shorter axis. For example, with logoSize 200 and a 1920x1080 frame, it is drawn
				// at y = 200 * 840 / 1920 / 2 = 43 with height 112.
				if (width > height)
					gTmp.drawImage(biFrame, 
							0, logoSize * (width - height) / width / 2, 
							logoSize, logoSize * height / width, 
							null);
				else
					gTmp.drawImage(biFrame, 
							logoSize * (height - width) / height / 2, 0, 
							logoSize * width / height, logoSize, 
							null);					
				gTmp.dispose();
							
				biLogo = biThumbnail;
			} catch (Exception e) {}
			
			// The attempt is never repeated, even if it failed. On failure the previous logo stays
			// in use.
			tryToGetThumbnail = false;			
		}
		
		osdLogo.setLogo(biLogo);
		osdLogo.setAlpha(alpha);
		osdLogo.drawLogo(viScreen);
	}
	
	/**
	 * Draw file name 
	 */
	private void drawFilename() {
		if (filename == null)
			return;
		
		// The text is rebuilt only for a new file name, which keeps its scroll position between
		// frames.
		if (osdFilename == null || 
		    prevFilename == null ||
		    !prevFilename.equals(filename)) {
			osdFilename = new OSDText(filename, FILENAME_COLOR);
			osdFilename.setScrollable(true, FILENAME_MAX_LEFT_TIME, FILENAME_MAX_RIGHT_TIME);
			prevFilename = filename;
		}
		
		int logoSize = 0;
		if (osdLogo != null)
			logoSize = osdLogo.getScreenSize(viScreen)[0];
		osdFilename.setTextBounds(FILENAME_X_OFFSET, 
				FILENAME_Y_OFFSET, 
				FILENAME_RIGHT_BORDER - FILENAME_X_OFFSET,
				FILENAME_HEIGHT);
		osdFilename.setTextScreenGaps(logoSize, 0, -logoSize, 0);
		osdFilename.setAlpha(alpha);
		osdFilename.drawText(viScreen);
	}
	
	/**
	 * Find EPG Programme objects for current selected channel
	 * @return array of two EPGProgramme objects: current and next 
	 */
	private EPGProgramme[] findEPG() {
		// The times are reset first, so a channel with no current programme shows no stale start
		// or stop.
		epgNowStartProgramme = 0;
		epgNowStopProgramme  = 0;
		epgStartText = null;
		epgStopText  = null;
		// Null is returned only when the channel has no EPG. Otherwise both array slots may hold
		// null.
		if (epgChannelInfo == null)
			return null;
		EPGProgramme[] epgProgs = new EPGProgramme[2]; // Current and next programmes
		EPGProgramme epgProgramme = null; // Current programme
		EPGProgramme epgProgrammeNext = null; // Next programme
		GregorianCalendar gcNow = (GregorianCalendar)GregorianCalendar.getInstance();
		GregorianCalendar gcStart = null;
		GregorianCalendar gcStop = null;
		
		for (int i = 0; i < epgChannelInfo.alProgrammes.size(); i++) {
			// Entries lacking a title, start or stop are skipped both as the current and as the
			// next programme.
			if (epgChannelInfo.alProgrammes.get(i).title == null || 
					epgChannelInfo.alProgrammes.get(i).start == null ||
					epgChannelInfo.alProgrammes.get(i).stop == null)
					continue;
			// If we have current programme we get next one and quit
			if (epgProgramme != null) {
				epgProgrammeNext = epgChannelInfo.alProgrammes.get(i);
				break;				
			}
			
			// Check if this programme is currently playing 
			gcStart = (GregorianCalendar)GregorianCalendar.getInstance();
			gcStop = (GregorianCalendar)GregorianCalendar.getInstance();
			gcStart.setTime(epgChannelInfo.alProgrammes.get(i).start.getTime());
			gcStop.setTime(epgChannelInfo.alProgrammes.get(i).stop.getTime());
			// tvgShift is applied in whole hours to both ends of every programme.
			gcStart.add(GregorianCalendar.HOUR_OF_DAY, tvgShift);
			gcStop.add(GregorianCalendar.HOUR_OF_DAY, tvgShift);
			
			// The comparison is strict, so a programme is not current at its exact start or stop
			// instant.
			if (gcStart.before(gcNow) && gcStop.after(gcNow)) {
				epgProgramme = epgChannelInfo.alProgrammes.get(i);
				epgNowStartProgramme = gcStart.getTimeInMillis();
				epgNowStopProgramme  = gcStop.getTimeInMillis();
				epgStartText = gcStart == null ? "" : timeFormatter.format(gcStart.getTime());
				epgStopText  = gcStop == null  ? "" : timeFormatter.format(gcStop.getTime());
			}
		}
		
		epgProgs[0] = epgProgramme;
		epgProgs[1] = epgProgrammeNext;
		
		return epgProgs;
	}
	
	/**
	 * Draw EPG
	 */
	private void drawEPG() {
		if (filename != null)
			return;
		
		EPGProgramme[] epgProgs = findEPG();
		if (epgProgs == null)
			return;
		
		EPGProgramme epgProgramme = epgProgs[0]; // Current programme 
		EPGProgramme epgProgrammeNext = epgProgs[1]; // Next programme
				
		if (epgProgramme != null && epgProgramme.title != null) {
			
			// The texts are rebuilt only when the current title changes, so the scroll position
			// survives across frames. The next-programme text is refreshed only at that moment
			// too.
			if (osdEPGNowText == null || 
					!epgProgramme.title.equals(prevEPGProgrammeTitle)) {
				prevEPGProgrammeTitle = epgProgramme.title;				
				osdEPGNowText = new OSDText(epgProgramme.title, EPG_NOW_COLOR);
				osdEPGNowText.setScrollable(true, EPG_NOW_MAX_LEFT_TIME, EPG_NOW_MAX_RIGHT_TIME);				
				osdEPGNextWord = new OSDText(nextStr + ": ", EPG_NEXT_WORD_COLOR);
				if (epgProgrammeNext != null) {
					osdEPGNextText = new OSDText(epgProgrammeNext.title, EPG_NEXT_COLOR);
					osdEPGNextText.setScrollable(true, EPG_NEXT_MAX_LEFT_TIME, EPG_NEXT_MAX_RIGHT_TIME);
				} else {
					osdEPGNextText = null;
				}
			}
			
			int logoSize = 0;
			if (osdLogo != null)
				logoSize = osdLogo.getScreenSize(viScreen)[0];
			
			osdEPGNowText.setTextBounds(EPG_NOW_X_OFFSET,
					                    EPG_NOW_Y_OFFSET,
					                    EPG_NOW_RIGHT_BORDER - EPG_NOW_X_OFFSET,
					                    EPG_NOW_HEIGHT);
			osdEPGNowText.setTextScreenGaps(logoSize, 0, -logoSize, 0);
			osdEPGNowText.setAlpha(alpha);
			osdEPGNowText.drawText(viScreen);
			
			osdEPGNextWord.setTextBounds(EPG_NEXT_WORD_X_OFFSET,
										 EPG_NEXT_WORD_Y_OFFSET,
										 EPG_NEXT_WORD_WIDTH,
										 EPG_NEXT_WORD_HEIGHT);
			osdEPGNextWord.setTextScreenGaps(logoSize, 0, 0, 0);
			osdEPGNextWord.setAlpha(alpha);
			int nextWordWidth = osdEPGNextWord.drawText(viScreen);
			
			if (osdEPGNextText != null) {
				osdEPGNextText.setTextBounds(EPG_NEXT_WORD_X_OFFSET,
						                     EPG_NEXT_Y_OFFSET,
						                     TIMELINE_RIGHT_BORDER - EPG_NEXT_RIGHT_STRUT - EPG_NEXT_WORD_X_OFFSET,
						                     EPG_NEXT_HEIGHT);
				// The left gap skips the logo and the "Next:" word. The right gap also reserves
				// room for the date and every icon drawn this frame.
				osdEPGNextText.setTextScreenGaps(logoSize + nextWordWidth, 
						0,
					-(nowDateWidth + logoSize + nextWordWidth + 
					  definitionIconWidth + audioTracksIconWidth + subtitlesIconWidth), 0);
				osdEPGNextText.setAlpha(alpha);
				osdEPGNextText.drawText(viScreen);			
			}
		} 
	}
	
	/**
	 * Draw current date
	 */
	private void drawNowDate() {
		GregorianCalendar gcNow = (GregorianCalendar) GregorianCalendar.getInstance();
		String nowDate = dateFormatter.format(gcNow.getTime());
		
		if (osdNowDate == null) {
			osdNowDate = new OSDText(nowDate, NOW_DATE_COLOR);
			osdNowDate.setAlignment(OSDText.RIGHT_ALIGNMENT);
			osdNowDate.setTextBounds(TIMELINE_RIGHT_BORDER - NOW_DATE_WIDTH, 
					                 NOW_DATE_Y_OFFSET, 
					                 NOW_DATE_WIDTH,
					                 NOW_DATE_HEIGHT);
		}
		osdNowDate.setText(nowDate, NOW_DATE_COLOR);
		
		osdNowDate.setAlpha(alpha);
		nowDateWidth = osdNowDate.drawText(viScreen);
	}
	
	/**
	 * Draw name of the selected channel
	 */
	private void drawChannel() {
		if (channelName == null)
			return;
		
		// In file mode the channel line shows the localized play state instead of a channel name.
		if (filename != null) {
			if (!osdScreen.isPlaying()) {
				if (!stoppedStr.equals(channelName))
					channelName = stoppedStr;					
			} else {
				if (osdScreen.isPaused()) {
					if (!pausedStr.equals(channelName))
						channelName = pausedStr;
				} else
					if (!playingStr.equals(channelName))
						channelName = playingStr;
			}
		}
		
		// A new OSDText is made only when the shown name changes.
		if (!channelName.equals(prevChannelName)) {
			prevChannelName = channelName; 
			osdChannel = new OSDText(channelName, CHANNEL_COLOR, true);
		}
		
		int logoSize = 0;
		if (osdLogo != null)
			logoSize = osdLogo.getScreenSize(viScreen)[0];
		osdChannel.setTextBounds(CHANNEL_X_OFFSET, 
				                 CHANNEL_Y_OFFSET,
				                 CHANNEL_RIGHT_BORDER - CHANNEL_X_OFFSET,
				                 CHANNEL_HEIGHT);
		osdChannel.setTextScreenGaps(logoSize, 0, -logoSize, 0);
		osdChannel.setAlpha(alpha);
		osdChannel.drawText(viScreen);
	}
	
	/**
	 * Draw streaming status
	 */
	private void drawStatus() {
		if (osdStatus == null) {
			osdStatus = new OSDStatus(
				STATUS_LEFT_POS, STATUS_TOP_POS, STATUS_WIDTH, STATUS_HEIGHT);
			// The status is passed only when the component is created. Later changes arrive
			// through setStreamStatus.
			osdStatus.setStatus(status, hideTimeout);
		}
		osdStatus.setAlpha(alpha);
		osdStatus.drawStatus(viScreen);
	}
	
	/**
	 * Draw HD or LD definition icon
	 */
	private void drawDefinitionIcon() {
		definitionIconWidth = 0;
		
		int mediaHeight = 0;
		if (osdScreen.graph != null)
			mediaHeight = (int)osdScreen.graph.getMediaDimension().getHeight();
		
		// With no media height, no icon is drawn and its width stays 0, so the later icons move
		// right into its place.
		if (mediaHeight == 0)
			return;
		if (osdDefinitionIcon == null) {
			osdDefinitionIcon = new OSDImage(TIMELINE_RIGHT_BORDER - ICONS_WIDTH,
					ICONS_TOP_POS, ICONS_WIDTH, ICONS_HEIGHT, true);				
			osdDefinitionIcon.setWidthRelativeToHeight(false);
			osdDefinitionIcon.setHorizontalAlignment(OSDImage.HORIZONTAL_RIGHT_ALIGNMENT);
		}
		
		// Media heights of 900 and above get the 1080p icon, and 650 to 899 get 720p. For example,
		// 1080 shows 1080p, 720 shows 720p and 576 shows SD.
		if (mediaHeight >= 900)
			osdDefinitionIcon.setImage(bi1080p);
		else if (mediaHeight >= 650)
			osdDefinitionIcon.setImage(bi720p);
		else
			osdDefinitionIcon.setImage(biSD);	
		
		osdDefinitionIcon.setAlpha(alpha);
		osdDefinitionIcon.computeScreenBounds(viScreen);
		
		int[] scrBounds = osdDefinitionIcon.getImageScreenBounds();
		// The icon is moved left past the date plus a gap of 1.5% of the screen height, which is
		// 16 px at a height of 1080.
		scrBounds[0] -= 
				Math.round(nowDateWidth + viScreen.getHeight() * ICON_TO_NOW_DATE_GAP);
		definitionIconWidth = scrBounds[2];
		osdDefinitionIcon.drawImage(viScreen, null, scrBounds);
	}
	
	/**
	 * Draw audio tracks icon if any
	 */
	private void drawAudioTracksIcon() {	
		audioTracksIconWidth = 0;
		
		if (!osdScreen.hasAudioTracks)
			return;
		
		if (osdAudioTracksIcon == null) {
			osdAudioTracksIcon = new OSDImage(TIMELINE_RIGHT_BORDER - ICONS_WIDTH,
					ICONS_TOP_POS, ICONS_WIDTH, ICONS_HEIGHT, true);
			
			osdAudioTracksIcon.setWidthRelativeToHeight(false);
			osdAudioTracksIcon.setHorizontalAlignment(OSDImage.HORIZONTAL_RIGHT_ALIGNMENT);
			osdAudioTracksIcon.setImage(biAudioTracks);
		}
		
		osdAudioTracksIcon.setAlpha(alpha);
		osdAudioTracksIcon.computeScreenBounds(viScreen);
		
		int[] scrBounds = osdAudioTracksIcon.getImageScreenBounds();
		// The icon is shifted past the date, the gap and the definition icon. Each of these is 0
		// when it is not drawn.
		scrBounds[0] -= 
				Math.round(nowDateWidth + 
						viScreen.getHeight() * ICON_TO_NOW_DATE_GAP +
						definitionIconWidth);
		
		audioTracksIconWidth = scrBounds[2];
		osdAudioTracksIcon.drawImage(viScreen, null, scrBounds);
	}
	
	/**
	 * Draw subtitles icon if any
	 */
	private void drawSubtitlesIcon() {
		subtitlesIconWidth = 0;
		
		if (!osdScreen.hasSubtitles)
			return;
		
		if (osdSubtitlesIcon == null) {
			osdSubtitlesIcon = new OSDImage(TIMELINE_RIGHT_BORDER - ICONS_WIDTH,
					ICONS_TOP_POS, ICONS_WIDTH, ICONS_HEIGHT, true);			
			osdSubtitlesIcon.setWidthRelativeToHeight(false);
			osdSubtitlesIcon.setHorizontalAlignment(OSDImage.HORIZONTAL_RIGHT_ALIGNMENT);
			osdSubtitlesIcon.setImage(biSubtitles);
		}
		
		osdSubtitlesIcon.setAlpha(alpha);
		osdSubtitlesIcon.computeScreenBounds(viScreen);
		
		int[] scrBounds = osdSubtitlesIcon.getImageScreenBounds();
		// The icon is shifted past the date, the gap and both earlier icons.
		scrBounds[0] -= 
				Math.round(nowDateWidth + 
						viScreen.getHeight() * ICON_TO_NOW_DATE_GAP +
						definitionIconWidth + audioTracksIconWidth);
		
		subtitlesIconWidth = scrBounds[2];		
		osdSubtitlesIcon.drawImage(viScreen, null, scrBounds);
	}
	
	/**
	 * Draw timeline with current programme start and stop times 
	 * @param timelineLeftPos left position of the timeline
	 * @param timelineTopPos  top position of the timeline
	 * @param timelineWidth   width of the timeline
	 * @param timelineHeight  height of the timeline
	 * @param needToRefreshEPGTimes if need to re-read EPG times
	 * @param alpha			  alpha value to draw the timeline with (1 is opaque, 0 is fully transparent)
	 */
	public void drawTimeline(
			VolatileImage viScreen, 
			double timelineLeftPos,
			double timelineTopPos,
			double timelineWidth,
			double timelineHeight,
			boolean needToRefreshEPGTimes,
			float alpha) {
		
		// A file that is not playing gets no timeline
		if (filename != null && !osdScreen.isPlaying())
			return;
		if (osdTimeline == null)
			osdTimeline = new OSDTimeline();
		
		osdTimeline.setTimelineBounds(timelineLeftPos, timelineTopPos, 
				timelineWidth, timelineHeight);
		if (filename == null) {
			// If we plays TV channel
			if (needToRefreshEPGTimes)
				findEPG();
			osdTimeline.setLeftText(epgStartText);
			osdTimeline.setRightText(epgStopText);
			// For TV there is no playback position, so -1 is passed and the programme's wall-clock
			// times are shown.
			osdTimeline.setTimes(
					epgNowStartProgramme, epgNowStopProgramme, -1);
		} else if (osdScreen.graph != null) {
			// If we plays file or stream
			setFileTimes();
			osdTimeline.setTimes(0, osdScreen.graph.getDuration(), osdScreen.graph.getTime());
		} else {
			osdTimeline.setLeftText(null);
			osdTimeline.setRightText(null);
			osdTimeline.setTimes(0, 0, 0);
		}
		
		osdTimeline.setAlpha(alpha);
		float res = osdTimeline.drawTimeline(viScreen);
		// A click on the timeline seeks the playing file to the returned fraction. The click is
		// then cleared so it is not handled again.
		if (res > 0 && filename != null && osdScreen.isPlaying()) {
			osdScreen.seekFile(res, true);
			MouseState.leftClicked = 0;
		}
	}
	
	public float getAlpha() { return alpha; }
	
	/**
	 *  Set texts of file times according with its position and duration
	 */
	private void setFileTimes() {		
		// Format and set file duration
		int dur = osdScreen.graph.getDuration() / 1000;
		int hours = dur / 3600; dur -= hours * 3600;
		int minutes = dur / 60;
		int seconds = dur % 60;
		String fileDuration = 
				String.format("%02d:%02d:%02d", hours, minutes, seconds);
		if (osdTimeline != null)
			osdTimeline.setRightText(fileDuration);
		
		// Format and set current position in the file
		int pos = osdScreen.graph.getTime() / 1000;
		hours = pos / 3600; pos -= hours * 3600;
		minutes = pos / 60;
		seconds = pos % 60;
		String filePos = 
			String.format("%02d:%02d:%02d", hours, minutes, seconds);
		if (osdTimeline != null)
			osdTimeline.setLeftText(filePos);
	}
	
	/**
	 * Determines if the info bar now shown on screen and should be drawn
	 * @return if information bar should be on screen
	 */
	public boolean isNeedToShow() {
		long now = Calendar.getInstance().getTimeInMillis();
		// A hideTimeout of -1 means hidden and 0 means shown until changed. A positive value keeps
		// the bar shown until that many ms after lastSetTimeout.
		if (hideTimeout == -1)
			return false;
		else
		if (hideTimeout == 0 ||  
				now - lastSetTimeout < hideTimeout)
			return true;
		else
			return false;		
	}
	
	/**
	 * Force display the info bar till some time
	 * @param hideTimeout time in milliseconds after current on which the screen should be hidden
	 */
	public void showInfoBar(int hideTimeout) {		
		long now = Calendar.getInstance().getTimeInMillis();
		
		// The fade-in start is recorded only when the bar goes from hidden to shown. Re-showing an
		// already visible bar must not restart the fade-in.
		if (!isNeedToShow()) {
			// If bar appearing timeout has just started, save current time		
			lastSetShowWhenHidden = now;
		} else {
			// Hiding a visible bar clears the fade-in start, so it does not affect the alpha on a
			// later show.
			if (hideTimeout == -1)
				lastSetShowWhenHidden = 0;
		}
		
		this.lastSetTimeout = now;
		this.hideTimeout	= hideTimeout;		
	}
	
	/**
	 * Change show to hide current state of info bar
	 */
	public void cycleShowHideInfo() {
		// A visible bar gets a hide timeout equal to the fade time, so it fades out over 250 ms
		// instead of vanishing. A hidden bar is shown with no timeout.
		if (isNeedToShow())
			showInfoBar(APPEARING_TIMEOUT);
		else
			showInfoBar(0);
	}
	
	/**
	 * Save current EPG as ArrayList of EPGChannelInfo objects  
	 * @param alShowEPG current EPG
	 */
	public void setShowEPG(ArrayList<EPGChannelInfo> alShowEPG) {
		this.alShowEPG = alShowEPG;
	}
	
	/**
	 * Show file with given full name path 
	 * @param filename
	 * @param biThumb 
	 */
	public void setSelectedFile(String filename, BufferedImage biThumb) {
		if (filename != null) {
			// A file and a channel are mutually exclusive. Each setter clears the other with a
			// null argument, and the null branches do not call back, so there is no recursion.
			setSelectedChannel(null);
			this.filename = filename;
			int pos1 = this.filename.lastIndexOf('/');
			int pos2 = this.filename.lastIndexOf('\\');
			pos1 = Math.max(pos1, pos2);
			// Only the part after the last '/' or '\' is kept. A name ending in a separator is
			// left whole.
			if (pos1 != -1 &&
					pos1 < this.filename.length() - 1)
				this.filename = this.filename.substring(pos1 + 1);
			channelName = playingStr;
			
			biLogo = biThumb;
			// A thumbnail is grabbed from the video only when the caller supplied none.
			tryToGetThumbnail = biLogo == null;			
		} else {
			this.filename = null;
		}		
	}
	
	/**
	 * Display parameters of the given channel
	 * @param channelInfo
	 */
	public void setSelectedChannel(ChannelInfo channelInfo) {
		epgChannelInfo = null;
		if (channelInfo != null) {
			setSelectedFile(null, null);
			if (channelInfo.tvgId != null && alShowEPG != null) {
				for (int i = 0; i < alShowEPG.size(); i++) {
					// The first EPG entry whose id equals the channel's tvgId is used.
					if (channelInfo.tvgId.equals(alShowEPG.get(i).id)) {
						epgChannelInfo = alShowEPG.get(i);
						break;
					}
				}
			}
			// xbmcName is preferred over the plain name when it is set.
			channelName = channelInfo.xbmcName != null ? channelInfo.xbmcName : channelInfo.name;
			tvgShift = channelInfo.tvgShift;
			biLogo = channelInfo.biLogo;
			tryToGetThumbnail = false;
		} else {
			tvgShift = 0;
		}		
	}
	
	/**
	 * Show message about stream status
	 * @param status 0 - stopped 1 - connecting 2 - error 3 - playing 4 - paused
	 * @param hideInfoBar if need to hide info bar after message vanishes
	 */
	public void setStreamStatus(int status, boolean hideInfoBar) {
		// Status values other than 0 to 4 leave the timeout at -1, which hides the bar.
		int timeout = -1;
		
		this.status = status;
		
		switch (status) {
		case 0:
			if (hideInfoBar)
				timeout = -1;
			else
				timeout = 4000;
			break;
		case 1:
			timeout = 0;
			break;
		case 2:
			timeout = 4000;
			break;
		case 3:
			timeout = 8000;
			break;
		case 4:
			timeout = 0;
			break;
		}
		showInfoBar(timeout);
		if (osdStatus != null)
			osdStatus.setStatus(status, timeout == -1 ? -1 : 0);
	}
}
