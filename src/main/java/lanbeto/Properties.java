/*
 * Holds the user's settings as public fields with defaults, and lets callers copy a settings
 * object and compare two of them field by field to detect changes. Several String fields hold one
 * of the display strings from the constant arrays. The helper methods turn those strings into
 * values: the allowed EPG download days, the render priority, a font size index and a Locale.
 */
package lanbeto;

import java.util.Calendar;
import java.util.Locale;
import java.util.StringTokenizer;

public class Properties {

	/**
	 * Parallel to GUI_LANGS by index; "Auto" pairs with the empty code and means the system
	 * default locale.
	 */
	public static final String[]	GUI_LANGUAGES			= {"Auto", "English", "Español", "Português", "Русский", "Українська", "Ελληνική"};
	private static final String[]	GUI_LANGS				= {"", "en", "es", "pt", "ru", "uk", "el"};
	public static final String[]	STARTUP_MODES			= {"Normal", "Fullscreen", "Tray"};
	public static final String[]	HW_ACCELERATION_MODES	= {"Enable", "Disable"};
	public static final String[]	RENDER_PRIORITIES		= {"Quality", "Speed"};
	public static final String[]	DEFAULT_DEINT_MODES		= {"Default", "On for IPTV", "On", "Smooth", "Off"};
	public static final String[]	FONT_SIZES				= {"Small", "Standard", "Large", "Extra large"};
	
	public String		guiLanguage						= GUI_LANGUAGES[0];
	public String		xbmcPlaylistFile				= null;
	public String		logosDir						= null;
	public String		epgFile							= null;
	public String		udpxyServer						= null;
	public boolean		startupDownloadPlaylists		= false;
	public boolean		startupDownloadEPG				= false;
	public boolean		startupCheckChannelsSignal		= false;
	public String		startupMode						= STARTUP_MODES[0];
	public String		newChannelsGroupName			= null;
	/**
	 * Periods start at -1 until set.
	 */
	public int			autoDownloadPlaylistsPeriod		= -1;
	public boolean		autoDownloadPlaylistsEnabled	= false;
	public int			autoDownloadEPGPeriod			= -1;
	public boolean		checkOnlyUDPChannels			= false;
	public boolean		autoCheckChannelsSignalEnabled	= false;
	public int			autoCheckChannelsSignalPeriod	= -1;
	public boolean		autoDownloadEPGEnabled			= false;
	public int			channelsWaitingTimeout			= 5;
	/**
	 * Comma-separated day names such as "Mon,Fri"; null allows every day.
	 */
	public String		downloadEPGOnlyOn				= null;
	public int			checkingSignalTriesQnt			= 1;
	public boolean		iptvDataServerEnabled			= false;
	public String		mediaFilesDirectory				= "";
	public String		hwAccelerationMode     			= HW_ACCELERATION_MODES[0];
	public String		renderPriority     				= RENDER_PRIORITIES[0];
	public int			fullscreenDisplay				= 0;
	public boolean		changeRefreshRate				= false;
	public float		zoomSDMedia						= 1.0F;	
	public boolean		fitWidth						= false;
	public String		defaultDeintMode				= DEFAULT_DEINT_MODES[0];
	public boolean		hideChannelsList				= false;
	/**
	 * "Standard" is index 1, the same as the fallback in getFontSizeNum.
	 */
	public String		fontSize						= FONT_SIZES[1];
	
	public Properties() {
	}

