package lanbeto;
import com.niklabs.lanbeto.plugin.PluginIPTV;
import java.awt.TrayIcon;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.ResourceBundle;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.Timer;
import javax.swing.table.DefaultTableModel;

import player.Display;

import utils.FilesDownloader;
import utils.UDPXY;

import xmltv.EPGChannelInfo;

public class LanbeTo {
	
	//# Variables #################################################################
	public static String appDataDir = "."+File.separator;		//work dir
	public static String defaultLogosDir = null;		//default logos dir
	private JTable jtLogos;
	ArrayList<ChannelInfo> alXBMCChannels = new ArrayList<ChannelInfo>();	//XBMC playlist channel list
	public ArrayList<ChannelInfo> alResultChannels = new ArrayList<ChannelInfo>();	//complete channel list - include new and lost channels
	JTable jtEPG;					//table with list of EPG-channels
	public JTable jtResultTable;	//main table of channels
	ArrayList<EPGChannelInfo> alEPGChannelInfo = null;	//EPG-channels list with info about EPG
	private JLabel jlChannels;
	ArrayList<EPGURLData> alEPGURLs = new ArrayList<EPGURLData>();	//EPG URLs list
	private int allChannelsQnt = 0;		//all channels in result list
	private int xbmcChannelsQnt = 0;	//channels written to XBMC playlist
	//Service classes
	private Thread epgReloader = null;
	private Thread epgSaver = null;
	private int reloadAllDataStage = 0;
	private Timer timer = null;
	private Settings settings = null;
	//+++ Localization +++
	private static ResourceBundle messages = null;
	//--------------------
	private SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");	//date formatter
	//+++ Variables for save result playlist
	public static IPTVDataServer iptvDataServer = null;				//thread of update playlist in IPTVDataServer
	public static boolean isIPTVDataServerRequest = false;			//is request to IPTVDataServer for recieve result playlist
	private static ArrayList<PluginIPTV> pluginsIPTV = null;		//IPTV plugins list
	//# end Variables ############################################################

	//# Objects ###################################################################
	private TrayIcon trayIcon = null;
	private PlaylistLoader playlistLoader = null;
	ArrayList<ProviderData> alProviders = new ArrayList<ProviderData>();		//Providers list
	private ArrayList<ChannelInfo> alProvChannels = new ArrayList<ChannelInfo>();	//Providers playlist channels list
	public Properties props = new Properties();
	Display display;
	public StatusLine statusLine;
	public FilesDownloader filesDownloader = null;
	//# end Objects ###############################################################
	
	//# Methods ###################################################################
	void reloadAllData() {
		// The stage is only recorded here; restart() cancels any pending fire, so repeated calls
		// inside the delay collapse into one run of the latest stage.
		reloadAllDataStage = 1;
		timer.restart();
	}

	void reloadAllData(int stage) {
		reloadAllDataStage = stage;
		timer.restart();
	}
	
	/** 
	 * Reload provider and XBMC playlists
	 */
	private void reloadPlaylistData(boolean providerOrdering) {
		// Settings are reloaded first so the provider list and props used below are current.
		settings.loadSettings(true, "reload playlist data");	//reload settings in memory
		reloadProvPlaylists();		//start provider playlists loading
		// Must run after the provider playlists are loaded, since it consumes alProvChannels.
		createResultAndLostPlaylist(providerOrdering);	//create XBMC playlist to display and for save
		updateResultTable();		//update data on "Addons" panel
	}

	/**
	 * Form a stream line for comparing channels.
	 * For TORRENT-TV.RU the part after the last '/' is cut off,
	 * for other formats everything before "UDP" is cut off.
	 */
	private String formCorrectStreamLine2(String line2) {
		//If needed, get standard url for plugin with IPTV stream "line2"
		if (pluginsIPTV != null) {
			// Each plugin gets the previous plugin's result, so plugin order can change the final
			// key.
			for(PluginIPTV pluginIPTV: pluginsIPTV) {
				line2 = pluginIPTV.getConstantURL(line2);
			}
		}
		//=== Clean line2 ===
		if (line2 == null) return null;
		//TorrentTV
		if (line2.toUpperCase().contains("TORRENT-TV.RU")) {
			int torrentTvPos = line2.lastIndexOf("/");
			line2 = torrentTvPos == -1 ? line2 : line2.substring(0, torrentTvPos);	//cut all string after last '/'
		}
		else {	//Other formats (UDP,HTTP)
			int udpPos = line2.toUpperCase().indexOf("UDP");
			line2 = udpPos == -1 ? line2 : line2.substring(udpPos); //cut all string before "UDP"
		}
		return line2;
	}
	
