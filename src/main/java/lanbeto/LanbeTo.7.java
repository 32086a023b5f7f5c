package lanbeto;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.ResourceBundle;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import player.Display;

import utils.FilesDownloader;

import xmltv.EPGChannelInfo;
import xmltv.EPGTimeline;

public class LanbeTo {
	public static String       		defaultLogosDir = null;					//default location of logos
	public JFrame								jfMainWin;      				//main window JFrame
	public JTable 							jtResultTable;				//table with the result playlist
	public ArrayList<ChannelInfo> alResultChannels = new ArrayList<>(); //channels of the result playlist
	ArrayList<ChannelInfo>				alShowChannels = new ArrayList<ChannelInfo>();
	ArrayList<EPGChannelInfo>			alShowEPG = new ArrayList<EPGChannelInfo>();
	ArrayList<EPGChannelInfo>			alEPGChannelInfo = null; 	// ArrayList of parsed EPG XMLTV file into EPGChannelInfo
	public Properties								props = new Properties();
	private GregorianCalendar	gcLastEPGTimelineRepainted = (GregorianCalendar) GregorianCalendar.getInstance();
	GregorianCalendar					gcLastPlaylistsDownolad = (GregorianCalendar) GregorianCalendar.getInstance();
	GregorianCalendar					gcLastEPGDownolad = (GregorianCalendar) GregorianCalendar.getInstance();
	public GregorianCalendar	gcLastCheckChannelsSignal = (GregorianCalendar) GregorianCalendar.getInstance();
	private Thread 						playlistsDownloader = null;
	private Thread 						epgDownloader = null;
	private Thread 						epgReloader = null;
	private Thread 						epgSaver = null;
	Display										display;
	public boolean						modalDialogShowing = false;
	EPGTimeline								epgTimeline;				//EPG timeline
	private boolean						startupDownloadPlaylists = true;
	private boolean						startupDownloadEPG = true;
	private boolean						startupReload = true;
	private boolean						needShowSplash = true;
	private boolean						needHideSplash = true;
	private boolean						startupChannelsSignalCheck = true;
	private int 							reloadAllDataStage = 0;
	DownloadStatusWindow 			downloadStatusWindow = null;
	private JPanel 						jpSettingsMode;
	private int 							guiMode = 1;
	private JScrollPane 			jspResultTable;
	private JPanel 						jpDisplayMode = null;
	private JPanel 						jpDisplayAndLogo;
	private Settings 					settings = null;
	public	FilesDownloader 	filesDownloader = null;//to make download playlists or epg in other thread
	private int[] 						reloadSelRows = null;
	private int 							reloadVertScrollBarValue = -1;
	private static ResourceBundle messages = null;
	private static String 		startupVideoFilename = null;
	
	//IPTVDataServer vars
	public static IPTVDataServer iptvDataServer = null;
	public static boolean isIPTVDataServerRequest = false;					// IPTVData server can set this for one time request to update playlist.
	//IPTVDataServer vars END
	