	/**
	 * Copies every field. The String references are shared, which is enough because String is
	 * immutable.
	 */
	public Properties(Properties props) {
		guiLanguage					= props.guiLanguage;
		xbmcPlaylistFile			= props.xbmcPlaylistFile;
		logosDir     				= props.logosDir;
		epgFile						= props.epgFile;
		udpxyServer					= props.udpxyServer;
		startupDownloadPlaylists	= props.startupDownloadPlaylists;
		startupDownloadEPG			= props.startupDownloadEPG;
		startupCheckChannelsSignal	= props.startupCheckChannelsSignal;
		startupMode					= props.startupMode;
		checkOnlyUDPChannels		= props.checkOnlyUDPChannels;
		newChannelsGroupName		= props.newChannelsGroupName;
		autoDownloadPlaylistsPeriod	= props.autoDownloadPlaylistsPeriod;
		autoDownloadPlaylistsEnabled= props.autoDownloadPlaylistsEnabled;
		autoDownloadEPGPeriod		= props.autoDownloadEPGPeriod;
		autoDownloadEPGEnabled		= props.autoDownloadEPGEnabled;
		autoCheckChannelsSignalPeriod		= props.autoCheckChannelsSignalPeriod;
		autoCheckChannelsSignalEnabled		= props.autoCheckChannelsSignalEnabled;
		channelsWaitingTimeout		= props.channelsWaitingTimeout;
		downloadEPGOnlyOn			= props.downloadEPGOnlyOn;
		checkingSignalTriesQnt		= props.checkingSignalTriesQnt;
		iptvDataServerEnabled		= props.iptvDataServerEnabled;
		fullscreenDisplay			= props.fullscreenDisplay;
		zoomSDMedia					= props.zoomSDMedia;
		fitWidth					= props.fitWidth;
		changeRefreshRate			= props.changeRefreshRate;
		mediaFilesDirectory			= props.mediaFilesDirectory;
		defaultDeintMode			= props.defaultDeintMode;
		renderPriority				= props.renderPriority;
		hwAccelerationMode			= props.hwAccelerationMode;
		hideChannelsList			= props.hideChannelsList;
		fontSize					= props.fontSize;
	}

	/**
	 * This overloads rather than overrides Object.equals, so collections and Object-typed calls
	 * still compare by identity. It compares every field, and a null argument throws
	 * NullPointerException. Strings are compared null-aware. zoomSDMedia uses float ==, so NaN
	 * never matches itself.
	 */
	public boolean equals(Properties props) {
		if ((guiLanguage == null && props.guiLanguage == null || guiLanguage != null && guiLanguage.equals(props.guiLanguage)) &&
			startupDownloadPlaylists	== props.startupDownloadPlaylists &&
			startupDownloadEPG			== props.startupDownloadEPG &&
			startupCheckChannelsSignal	== props.startupCheckChannelsSignal &&
			(startupMode == null ? props.startupMode == null : startupMode.equals(props.startupMode)) &&
			checkOnlyUDPChannels		== props.checkOnlyUDPChannels &&

			(xbmcPlaylistFile == null && props.xbmcPlaylistFile == null || xbmcPlaylistFile != null && xbmcPlaylistFile.equals(props.xbmcPlaylistFile)) && 
			(logosDir == null && props.logosDir == null || logosDir != null && logosDir.equals(props.logosDir)) &&
			(epgFile == null && props.epgFile == null || epgFile != null && epgFile.equals(props.epgFile)) &&
			(udpxyServer == null && props.udpxyServer == null || udpxyServer != null && udpxyServer.equals(props.udpxyServer)) &&
			(newChannelsGroupName == null && props.newChannelsGroupName == null || newChannelsGroupName != null && newChannelsGroupName.equals(props.newChannelsGroupName)) &&
			autoDownloadPlaylistsPeriod	== props.autoDownloadPlaylistsPeriod &&
			autoDownloadPlaylistsEnabled== props.autoDownloadPlaylistsEnabled &&
			autoDownloadEPGPeriod		== props.autoDownloadEPGPeriod &&
			autoDownloadEPGEnabled		== props.autoDownloadEPGEnabled &&
			autoCheckChannelsSignalPeriod	== props.autoCheckChannelsSignalPeriod &&
			autoCheckChannelsSignalEnabled	== props.autoCheckChannelsSignalEnabled &&
			channelsWaitingTimeout		== props.channelsWaitingTimeout &&
			(downloadEPGOnlyOn == null && props.downloadEPGOnlyOn == null || downloadEPGOnlyOn != null && downloadEPGOnlyOn.equals(props.downloadEPGOnlyOn)) &&
			checkingSignalTriesQnt		== props.checkingSignalTriesQnt &&
			iptvDataServerEnabled		== props.iptvDataServerEnabled &&
			fullscreenDisplay			== props.fullscreenDisplay &&
			zoomSDMedia					== props.zoomSDMedia &&
			fitWidth					== props.fitWidth &&
			changeRefreshRate			== props.changeRefreshRate &&
			(mediaFilesDirectory == null ? props.mediaFilesDirectory == null : mediaFilesDirectory.equals(props.mediaFilesDirectory)) &&
			(defaultDeintMode == null && props.defaultDeintMode == null || defaultDeintMode != null && defaultDeintMode.equals(props.defaultDeintMode)) &&
			(renderPriority == null && props.renderPriority == null || renderPriority != null && renderPriority.equals(props.renderPriority)) &&
			(hwAccelerationMode == null ? props.hwAccelerationMode == null : hwAccelerationMode.equals(props.hwAccelerationMode)) &&
			hideChannelsList			== props.hideChannelsList &&
			(fontSize == null ? props.fontSize == null : fontSize.equals(props.fontSize))			
			) {
			return true;
		}
		
		return false;
	}
	