	/**
	 * Checks what downloaded logo exist in logos directory. If not exist - add logo in files downloader.
	 * Return downloaded logo filename
	 */
	private String checkLogoDownloadedAndAddToDownloadIfNeeded(String url) {
		String logoFilename;
		String logoFullFilename;
		int pos = url.lastIndexOf("/");
		if (pos == -1 || url.length()-1 <= pos) return null;
		//check logos dir
		File logoDir = new File(props.logosDir == null || props.logosDir.length() == 0 ? defaultLogosDir : props.logosDir);
		if (!logoDir.exists() || !logoDir.isDirectory()) return null;
		logoFilename = url.substring(pos+1);
		logoFullFilename = (props.logosDir == null || props.logosDir.length() == 0 ? defaultLogosDir : props.logosDir)+File.separator+logoFilename;
		File logoFile = new File(logoFullFilename);
		if (!logoFile.exists()) {							//check of logo exist
			// A download is queued only while the downloader is not running; the file name is
			// still returned even if nothing was queued.
			if (filesDownloader == null || !filesDownloader.isAlive()) {	//add new download
				if (filesDownloader == null) filesDownloader = new FilesDownloader(this);
				String[] fileInfo = {logoFilename, (props.logosDir == null || props.logosDir.length() == 0 ? defaultLogosDir : props.logosDir)+File.separator+logoFilename, url};
				filesDownloader.addDownload(fileInfo);
			}
		}
		return logoFilename;
	}
	/**
	 * Generate XBMC-playlist from channels list loaded from all Properties and BUILT-IN providers.
	 * |--ADD--|--SAME--||---------------------------|				ADD	 - New from provider
	 * |ADD|--SAME--|----|			XBMCLIST		SAME - Stay from  XBMC list
	 * |ADD|++LOST++----|							LOST - Present in XBMC list but absent in new from provider
	 * |ADD|			----| 							---- - position of the old XBMC list
	 * 
	 * Lost channels will be ATTACHED to new provider playlist
	 */
	private void createResultAndLostPlaylist(boolean providerOrdering)
	{
		int newChannelsQnt = 0;		//new channels
		int lostChannelsQnt = 0;	//lost channels
		int restoredChannelsQnt = 0;//resored channels
		ChannelInfo channelInfo = null;
		int i,j;
		String chId, url;
		boolean found;
		Date now = new Date();
		alResultChannels.clear();	//reset channels list
		//Create result playlists
		if (!providerOrdering) {	// old XBMC list ordering
			for (i = 0; i < alXBMCChannels.size(); i++) {
				channelInfo = alXBMCChannels.get(i);
				// The match key is the channel name plus the normalized stream, so a renamed
				// channel or a changed stream counts as one lost channel plus one new one.
				chId = channelInfo.name + formCorrectStreamLine2(channelInfo.line2);	//set Channel Id is channel name + correct stream line2 for compare work
				found = false;
				// Walking the provider list backwards lets remove(j) run without skipping entries;
				// break stops at the first match, so each provider channel is used at most once.
				for (j=alProvChannels.size()-1;j >= 0;j--) {		//try found in new channels list from provider
					url = formCorrectStreamLine2(alProvChannels.get(j).line2);
					if (chId.equals(alProvChannels.get(j).name + url)) {	//if found - update parameters in DB and add to result list
						found = true;
						channelInfo.line2 = alProvChannels.get(j).line2;	//set for channel UDP from BuiltIn provider (instead T-T.RU for example)
						channelInfo.provider = alProvChannels.get(j).provider;
						if (channelInfo.lost) restoredChannelsQnt++;	//if Channel was lost before, increase count of restored channels, but not now
						channelInfo.lost = false;						//channel is not lost
						alResultChannels.add(channelInfo);
						// This empties alProvChannels of matched entries, so whatever is left
						// after the outer loop is treated as new.
						alProvChannels.remove(j);	//remove used provider channel to not use in result list two time
						break;
					}
				}
				//if not found - set is soft "LOSTED" and leave in DB (channels ratings left) and XBMC playlist
				if (!found) {
					// Only the change from available to lost is counted, so a channel that stays
					// lost over several reloads is reported once.
					if (!channelInfo.lost) lostChannelsQnt++;	//only if Channel was available before increase count of lost channels, not later
					channelInfo.lost = true; //set channel flag as lost, but not remove channel from list
					alResultChannels.add(channelInfo);
				}
			}
			// add unsed channels from new loaded (filled by playlist) list CHANNELS to result list
			newChannelsQnt = alProvChannels.size();	//save total count of new providers channels
			for (i=0;i < alProvChannels.size();i++) {
				channelInfo = alProvChannels.get(i);
				if (alProvChannels.get(i).groupTitle == null && props.newChannelsGroupName != null) channelInfo.groupTitle = props.newChannelsGroupName;		//put group-title to all new channels
				//if logo absent - download it
				if (alProvChannels.get(i).logoURL != null && ((props.logosDir != null && props.logosDir.length() > 0) || defaultLogosDir != null)) {
					alProvChannels.get(i).tvgLogo = checkLogoDownloadedAndAddToDownloadIfNeeded(alProvChannels.get(i).logoURL);
				}
				alProvChannels.get(i).addDate = dateFormatter.format(now);	//set new date of adding
				alResultChannels.add(channelInfo);
			}
		}
		else
		{	// provider list ordering
			for (i=0;i < alProvChannels.size();i++) {				//process all provider channels
				channelInfo = alProvChannels.get(i);
				chId = channelInfo.name + formCorrectStreamLine2(channelInfo.line2);	//set Channel Id is channel name + correct stream line2 for compare work
				found = false;
				for (j=alXBMCChannels.size()-1;j >= 0;j--) {		//try found in XBMC channels list
					url = formCorrectStreamLine2(alXBMCChannels.get(j).line2);
					if (chId.equals(alXBMCChannels.get(j).name + url)) {	//if found, update parameters in DB and add to result list
						found = true;
						// The XBMC entry is kept, with only its stream and provider taken from the
						// provider, so the rest of its stored data carries over.
						ChannelInfo xbmcChannelInfo = alXBMCChannels.get(j);
						xbmcChannelInfo.line2 = channelInfo.line2;	//set for channel UDP from BuiltIn provider (instead T-T.RU for example)
						xbmcChannelInfo.provider = channelInfo.provider;
						if (xbmcChannelInfo.lost) restoredChannelsQnt++;	//if Channel was lost before, increase count of restored channels, but not now
						xbmcChannelInfo.lost = false;						//channel is not lost
						alResultChannels.add(xbmcChannelInfo);
						// In provider ordering the XBMC list is consumed instead, and its
						// leftovers become the lost channels below.
						alXBMCChannels.remove(j);	//remove used XBMC channel to not use in result list two time
						break;
					}
				}
				//add new channels
				if (!found) {
					newChannelsQnt++;
					if (alProvChannels.get(i).groupTitle == null && props.newChannelsGroupName != null) channelInfo.groupTitle = props.newChannelsGroupName;		//put group-title to all new channels
					//if logo absent - download it
					if (alProvChannels.get(i).logoURL != null && ((props.logosDir != null && props.logosDir.length() > 0) || defaultLogosDir != null)) {
						alProvChannels.get(i).tvgLogo = checkLogoDownloadedAndAddToDownloadIfNeeded(alProvChannels.get(i).logoURL);
					}
					alProvChannels.get(i).addDate = dateFormatter.format(now);	//set new date of adding
					alResultChannels.add(channelInfo);
				}
			}
			//if some channels left in xbmcChannels list - set it as "lost". This old for this moment channels list (not loaded from provider)
			for (i=0;i < alXBMCChannels.size();i++) {
				channelInfo = alXBMCChannels.get(i);
				if (!channelInfo.lost) lostChannelsQnt++;	//only if Channel was available before increase count of lost channels, not later
				channelInfo.lost = true; //set channel flag as lost, but not remove channel from list
				alResultChannels.add(channelInfo);
			}
		}
		
		//Start files download
		if (filesDownloader != null && filesDownloader.isHasDownloads()) filesDownloader.start();
		//Notify in status bar or as Popup message
		//Notify only if "channels lost count" changed from last call
		if (newChannelsQnt > 0 || restoredChannelsQnt > 0 || lostChannelsQnt > 0) {
			String message = "";
			if (newChannelsQnt > 0) message = newChannelsQnt+" "+messages.getString("text.newChannels");
			if (restoredChannelsQnt > 0) {
				if (message.length() > 0) message += ", ";
				message += restoredChannelsQnt+" "+messages.getString("text.restoredChannels");
			}
			if (lostChannelsQnt > 0) {
				if (message.length() > 0) message += ", ";
				message += lostChannelsQnt+" "+messages.getString("text.lostChannels");
			}
			message += " "+messages.getString("text.channelsDetected");
			// The player connector is started only when a playlist file is configured.
			if (props.xbmcPlaylistFile != null && props.xbmcPlaylistFile.length() > 0) {	//don't send message if IPTV UDP server mode
				ConnectorXBMC connectorXBMC = new ConnectorXBMC(this, message);
				connectorXBMC.start();
			}
			display.showNotification(messages.getString("text.update"), message);
			if (trayIcon != null) trayIcon.displayMessage("Perfect Player", message, TrayIcon.MessageType.INFO);
		}
	}
	