	private void timerAction() {
		if (needShowSplash) {//TODO: Find better place or better to start execution ???
			display.setSplashStart(true);
			needShowSplash = false;
		}
		//if need abort and wait process then return
		if (reloadAllDataStage == -1) { return; } //wait until reload all data finish it's work
		if (playlistsDownloader != null && playlistsDownloader.isAlive()) { return; }	//wait until playlistsDownloader finish it's work
		if (epgDownloader != null && epgDownloader.isAlive()) { return; }							//wait until EPG thread finish it's work
		if (epgReloader != null && epgReloader.isAlive()) { return; }									//wait until EPG Reloader finish it's work
		if (epgSaver != null && epgSaver.isAlive()) { return; }												//wait until EPG will save

		//make reload all data
		if (startupDownloadPlaylists && props.startupDownloadPlaylists) {
			// Mark the stage busy before the download starts, so the next tick stops at the stage
			// check instead of starting a second step.
			reloadAllDataStage = -1;
			startupDownloadPlaylists = false;
			downloadPlaylists(false, false);
			return;
		} else if (startupDownloadEPG && props.startupDownloadEPG) {
			reloadAllDataStage = -1;
			startupDownloadEPG = false;
			downloadEPG(false, false);
			return;
		} else if (startupReload) {
			startupReload = false;
			startupDownloadPlaylists = false;
			startupDownloadEPG = false;
			reloadAllData();
			return;
		} else if (reloadAllDataStage == 1) {
			reloadAllDataStage = -1;
			settings.loadSettings(true, "before reload all data");
			reloadProvPlaylists();
			createResultAndLostPlaylist(false);
			reloadEPGFile();
			return;
		} else if (reloadAllDataStage == 2) {
			reloadAllDataStage = -1;
			checkEPGCorrespondance();
			saveResultPlaylist(true);
			updateResultTable();
			reloadLogosDir(); //after updateResultTable()
			settings.saveSettings("all data reloaded");
			saveResultEPG();
			return;
		} else if (reloadAllDataStage == 3) {
			reloadAllDataStage = 0;
			// The startup flag is cleared on both paths, so the startup signal check can happen at
			// most once even if it is enabled later.
			if (startupChannelsSignalCheck && props.startupCheckChannelsSignal) {
				checkChannelsSignal(false);
				startupChannelsSignalCheck = false;
			} else {
				startupChannelsSignalCheck = false;
			}
			// Selection and scroll position saved before the reload are restored only here, after
			// the table has been rebuilt.
			if (reloadSelRows != null) {
				for (int i = 0; i < reloadSelRows.length; i++) {
					jtResultTable.getSelectionModel().addSelectionInterval(reloadSelRows[i], reloadSelRows[i]);
				}
			}
			if (reloadVertScrollBarValue >= 0) {
				jspResultTable.getVerticalScrollBar().setValue(reloadVertScrollBarValue);
			}
			if (iptvDataServer != null) { iptvDataServer.setDownloadPlaylistsStatus(2, false); }
			return;
		}
		// Reached only when no reload stage or startup step is pending. The one-time IPTVData
		// request flag and the saved selection and scroll values are dropped here.
		isIPTVDataServerRequest = false;
		reloadSelRows = null;
		reloadVertScrollBarValue = -1;
		
		//close downloadStatusWindow if is visible
		if (downloadStatusWindow != null) {
			downloadStatusWindow.setVisible(false);
			downloadStatusWindow.dispose();
			downloadStatusWindow = null;
		}
		
		if (needHideSplash) {//TODO: Find better place or better to start execution ???
			display.setSplashFinishEnabled();
			needHideSplash = false;
			if (startupVideoFilename != null) {
				display.setSourceMode(2);
				display.playFile(startupVideoFilename, null, 0);
			}
		}
		
		GregorianCalendar gc = (GregorianCalendar) GregorianCalendar.getInstance(); //now
		//repaint timeline
		gc.add(GregorianCalendar.SECOND, -10);
		if (gcLastEPGTimelineRepainted == null || gc.after(gcLastEPGTimelineRepainted)) { 
			epgTimeline.repaint();
			gcLastEPGTimelineRepainted = (GregorianCalendar) GregorianCalendar.getInstance();
		}
		//download playlists
		if (props.autoDownloadPlaylistsEnabled) {
			gc = (GregorianCalendar) GregorianCalendar.getInstance(); //now
			// For example, with a period of 60, a last download at 10:00 and now 11:01, the
			// shifted time 10:01 is after 10:00, so a download starts.
			gc.add(GregorianCalendar.MINUTE, - props.autoDownloadPlaylistsPeriod);
			if (gcLastPlaylistsDownolad == null || gc.after(gcLastPlaylistsDownolad)) { 
				// The timestamp is refreshed here only when downloadPlaylists returns false. On
				// true it is left unchanged.
				if (!downloadPlaylists(false, true)) {
					gcLastPlaylistsDownolad = (GregorianCalendar) GregorianCalendar.getInstance();
				}
			}
		}
		//download EPG
		if (props.autoDownloadEPGEnabled) {
			gc = (GregorianCalendar) GregorianCalendar.getInstance(); //now
			// The weekday is read before the period is subtracted, so the allowed day is checked
			// against the current day.
			if (props.isDownloadEPGonAllowed(gc.get(GregorianCalendar.DAY_OF_WEEK))) {
				gc.add(GregorianCalendar.MINUTE, - props.autoDownloadEPGPeriod);
				if (gcLastEPGDownolad == null || gc.after(gcLastEPGDownolad)) {
					if (!downloadEPG(true, true)) {
						gcLastEPGDownolad = (GregorianCalendar) GregorianCalendar.getInstance();
					}
				}
			}
		}
		//check for signal
		if (props.autoCheckChannelsSignalEnabled) {
			gc = (GregorianCalendar) GregorianCalendar.getInstance(); //now
			gc.add(GregorianCalendar.MINUTE, - props.autoCheckChannelsSignalPeriod);
			if (gcLastCheckChannelsSignal == null || gc.after(gcLastCheckChannelsSignal)) { 
				checkChannelsSignal(false);//gcLastCheckChannelsSignal is not reset here
			}
		}
	}
	
