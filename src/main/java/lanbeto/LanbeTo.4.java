package lanbeto;

import java.awt.AWTException;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.imageio.ImageIO;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import player.Display;

import xmltv.EPGChannelInfo;


public class LanbeTo {
	public static String defaultLogosDir = null;

	public JFrame jfMainWin;

	public JTable jtResultTable;
	public ArrayList<ChannelInfo> alResultChannels = new ArrayList<ChannelInfo>();

	private JTable jtLogos;

	JTable jtEPG;
	ArrayList<EPGChannelInfo> alEPGChannelInfo = null;

	private JLabel jlChannels;

	JTable jtProvidersURLs;
	ArrayList<ProviderData> alProviders = new ArrayList<ProviderData>();
	ArrayList<EPGURLData> alEPGURLs = new ArrayList<EPGURLData>();
	private int allChannelsQnt = 0;
	private int xbmcChannelsQnt = 0;

	public Properties props = new Properties();

	private TrayIcon trayIcon = null;

	private Thread playlistsDownloader = null;
	private Thread epgDownloader = null;
	Display display;
	public boolean modalDialogShowing = false;
	public StatusLine statusLine;
	DownloadStatusWindow downloadStatusWindow = null;
	private boolean forcedWindowHide = false;
	private int guiMode = 1;
	private JScrollPane jspResultTable;
	private Settings settings = null;
	private int[] reloadSelRows = null;
	private int reloadVertScrollBarValue = -1;

	private static ResourceBundle messages = null;