	/**
	 * Reload playlists data from providers
	 */
	private boolean reloadProvPlaylists() {
		int iRes, i;
		String providerURL, filename;
		boolean result = false;
		jtResultTable.getSelectionModel().clearSelection();			//clear selection
		clearResultTable();											//clear old data
		alProvChannels.clear();										//clean channels list
		//load providers channels list
		for (i=0;i < alProviders.size();i++)
		{
			if (alProviders.get(i).enabled)
			{
				// Format 2 is read as XSPF, any other value as M3U, from a local file named after
				// the provider in appDataDir.
				filename = alProviders.get(i).name + (alProviders.get(i).format == 2 ? ".xspf" : ".m3u");
				providerURL = alProviders.get(i).url;
				if (playlistLoader == null) playlistLoader = new PlaylistLoader();
				if (alProviders.get(i).format == 2) iRes = playlistLoader.loadXSPF(appDataDir+filename, alProviders.get(i).epgName, alProvChannels, providerURL);
				else iRes = playlistLoader.loadM3U(appDataDir+filename, alProvChannels, providerURL, true);
				// Each failing provider overwrites the status line, so only the last error stays
				// visible; result is true if at least one provider loaded.
				if (iRes == -1) statusLine.setText("<html><B>"+messages.getString("messageStatus.provPlaylistFileNotFound")+":</B> "+filename+"</html>", false);
				else if (iRes == -2) statusLine.setText("<html><B>"+messages.getString("messageStatus.provPlaylistFileErrorReading")+":</B> "+filename+"</html>", false);
				else result = true;
			}
		}
		// Released after all providers so a single loader is reused across the loop.
		if (playlistLoader != null) playlistLoader.release();
		return result;
	}
	