	/**
	 * Make action if not busy now
	 */
	public void makeActionIfNotBusy(int cmd) {
		if (isBusy()) { 
			// An IPTVData server request that arrives while busy gets status 3 and is not retried
			// here.
			if(cmd == 200 && iptvDataServer != null) { iptvDataServer.setDownloadPlaylistsStatus(3, false); }
			return; 
		}
		switch (cmd) {
			case 100: //exit
				// Exit is ignored while a file download is still alive.
				if (filesDownloader != null && filesDownloader.isAlive()) { return; }
				// The graph and source are stopped before settings are saved and the JVM exits.
				display.stopGraphAndSource();
				settings.saveSettings("on exit");
				System.exit(0);
				break;
			case 200: //download playlists on IPTVDataServer request
				isIPTVDataServerRequest = true;
				downloadPlaylists(false, true);
				break;
			case 10004: //download playlists with notification
				downloadPlaylists(true, true);
				break;
			case 10005: //cycle fullscreen
				display.cycleFullscreen();
				break;
		}
	}
	
	public boolean isBusy() {
		if (reloadAllDataStage == -1) { return true; } //wait until reload all data finish it's work
		if (playlistsDownloader != null && playlistsDownloader.isAlive()) { return true; }	//wait until playlistsDownloader finish it's work
		if (epgDownloader != null && epgDownloader.isAlive()) { return true; }							//wait until EPG thread finish it's work
		if (epgReloader != null && epgReloader.isAlive()) { return true; }								//wait until EPG Reloader finish it's work
		if (epgSaver != null && epgSaver.isAlive()) { return true; }											//wait until EPG will save
		// Unlike the timer's checks, an open download status window or a modal dialog also counts
		// as busy.
		if (downloadStatusWindow != null) { return true; }																//wait until download status window is showed
		if (modalDialogShowing) { return true; }
		return false;
	}

	/** 
	 * find ChannelInfo which is same as CHannelInfo passed and update it.
	 * Also save settings.
	 * @param channelInfo channel info with the new aspect ratio, deinterlace mode, zoom and audio track
	 * @return True if ChannelInfo exists and settings are saved, otherwise false
	 */
	public boolean updateChannelInfoAndSaveSettings(ChannelInfo channelInfo) {
		if (isBusy() || channelInfo == null) { return false; }
		boolean found = false;
		for (int i = 0; i < alResultChannels.size(); i++) { //search for equal channels in ArrayList
			// Only the first equal channel is updated. Only aspect ratio, deinterlace mode, zoom
			// and audio track are copied from the argument.
			if (!channelInfo.equals(alResultChannels.get(i))) { continue; } //if not found continue searching
			found = true;
			alResultChannels.get(i).aspectRatio = channelInfo.aspectRatio;
			alResultChannels.get(i).deintMode = channelInfo.deintMode;
			alResultChannels.get(i).zoom = channelInfo.zoom;
			alResultChannels.get(i).audioTrack = channelInfo.audioTrack;
			break;
		}
		if (found) {
			settings.saveSettings("channel info updated");
			return true;
		} else {
			return false;
		}
	}