	public static IPTVDataServer iptvDataServer = null;
	private JCheckBox jcbAutoUpdateEPG;
	
	
	/**
	 * Rebuilds every result table row from alResultChannels, greying hidden and noSignal channels,
	 * then updates the channel count label.
	 */
	private void updateResultTable() {
		clearResultTable();

		DefaultTableModel dtmResultTable =(DefaultTableModel) jtResultTable.getModel();

		ChannelInfo channelInfo = null;
		String groupStr, epgStr, logoStr, epgShiftStr, chName, providerStr, radioStr, prevGroupTitle = null;
		HashMap<String, Boolean> hmRVGroups = new HashMap<String, Boolean>();

		for (int i = 0; i < alResultChannels.size(); i++) {
			channelInfo = alResultChannels.get(i);

			logoStr = "";
			if (channelInfo.tvgLogo != null) {
				// Logo files are looked up in props.logosDir, or in defaultLogosDir when that is
				// null or empty.
				File logoFile = new File(((props.logosDir != null && props.logosDir.length() != 0) ? props.logosDir : defaultLogosDir) + File.separator + channelInfo.tvgLogo);
				if (logoFile.exists()) {
					logoStr="√";
				} else {
					logoStr="?";
				}
			}

			epgStr = "";
			if (channelInfo.tvgId != null) {
				epgStr = "?";
				if (alEPGChannelInfo != null) {
					for (int j = 0; j < alEPGChannelInfo.size(); j++) {
						if (channelInfo.tvgId.equals(alEPGChannelInfo.get(j).id)) { epgStr="√"; break; }
					}
				}
			}

			groupStr = "";
			if (channelInfo.groupTitle != null) {
				groupStr = channelInfo.groupTitle;
				// A group's radio flag comes from its first channel that is neither hidden nor
				// noSignal. prevGroupTitle advances only on such channels.
				if (!channelInfo.hide && !channelInfo.noSignal) {
					if (!hmRVGroups.containsKey(groupStr)) {
						if (channelInfo.radio) {
							hmRVGroups.put(groupStr, true);
						} else {
							hmRVGroups.put(groupStr, false);
						}
					}
					prevGroupTitle = groupStr;
				}
			} else {
				if (prevGroupTitle != null) {
					groupStr = prevGroupTitle;
				}
			}

			epgShiftStr="";
			if (channelInfo.tvgShift != 0) {
				// A positive shift gets an explicit "+", for example "+2". Negative values already
				// carry "-".
				epgShiftStr = (channelInfo.tvgShift > 0 ? "+" : "")+channelInfo.tvgShift;
			}

			radioStr = "";
			if ("".equals(groupStr)) {
				if (channelInfo.radio && !channelInfo.hide && !channelInfo.noSignal) {
					radioStr="√";
				}
			} else {
				// In a radio group, visible radio channels get a plain check and all others a grey
				// one. In a non-radio group, a radio channel gets a grey "?".
				if (hmRVGroups.get(groupStr) != null && hmRVGroups.get(groupStr)) {
					if (!channelInfo.hide && !channelInfo.noSignal && channelInfo.radio) {
						radioStr="√";
					} else {
						radioStr="<html><font color=\"#BABABA\">√</font></html>";
					}
				} else {
					if (channelInfo.radio) {
						radioStr = "<html><font color=\"#BABABA\">?</font></html>";
					}
				}
			}
			if (channelInfo.groupTitle == null && prevGroupTitle != null) {
				groupStr = "<html><font color=\"#BABABA\">"+prevGroupTitle+"</font></html>";
			}

			// xbmcName takes precedence over the playlist name for display and matching.
			chName = (channelInfo.xbmcName != null) ? channelInfo.xbmcName : channelInfo.name;
			providerStr = "";
			if (channelInfo.provider != null && channelInfo.provider.length() > 0) {
				for (int j = 0; j < alProviders.size(); j++) {
					if (channelInfo.provider.equals(alProviders.get(j).url)) {
						providerStr=alProviders.get(j).name;
						break;
					}
				}
			}

			if (channelInfo.noSignal) {
				chName="<html><font color=\"#8080FF\">"+chName+"</font></html>";
			} else if (channelInfo.lost) {
				chName="<html><font color=\"#FF8080\">"+chName+"</font></html>";
			}

			if (channelInfo.hide || channelInfo.noSignal) {
				// Lost and noSignal names already carry their own colour and are not greyed again.
				if (!channelInfo.lost && !channelInfo.noSignal) {
					chName="<html><font color=\"#BABABA\">"+chName+"</font></html>";
				}
				providerStr="<html><font color=\"#BABABA\">"+providerStr+"</font></html>";
				// Skip wrapping when the group is already greyed HTML, so tags are never nested.
				if (groupStr.indexOf("<html>") == -1) {
					groupStr="<html><font color=\"#BABABA\">"+groupStr+"</font></html>";
				}
				epgStr="<html><font color=\"#BABABA\">"+epgStr+"</font></html>";
				logoStr="<html><font color=\"#BABABA\">"+logoStr+"</font></html>";
				epgShiftStr="<html><font color=\"#BABABA\">"+epgShiftStr+"</font></html>";
				if (radioStr.indexOf("<html>") == -1) {
					radioStr="<html><font color=\"#BABABA\">"+radioStr+"</font></html>";
				}

			}


			String[] row = new String[] { chName, providerStr, groupStr, epgStr, logoStr, radioStr, epgShiftStr };
			dtmResultTable.addRow(row);
		}

		if (jtResultTable.getRowCount() == 0) {
			jlChannels.setText(messages.getString("label.channels"));
		} else {
			// The label shows "(120)" when every channel is an XBMC channel, otherwise something
			// like "(120/150)".
			if (allChannelsQnt == xbmcChannelsQnt) {
				jlChannels.setText(messages.getString("label.channels")+" ("+xbmcChannelsQnt+")");
			} else {
				jlChannels.setText(messages.getString("label.channels")+" ("+xbmcChannelsQnt+"/"+allChannelsQnt+")");
			}
		}

		dtmResultTable.fireTableDataChanged();
	}

	/**
	 * Keeps the selected rows and scroll position in reloadSelRows and reloadVertScrollBarValue
	 * across a full reload.
	 */
	private void saveResultTableVisualState() {
		reloadSelRows = jtResultTable.getSelectedRows();
		reloadVertScrollBarValue = jspResultTable.getVerticalScrollBar().getValue();
	}
	private void connectEPG() {
		// Connecting works only with exactly one result row selected.
		if (!checkOnlyOneRowSelectedInResultTable()) { return; }

		int resultSelRow = jtResultTable.getSelectedRow();
		int epgSelRow = jtEPG.getSelectedRow();

		if (resultSelRow == -1 || epgSelRow == -1) { return; }

		String epgChannelName = ""+jtEPG.getValueAt(jtEPG.getSelectedRow(), 0);
		// Result table rows are added one per channel in alResultChannels order, so the row index
		// doubles as the list index.
		alResultChannels.get(resultSelRow).tvgName = epgChannelName;
		if (alEPGChannelInfo != null) {
			// This assumes row indexes in jtEPG line up with indexes in alEPGChannelInfo.
			alResultChannels.get(resultSelRow).tvgId=alEPGChannelInfo.get(epgSelRow).id;
		}

		settings.saveSettings("EPG connected");

		// With auto-update on, the full reload runs and the visual state is saved first. Otherwise
		// only the playlist is saved and reloaded.
		if (jcbAutoUpdateEPG.isSelected()) {
			saveResultTableVisualState();
			reloadAllData();
		} else {
			saveResultPlaylist(true);
			// The selection is read before the reload so the same row can be reselected
			// afterwards.
			int selRow = jtResultTable.getSelectedRow();
			reloadPlaylistData(false);
			if (selRow != -1) {
				jtResultTable.getSelectionModel().setSelectionInterval(selRow, selRow);
			}
		}
	}