	/**
	 * Load logos from dir in table 
	 */
	private boolean reloadLogosDir() {
		jtLogos.getSelectionModel().clearSelection();	//clear selection
		DefaultTableModel dtmLogos = (DefaultTableModel) jtLogos.getModel();
		dtmLogos.setRowCount(0);
		// With no logos dir configured the table is left empty and this is not treated as an
		// error.
		if (defaultLogosDir == null && (props.logosDir == null || props.logosDir.length() == 0)) return true;
		File logosDir = new File(props.logosDir == null || props.logosDir.length() == 0 ? defaultLogosDir : props.logosDir);
		File[] logoFiles = logosDir.listFiles();	//load all files in dir
		// listFiles() returns null when the path is not a readable directory.
		if (logoFiles == null) {
			statusLine.setText(messages.getString("messageStatus.selectCorrectLogosDir"), false);
			return false;
		}
		// Sorted by path, so rows appear in name order.
		Arrays.sort(logoFiles);
		for (int i=0;i < logoFiles.length;i++) {
			if (!logoFiles[i].isDirectory()) {
				String[] filename = {logoFiles[i].getName()};
				dtmLogos.addRow(filename);
			}
		}
		dtmLogos.fireTableDataChanged();
		return true;
	}
	
	/** 
	 * Reload EPG file
	 */
	private boolean reloadEPGFile() {
		//+++ Clear EPG info +++
		if (alEPGChannelInfo != null) {
			alEPGChannelInfo.clear();
			DefaultTableModel dtmEPG = (DefaultTableModel) jtEPG.getModel();
			dtmEPG.setRowCount(0);
		}
		//+++++++++++++++++++++++
		//calculate active URLs qnt
		int activeNum = 0;
		for (int i = 0; i < alEPGURLs.size(); i++) {
			if (alEPGURLs.get(i).enabled) activeNum++;
		}
		// With no enabled EPG sources, the reader thread is skipped and the chain moves straight
		// to stage 2.
		if (activeNum == 0) {
			reloadAllData(2);
			return false;
		}
		//Load and parse EPG Sources to memory
		jtEPG.getSelectionModel().clearSelection();
		epgReloader = new EPGReloader(this, alEPGURLs);
		epgReloader.start();
		return true;
	}