	/**
	 * Example: "Mon,Wed" with Calendar.WEDNESDAY fails on "Mon", then matches "Wed" and returns
	 * true. Tokens are not trimmed, so "Mon, Wed" gives " Wed" and no match. An empty string has
	 * no tokens and returns false, as does any dayOfWeek outside MONDAY to SUNDAY.
	 */
	public boolean isDownloadEPGonAllowed(int dayOfWeek) {
		
		if (downloadEPGOnlyOn == null) return true;
		
		StringTokenizer stDaysOfWeek	= new StringTokenizer(downloadEPGOnlyOn, ",");
		String			day				= null;
		
		while(stDaysOfWeek.hasMoreTokens()) {
			day = stDaysOfWeek.nextToken();
			
			switch (dayOfWeek) {
				case Calendar.MONDAY:
					if (day.equalsIgnoreCase("Mon"))	return true;
					break;
				case Calendar.TUESDAY:
					if (day.equalsIgnoreCase("Tue"))	return true;
					break;
				case Calendar.WEDNESDAY:
					if (day.equalsIgnoreCase("Wed"))	return true;
					break;
				case Calendar.THURSDAY:
					if (day.equalsIgnoreCase("Thu"))	return true;
					break;
				case Calendar.FRIDAY:
					if (day.equalsIgnoreCase("Fri"))	return true;
					break;
				case Calendar.SATURDAY:
					if (day.equalsIgnoreCase("Sat"))	return true;
					break;
				case Calendar.SUNDAY:
					if (day.equalsIgnoreCase("Sun"))	return true;
					break;
			}
		}
		
		return false;
	}
	
	/**
	 * Null counts as quality; any value other than "Quality" returns false.
	 */
	public boolean isQualityRenderPriority() {
		
		if (renderPriority != null && !renderPriority.equals(RENDER_PRIORITIES[0])) return false;
		
		return true;
	}
	
	/**
	 * Returns the index into FONT_SIZES; a null or unknown value gives 1, the Standard size.
	 */
	public int getFontSizeNum() {
		
		for(int i = 0; i < FONT_SIZES.length; i++) {
			if (FONT_SIZES[i].equals(fontSize)) {
				return i;
			}
		}
		
		return 1;
	}
	
	/**
	 * Example: "Español" is index 2, which gives new Locale("es"). "Auto", null or an unknown name
	 * all give the default locale.
	 */
	public Locale getLocale() {
		
		if (guiLanguage != null)
			for(int i = 0; i < GUI_LANGUAGES.length; i++) {
				if (GUI_LANGUAGES[i].equals(guiLanguage)) {
					if (i == 0) return Locale.getDefault();
					else return new Locale(GUI_LANGS[i]);
				}
			}
		
		return Locale.getDefault();
	}
	
}