	/**
	 * Gives each channel without a tvgId the first EPG channel with the same name. Nothing happens
	 * when no EPG data is loaded.
	 */
	private void autoConnectEPG() {
		if (alEPGChannelInfo == null) { return; }


		// Enabled EPG sources are tried in list order. A channel that gets a tvgId from an earlier
		// source is skipped for later ones, so earlier sources win.
		for (int k = 0; k < alEPGURLs.size(); k++) {
			if (!alEPGURLs.get(k).enabled) { continue; }
			for (int i = 0; i < alResultChannels.size(); i++) {
				ChannelInfo channelInfo = alResultChannels.get(i);
				if (channelInfo.tvgId == null) {
					String chName = (channelInfo.xbmcName != null) ? channelInfo.xbmcName : channelInfo.name;
					int epgRow = -1;
					for (int j = 0; j < alEPGChannelInfo.size(); j++) {
						// Only entries whose source equals this URL's shortName are considered.
						if (!alEPGURLs.get(k).shortName.equals(alEPGChannelInfo.get(j).source)) { continue; }
						String epgName = alEPGChannelInfo.get(j).name;
						// Matching is a case-insensitive whole-name comparison: a prefix at index
						// 0 plus equal length. For example, "bbc one" matches an EPG name "BBC
						// One" but not "BBC One HD".
						if (epgName.toUpperCase().indexOf(chName.toUpperCase()) == 0 && epgName.length() == chName.length()) {
							epgRow=j;
							break;
						}
					}
					if (epgRow != -1) {
						alResultChannels.get(i).tvgId=alEPGChannelInfo.get(epgRow).id;
						alResultChannels.get(i).tvgName=alEPGChannelInfo.get(epgRow).name;
					}
				}
			}
		}

		settings.saveSettings("EPG auto connected");
		saveResultTableVisualState();
		reloadAllData();
	}

	private void disconnectSelectedChannelsEPG() {
		if (jtResultTable.getSelectedRow() == -1) { return; }


		int[] resultSelRows = jtResultTable.getSelectedRows();
		for (int i = 0; i < resultSelRows.length; i++) {
			alResultChannels.get(resultSelRows[i]).tvgName = null;
			alResultChannels.get(resultSelRows[i]).tvgId = null;
		}
		settings.saveSettings("selected EPG disconnected");

		if (jcbAutoUpdateEPG.isSelected()) {
			saveResultTableVisualState();
			reloadAllData();
		} else {
			saveResultPlaylist(true);
			int selRow = jtResultTable.getSelectedRow();
			reloadPlaylistData(false);
			if (selRow != -1) {
				jtResultTable.getSelectionModel().setSelectionInterval(selRow, selRow);
			}
		}

	}

	private void disconnectAllEPG() {
		for (int i = 0; i < alResultChannels.size(); i++) {
			alResultChannels.get(i).tvgName=null;
			alResultChannels.get(i).tvgId=null;
		}
		settings.saveSettings("all EPG disconnected");

		saveResultTableVisualState();
		reloadAllData();
	}

	private void connectLogo() {
		if (!checkOnlyOneRowSelectedInResultTable()) { return; }

		int resultSelRow = jtResultTable.getSelectedRow();

		if (resultSelRow == -1 || jtLogos.getSelectedRow() == -1) { return; }

		String logoFilename = ""+jtLogos.getValueAt(jtLogos.getSelectedRow(), 0);
		alResultChannels.get(resultSelRow).tvgLogo = logoFilename;
		settings.saveSettings("logo connected");

		saveResultPlaylist(true);
		int selRow = jtResultTable.getSelectedRow();
		reloadPlaylistData(false);
		if (selRow != -1) {
			jtResultTable.getSelectionModel().setSelectionInterval(selRow, selRow);
		}
	}