	/**
	 * Save XBMC playlist
	 */
	private boolean saveResultPlaylist(boolean updateDisplayLogos)
	{
		// Hidden and no-signal channels count toward the total but are left out of the written
		// playlist.
		allChannelsQnt = alResultChannels.size();
		xbmcChannelsQnt = 0;
		for (int i = 0;i < alResultChannels.size(); i++) {
			if (!alResultChannels.get(i).noSignal && !alResultChannels.get(i).hide) xbmcChannelsQnt++;
		}
		if ((props.xbmcPlaylistFile != null && props.xbmcPlaylistFile.length() > 0) || (isIPTVDataServerRequest && iptvDataServer != null)) {
			try {
				PrintWriter pwXBMCPlaylist = null;
				//If needed write result playlist to file
				if (props.xbmcPlaylistFile != null && props.xbmcPlaylistFile.length() > 0) {
					File fileXBMCPlaylist = new File(props.xbmcPlaylistFile);
					fileXBMCPlaylist.createNewFile();
					// With append set to false the file is truncated, so each save fully replaces
					// the old playlist.
					FileOutputStream fosXBMCPlaylist = new FileOutputStream(fileXBMCPlaylist, false);
					pwXBMCPlaylist = new PrintWriter(new OutputStreamWriter(fosXBMCPlaylist, "UTF8"));
				}
				
				//If needed create result playlist and write to IPTVDataServer
				int linesCnt = 0;
				StringBuilder sbResultPlaylist = null;
				if (isIPTVDataServerRequest && iptvDataServer != null) sbResultPlaylist = new StringBuilder();
				//Save result playlists
				if (pwXBMCPlaylist != null) pwXBMCPlaylist.println("#EXTM3U");
				if (sbResultPlaylist != null) {
					sbResultPlaylist.append("#EXTM3U"+System.getProperty("line.separator"));
					// linesCnt counts the header plus two lines per written channel, e.g. three
					// visible channels give 7.
					linesCnt++;
				}
				ChannelInfo channelInfo = null;
				for (int i=0;i < alResultChannels.size();i++) {
					if (!alResultChannels.get(i).hide && !alResultChannels.get(i).noSignal) {
						channelInfo = alResultChannels.get(i);
						//Save to file
						String line1 = "";
						// Keeps the "#EXTINF" prefix up to the first space or comma, whichever
						// comes first, e.g. "#EXTINF:-1 tvg-id=\"a\",Name" gives "#EXTINF:-1"; the
						// attributes are then rebuilt from the fields.
						int pos1 = channelInfo.line1.indexOf(" ");
						int pos2 = channelInfo.line1.indexOf(",");
						if (pos1 != -1 && (pos1 < pos2 || pos2 == -1)) line1 = channelInfo.line1.substring(0,pos1);	//cytted to first space
						else if (pos2 != -1) line1 = channelInfo.line1.substring(0,pos2);								//cytted to first zapyataya
						else {	//if correct structure line1 not found
							// The channel's own line1 is overwritten here, so the default stays
							// after this save.
							channelInfo.line1 = "#EXTINF:-1";
							line1 = channelInfo.line1;
						}
						if (channelInfo.tvgId != null) line1 += " tvg-id=\""+channelInfo.tvgId+"\"";
						// Spaces in tvg-name are written as underscores.
						if (channelInfo.tvgName != null) line1 += " tvg-name=\""+channelInfo.tvgName.replaceAll(" ", "_")+"\"";
						if (channelInfo.tvgLogo != null) line1 += " tvg-logo=\""+channelInfo.tvgLogo+"\"";
						// A shift of 0 is left out of the output.
						if (channelInfo.tvgShift != 0) line1 += " tvg-shift=\""+channelInfo.tvgShift+"\"";
						if (channelInfo.groupTitle != null) line1 += " group-title=\""+channelInfo.groupTitle+"\"";
						if (channelInfo.radio) line1 += " radio=\"true\"";
						line1 += ","+(channelInfo.xbmcName != null ? channelInfo.xbmcName : channelInfo.name);
						if (pwXBMCPlaylist != null) pwXBMCPlaylist.println(line1);
						if (sbResultPlaylist != null) {
							sbResultPlaylist.append(line1+System.getProperty("line.separator"));
							linesCnt++;
						}
						String line2 = UDPXY.formatURL(channelInfo.line2,props.udpxyServer);	//format stream URL for udpxy server
						if (pwXBMCPlaylist != null) pwXBMCPlaylist.println(line2);
						if (sbResultPlaylist != null) {
							sbResultPlaylist.append(line2+System.getProperty("line.separator"));
							linesCnt++;
						}
					}
				}
				//Close XBMC playlist
				if (pwXBMCPlaylist != null) pwXBMCPlaylist.close();
				//Send to IPTVDataServer for update
				if (iptvDataServer != null && sbResultPlaylist != null) iptvDataServer.setPlaylist(sbResultPlaylist, linesCnt);
				System.out.println("XBMC playlist file saved");
				
			} catch (IOException e) {
				statusLine.setText(messages.getString("messageStatus.cannotWriteGeneratedPlaylist"), false);
				return false;
			}
		}
		// The display is refreshed even when nothing was written, but not after a write error.
		setShowChannelsAndEPGtoDisplay(updateDisplayLogos);
		return true;
	}
	
	/**
	 * Save EPG to disk or to memory for IPTV DataServer
	 */
	private boolean saveResultEPG() {
		//calculate active URLs qnt
		int activeNum = 0;
		for (int i = 0; i < alEPGURLs.size(); i++) {
			if (alEPGURLs.get(i).enabled) activeNum++;
		}
		if (activeNum == 0) {
			reloadAllData(3);
			return false;
		}
		//Save EPG files from memory to disk
		if ((!isIPTVDataServerRequest || iptvDataServer == null) && (props.epgFile == null || props.epgFile.length() == 0)) {	//start next reload chain if no present IPTVDataServer or EPG file
			reloadAllData(3);
			return false;
		}
		epgSaver = new EPGSaver(this, alEPGURLs);
		epgSaver.start();
		return true;
	}

	/**
	 * Clear result table display
	 */
	private void clearResultTable() {
		jtResultTable.clearSelection();			//clear selection
		DefaultTableModel dtmResultTable = (DefaultTableModel) jtResultTable.getModel();
		dtmResultTable.setRowCount(0);			//clear all rows
		//+++ Show chennels number in label +++
		jlChannels.setText(messages.getString("label.channels"));
		//+++++++++++++++++++++++++++++++++++++++
	}
}