	/** 
	 * play selected channel in result table to the display.
	 */
	public void playSelectedChannel() {
		int selRow = jtResultTable.getSelectedRow();
		if (selRow == -1) { return; }
		if (!checkOnlyOneRowSelectedInResultTable()) { return; }

		// The selected row index is used directly as an index into alResultChannels. A copy is
		// played, not the list entry.
		display.playStream(new ChannelInfo(alResultChannels.get(selRow)), 0);
	}

	
	/** 
	 * update alShowChannels from alResultChannels to Display. 
	 * GroupTitle which is null is set to group title as the channel we have from above (in sorted by number alResultChannels)
	 * @param updateLogos if is false only update channels which are shown if is true rebuild list and update logos
	 */
	private void setShowChannelsAndEPGtoDisplay(boolean updateLogos) {
		if (updateLogos) {
			alShowChannels = new ArrayList<ChannelInfo>();
			String group = null;
			for (int i = 0; i < alResultChannels.size(); i++) {
				// Hidden and no-signal channels are skipped and do not change the carried group. A
				// null group title takes the last title seen among shown channels; it stays null
				// until one is seen.
				if (!alResultChannels.get(i).hide && !alResultChannels.get(i).noSignal) {
					ChannelInfo channelInfo = new ChannelInfo(alResultChannels.get(i));
					if (channelInfo.groupTitle == null) {
						channelInfo.groupTitle = group;
					} else {
						group = channelInfo.groupTitle;
					}
					alShowChannels.add(channelInfo);
				}
			}
			for (int i = 0; i < alShowChannels.size(); i++) { //Set logos to display
				if (alShowChannels.get(i).tvgLogo != null) {
					// An empty or null logosDir falls back to defaultLogosDir.
					alShowChannels.get(i).biLogo = Logo.loadLogoIcon((props.logosDir != null && props.logosDir.length() != 0 ? props.logosDir : defaultLogosDir) + File.separator + alShowChannels.get(i).tvgLogo, false);
				}
			}
			alShowEPG = new ArrayList<EPGChannelInfo>();
			if (alEPGChannelInfo != null) {
				// Each shown channel adds at most its first EPG entry with a matching tvgId.
				// Channels without a match add nothing, so alShowEPG is not index-aligned with
				// alShowChannels.
				for (int i = 0; i < alShowChannels.size(); i++) {
					for (int j = 0; j < alEPGChannelInfo.size(); j++) {
						if (alShowChannels.get(i).tvgId != null && alShowChannels.get(i).tvgId.equals(alEPGChannelInfo.get(j).id)) {
							alShowEPG.add(alEPGChannelInfo.get(j));
							break;
						}
					}
				}
			}
		} else {
			// Without a rebuild, existing ChannelInfo objects and their loaded logos are kept, in
			// result order. Channels not already shown are not added, and alShowEPG is left
			// unchanged.
			ArrayList<ChannelInfo> alTmp = new ArrayList<ChannelInfo>();
			for (int i = 0; i < alResultChannels.size(); i++) {
				if (!alResultChannels.get(i).hide && !alResultChannels.get(i).noSignal) {
					for (int j = 0; j < alShowChannels.size(); j++) {
						if (alResultChannels.get(i).equals(alShowChannels.get(j))) {
							alTmp.add(alShowChannels.get(j));
							break;
						}
					}
				}
			}
			alShowChannels = alTmp;
		}
		display.setShowChannelsAndEPG(alShowChannels, alShowEPG);
	}
	
	
	/**
	 * Set channel signal - save settings and result playlist, then reload playlist data.
	 * Find ChannelInfo into result playlist with name and line2 then update signal if needed.
	 * if channelInfo not found or signal not need to be updated nothing happen 
	 * @param name of channel
	 * @param line2 of channel
	 * @param noSignal signal status of channel
	 */
	public void setChannelSignal(String name, String line2, boolean noSignal) {
		for (int i = 0; i < alResultChannels.size(); i++) {
			// A channel is matched by both name and line2. Only the first match is handled.
			if (!alResultChannels.get(i).name.equals(name) || !alResultChannels.get(i).line2.equals(line2)) { continue; }
			if (alResultChannels.get(i).noSignal == noSignal) { break; }//no need update the playlist
			alResultChannels.get(i).noSignal = noSignal;
			
		    // The selection is captured before the reload and re-added afterwards.
		    int[] resultSelRows = jtResultTable.getSelectedRows();
		    settings.saveSettings("channel '" + (alResultChannels.get(i).xbmcName == null ? alResultChannels.get(i).name : alResultChannels.get(i).xbmcName) + "' " + (noSignal ? "marked as no signal" : "removed no signal flag"));
		    saveResultPlaylist(true);
		    reloadPlaylistData(false);
		    for (int j = 0; j < resultSelRows.length; j++) {
		    	jtResultTable.getSelectionModel().addSelectionInterval(resultSelRows[j], resultSelRows[j]);
		    }
		    
			break;
		}		
	}
	
	
	/**
	 * Check channels signal on the display
	 * @param checkSelectedOnly if is true only selected channels will be checked. 
	 */
	private void checkChannelsSignal(boolean checkSelectedOnly) {
		display.checkStreams(checkSelectedOnly);
	}
	