	/**
	 * Gives each channel without a logo the first logo file named after it, then saves the
	 * playlist.
	 */
	private void autoConnectLogos() {

		for (int i = 0; i < alResultChannels.size(); i++) {
			ChannelInfo channelInfo = alResultChannels.get(i);
			if (channelInfo.tvgLogo == null) {
				String chName = (channelInfo.xbmcName != null) ? channelInfo.xbmcName : channelInfo.name;
				int logoRow = -1;
				for (int j = 0; j < jtLogos.getRowCount(); j++) {
					String logoFilename = ""+jtLogos.getValueAt(j, 0);
					// A logo matches when its filename starts with the channel name, ignoring
					// case, and the next character is a dot. So "BBC One.png" matches channel "bbc
					// one", but "BBC One HD.png" does not.
					if (logoFilename.toUpperCase().indexOf(chName.toUpperCase()) == 0 && logoFilename.length() > chName.length() && logoFilename.charAt(chName.length()) == '.') {
						logoRow=j;
						break;
					}
				}
				if (logoRow != -1) {
					alResultChannels.get(i).tvgLogo=""+jtLogos.getValueAt(logoRow, 0);
				}
			}
		}
		settings.saveSettings("auto logos connected");
		saveResultPlaylist(true);
		reloadPlaylistData(false);
	}

	private void disconnectSelectedChannelsLogos() {
		if (jtResultTable.getSelectedRow() == -1) { return; }

		int[] resultSelRows = jtResultTable.getSelectedRows();
		for (int i = 0; i < resultSelRows.length; i++) {
			alResultChannels.get(resultSelRows[i]).tvgLogo=null;
		}
		settings.saveSettings("selected logos disconnected");
		saveResultPlaylist(true);
		reloadPlaylistData(false);
	}

	private void disconnectAllLogos() {
		for (int i = 0; i < alResultChannels.size(); i++) {
			alResultChannels.get(i).tvgLogo=null;
		}
		settings.saveSettings("all logos disconnected");
		saveResultPlaylist(true);
		reloadPlaylistData(false);
	}

	private boolean downloadPlaylists(boolean showNotification, boolean reloadAfterUdate) {
		int activeNum = 0;
		for (int i = 0; i < jtProvidersURLs.getRowCount(); i++) {
			// Column 6 of the providers table holds the enabled checkbox as a Boolean.
			if ((Boolean) jtProvidersURLs.getValueAt(i, 6)) {
				activeNum++;
			}
		}

		if (activeNum == 0) {
			if (!display.isFullScreen()) {
				JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.addProvPlaylists"),
						messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
			}
			// The view is still reloaded even though nothing gets downloaded.
			reloadAllData(0);
			if (iptvDataServer!=null) {
				iptvDataServer.setDownloadPlaylistsStatus(3, false);
			}
			return false;
		}

		playlistsDownloader = new PlaylistsDownloader(this, alProviders, showNotification, reloadAfterUdate);
		playlistsDownloader.start();

		return true;
	}

	private boolean downloadEPG(boolean reloadAfterUdate, boolean downloadIfTodayDownloaded) {
		// EPG downloads can be restricted by weekday. Calendar.DAY_OF_WEEK runs from 1 for Sunday
		// to 7 for Saturday.
		if (!props.isDownloadEPGonAllowed(GregorianCalendar.getInstance().get(Calendar.DAY_OF_WEEK))) {
			statusLine.setText(messages.getString("messageStatus.epgDownloadingNotAllowedOnToday"), false);
			reloadAllData(0);
			return false;
		}

		int activeNum = 0;
		for (int i = 0; i < alEPGURLs.size(); i++) {
			if (alEPGURLs.get(i).enabled) {
				activeNum++;
			}
		}

		if (activeNum == 0) {
			if (!display.isFullScreen()) {
				JOptionPane.showMessageDialog(jfMainWin, messages.getString("messageDialog.addEPGs"),
						messages.getString("messageDialog.info"), JOptionPane.INFORMATION_MESSAGE);
			}

			reloadAllData(0);

			return false;
		}

		epgDownloader = new EPGDownloader(this, alEPGURLs, reloadAfterUdate, downloadIfTodayDownloaded);
		epgDownloader.start();
		return true;
	}