	/**
	 * Set GUI mode variable without changing the layout
	 * @param guiMode
	 */
	public void setGUIModeVar(int guiMode) {
		// Only the field changes. Panels and the display stay where they are.
		this.guiMode = guiMode;
	}

	/**
	 * Set GUI mode
	 * @param guiMode 2 - display mode, 1 - settings mode
	 */
	public void setGUIMode(int guiMode) {
		// The field is set even when the early return below leaves the layout unchanged.
		this.guiMode = guiMode;
		if (guiMode == 2) {
			// Already in display mode: nothing to move.
			if (jfMainWin.getContentPane().isAncestorOf(jpSettingsMode) == false) { return; }
			display.hideControls();
			jfMainWin.getContentPane().remove(jpSettingsMode);
			if (jpDisplayMode == null) { 
				jpDisplayMode = new JPanel();
				jpDisplayMode.setLayout(new BorderLayout()); 
			}
			jpDisplayMode.add(display, BorderLayout.CENTER);
			display.setDisplaySizeMaximized(true);
			jfMainWin.getContentPane().add(jpDisplayMode);
			jfMainWin.getContentPane().revalidate();
			jfMainWin.getContentPane().repaint();
			display.requestFocusOSDScreen();
		} else if (guiMode == 1) {
			// Already in settings mode: nothing to move.
			if (jfMainWin.getContentPane().isAncestorOf(jpDisplayMode) == false) { return; }
			jfMainWin.getContentPane().remove(jpDisplayMode);
			GridBagConstraints gbc_display = new GridBagConstraints();
			gbc_display.gridheight = 2;
			gbc_display.anchor = GridBagConstraints.NORTH;
			gbc_display.insets = new Insets(0, 5, 0, 5);
			gbc_display.gridx = 0;
			gbc_display.gridy = 0;
			jpDisplayAndLogo.add(display, gbc_display);
			display.setDisplaySizeMaximized(false);
			jfMainWin.getContentPane().add(jpSettingsMode);
			jfMainWin.getContentPane().revalidate();
			jfMainWin.getContentPane().repaint();
		}
		// The OSD screen is initialised in a later event, after the current one has finished.
		SwingUtilities.invokeLater(new Runnable() {
		  public void run() {
		  	display.initOSDScreen();
		  }
		});
	}
	
	/**
	 * Get current GUI mode
	 * @return
	 */
	public int getGUIMode() {
		return guiMode;
	}

	/**
	 * Refresh Logos information from current logo directory and update the result table, if not busy.
	 */
	public void refreshLogosDataIfNotBusy() {
		if (isBusy()) { return; }
		reloadLogosDir();
		updateResultTable();
	}

	
	/** 
	 * fast help method to get string from messages
	 * @param key
	 * @return
	 */
	public static String getMessage(String key) {
		// ResourceBundle.getString throws MissingResourceException for an unknown key.
		return messages.getString(key);
	}	
	
	
}