	private void createTray() {
		if (!SystemTray.isSupported()) {
			return;
		}
		final SystemTray tray = SystemTray.getSystemTray();

		BufferedImage biTrayIcon = null;
		try {
			biTrayIcon =
					ImageIO.read(getClass().getResource("/images/LanbeTo.png"));
		} catch (IOException e1) {
			e1.printStackTrace();
			return;
		}

		// A throwaway TrayIcon reveals the platform's tray icon width. A height of -1 keeps the
		// image's aspect ratio when scaling.
		int trayIconWidth = new TrayIcon(biTrayIcon).getSize().width;

		trayIcon = new TrayIcon(biTrayIcon.getScaledInstance(trayIconWidth, -1, Image.SCALE_SMOOTH));
		trayIcon.setToolTip("Perfect Player");

		trayIcon.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent arg0) {
				if (jfMainWin.isShowing()) {
					hideMainWindow(false);
				} else {
					showMainWindow(false);
				}
			}});
		final PopupMenu pmTrayMenu = new PopupMenu();

		MenuItem miShowMainWindow = new MenuItem(messages.getString("menuItem.showWindow"));
		miShowMainWindow.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				showMainWindow(false);
			}
		});

		MenuItem miHideMainWindow = new MenuItem(messages.getString("menuItem.hideWindow"));
		miHideMainWindow.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent arg0) {
				hideMainWindow(false);
			}
		});


		pmTrayMenu.add(miShowMainWindow);
		pmTrayMenu.add(miHideMainWindow);

		trayIcon.setPopupMenu(pmTrayMenu);
		try {
			tray.add(trayIcon);
		} catch (AWTException e) {
			e.printStackTrace();
		}
	}

	/**
	 * A forced hide is sticky: showMainWindow(false) does nothing until showMainWindow(true) is
	 * called. A non-forced call clears it and is ignored while a modal dialog is showing.
	 */
	public void hideMainWindow(boolean forced) {
		this.forcedWindowHide = forced;

		if ((jfMainWin.isShowing() && !modalDialogShowing) || forcedWindowHide) {
			if (downloadStatusWindow != null) {
				downloadStatusWindow.setVisible(false);
			}
			jfMainWin.setVisible(false);
		}
	}

	public void showMainWindow(boolean forced) {
		if (forced) {
			forcedWindowHide = false;
		}
		if (forcedWindowHide) { return; }

		if (!jfMainWin.isShowing()) {
			jfMainWin.setVisible(true);
			jfMainWin.setState(Frame.NORMAL);
			if (downloadStatusWindow != null) {
				downloadStatusWindow.setLocationRelativeTo(jfMainWin);
				// The download status window is only shown in guiMode 1.
				if (guiMode == 1) {
					downloadStatusWindow.setVisible(true);
				}
			}
		} else {
			if (guiMode == 1 && downloadStatusWindow != null) {
				downloadStatusWindow.setLocationRelativeTo(jfMainWin);
				downloadStatusWindow.setVisible(true);
			}
		}
	}

	private void iconifyToTrayWindow() {
		if (trayIcon != null && jfMainWin.isShowing()) {
			jfMainWin.setVisible(false);
		}
	}

	private void checkResultTableMouseClicked(MouseEvent e) {
		// middle click toggles the hidden state of the clicked channel, double left click plays it
		if (e.getClickCount() == 1 && (e.getModifiers() & InputEvent.BUTTON2_MASK) != 0) {
			// A middle click does not select a row by itself, so the row is derived from the
			// click's y position, assuming a uniform row height.
			jtResultTable.getSelectionModel().setSelectionInterval(e.getY()/jtResultTable.getRowHeight(), e.getY()/jtResultTable.getRowHeight());
			int selRow = jtResultTable.getSelectedRow();
			if (selRow == -1) { return; }
			// Toggling applies only to a single selected channel.
			if (jtResultTable.getSelectedRowCount() > 1) {
				return;
			}
			alResultChannels.get(selRow).hide = !alResultChannels.get(selRow).hide;
			settings.saveSettings("selected channel "+(alResultChannels.get(selRow).hide ? "hidden" : "shown"));
			saveResultTableVisualState();
			reloadAllData();
		} else if (e.getClickCount() == 2 && (e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
			playSelectedChannel();
		}
	}


}
