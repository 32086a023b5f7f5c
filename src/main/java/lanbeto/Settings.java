/*
 * Saves the application's settings, provider and EPG source lists, and channel metadata to
 * settings.xml in LanbeTo.appDataDir, and reads them back. saveSettings builds one DOM from the
 * provider and EPG tables, the shared Properties object, the display's volume and the result
 * channel list, then writes it as indented UTF-8 XML. loadSettings parses the same file in one of
 * two passes: a settings pass that refills props, alProviders and alEPGURLs and can then refresh
 * the tables through guiUpdate, or a channels pass that refills alXBMCChannels and hsGroupTitles
 * from ChannelInfo elements. Both passes walk every node recursively and pick out elements by tag
 * name, so element order in the file does not matter.
 */
package lanbeto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.DOMImplementation;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Holds no settings of its own: every value is read from or written into the LanbeTo instance
 * given to the constructor, so the tables, lists and props there must exist before any method here
 * is called.
 */
public class Settings {
	/**
	 * Owner of all state this class reads and writes: tables, lists, props, display and main
	 * window.
	 */
	private LanbeTo lanbeTo = null;
	
	/**
	 * Counter for the default names given to providers stored without a name; reset to 1 at the
	 * start of each settings pass so numbering restarts on every reload.
	 */
	private int nonameProvNum = 1;
	/**
	 * Same as nonameProvNum, but for EPG sources stored without a short name.
	 */
	private int nonameEPGNum = 1;
	
public Settings(LanbeTo lanbeTo) {
	this.lanbeTo = lanbeTo;
}

/*************** СОХРАНИТЬ НАСТРОЙКИ **************************************************/	
public void saveSettings(String reason) {
	// Stays false unless every step through the final transform and close succeeds; it alone
	// decides whether the error dialog appears below.
	boolean savedOk = false;
	try{
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		DocumentBuilder builder = factory.newDocumentBuilder();
		DOMImplementation implementation = builder.getDOMImplementation();
		
		// Root element "Settings"; every setting, provider, EPG source and channel becomes a
		// direct child of it.
		Document doc = implementation.createDocument("", "Settings", null);
		Node root = doc.getDocumentElement();
		
		// ProviderPlaylistURLs
		for(int i = 0; i < lanbeTo.jtProvidersURLs.getRowCount(); i++) {			
			Element eProvPlaylistURL = doc.createElement("ProvPlaylistURL");
			// Providers are saved from the table rows rather than from alProviders, so unsaved
			// edits in the table are what gets written. String concatenation turns a null cell
			// into the text "null".
			eProvPlaylistURL.setAttribute("name", lanbeTo.jtProvidersURLs.getValueAt(i, 0) + "");		
			eProvPlaylistURL.setAttribute("value", lanbeTo.jtProvidersURLs.getValueAt(i, 1) + "");
			eProvPlaylistURL.setAttribute("encoding", lanbeTo.jtProvidersURLs.getValueAt(i, 2) + "");
			// Column 3 holds a Boolean checkbox, true meaning XSPF; the cast throws
			// ClassCastException if the cell holds anything else, and that exception is not among
			// the ones caught below.
			eProvPlaylistURL.setAttribute("format", (((Boolean) lanbeTo.jtProvidersURLs.getValueAt(i, 3)).booleanValue() ? "xspf" : "m3u"));
			eProvPlaylistURL.setAttribute("epgName", lanbeTo.jtProvidersURLs.getValueAt(i, 4) + "");
			// Column 6 is the enabled checkbox. Only disabled rows get the attribute, and the
			// loader treats a missing attribute as enabled, so enabled rows round-trip unchanged.
			// Column 5 is not saved; guiUpdate fills it with an empty string.
			if(!((Boolean) lanbeTo.jtProvidersURLs.getValueAt(i, 6)).booleanValue()) {
				eProvPlaylistURL.setAttribute("enabled", "false");
			}
			root.appendChild(eProvPlaylistURL);
		}
		
		// Local alias for the shared settings object; every value written from here on, except the
		// GUI mode and volume, comes from it.
		Properties props = lanbeTo.props;
		// GUILanguage
		Element eGUILang = doc.createElement("GUILanguage");
		// A null language is saved as the first entry of GUI_LANGUAGES, so the file always carries
		// a language.
		eGUILang.setAttribute("value", (props.guiLanguage == null ? Properties.GUI_LANGUAGES[0] : props.guiLanguage));
		root.appendChild(eGUILang);
		
		// StartupPlaylistsDownload
		Element eStartupDownloadPlaylists = doc.createElement("StartupPlaylistsDownload");
		eStartupDownloadPlaylists.setAttribute("value", (props.startupDownloadPlaylists ? "yes" : "no"));
		root.appendChild(eStartupDownloadPlaylists);
		
		// StartupEPGDownload
		Element eStartupDownloadEPG = doc.createElement("StartupEPGDownload");
		eStartupDownloadEPG.setAttribute("value", (props.startupDownloadEPG ? "yes" : "no"));
		root.appendChild(eStartupDownloadEPG);
		
		// StartupCheckChannelsSignal
		Element eStartupCheckChannelsSignal = doc.createElement("StartupCheckChannelsSignal");
		eStartupCheckChannelsSignal.setAttribute("value", (props.startupCheckChannelsSignal ? "yes" : "no"));
		root.appendChild(eStartupCheckChannelsSignal);
		
		// StartupMode
		Element eStartupMode = doc.createElement("StartupMode");
		eStartupMode.setAttribute("mode", props.startupMode);
		// Records the mode the window is in at save time, not the configured startup mode held in
		// the "mode" attribute; the loader sets the GUI mode variable from this value.
		eStartupMode.setAttribute("value", lanbeTo.getGUIMode() == LanbeTo.PLAY_MODE ? "play" : "settings");
		root.appendChild(eStartupMode);
		
		// CheckOnlyUDPChannels
		Element eCheckOnlyUDPChannels = doc.createElement("CheckOnlyUDPChannels");
		eCheckOnlyUDPChannels.setAttribute("value", (props.checkOnlyUDPChannels ? "yes" : "no"));
		root.appendChild(eCheckOnlyUDPChannels);

		// AutoDownloadPlaylistsTimer
		Element eAutoDownloadPlaylistsTimer = doc.createElement("AutoDownloadPlaylistsTimer");
		eAutoDownloadPlaylistsTimer.setAttribute("enabled", (props.autoDownloadPlaylistsEnabled ? "yes" : "no"));
		eAutoDownloadPlaylistsTimer.setAttribute("value", props.autoDownloadPlaylistsPeriod + "");
		root.appendChild(eAutoDownloadPlaylistsTimer);
		
		// AutoDownloadEPGTimer
		Element eAutoDownloadEPGTimer = doc.createElement("AutoDownloadEPGTimer");
		eAutoDownloadEPGTimer.setAttribute("enabled", (props.autoDownloadEPGEnabled ? "yes" : "no"));
		eAutoDownloadEPGTimer.setAttribute("value", props.autoDownloadEPGPeriod + "");
		root.appendChild(eAutoDownloadEPGTimer);
		
		// DownloadEPGOnlyOn
		if(props.downloadEPGOnlyOn != null) {
			Element eDownloadEPGOnlyOn = doc.createElement("DownloadEPGOnlyOn");
			eDownloadEPGOnlyOn.setAttribute("value", props.downloadEPGOnlyOn);
			root.appendChild(eDownloadEPGOnlyOn);
		}
		
		// AutoCheckChannelsSignalTimer
		Element eAutoCheckChannelsSignalTimer = doc.createElement("AutoCheckChannelsSignalTimer");
		eAutoCheckChannelsSignalTimer.setAttribute("enabled", (props.autoCheckChannelsSignalEnabled ? "yes" : "no"));
		eAutoCheckChannelsSignalTimer.setAttribute("value", props.autoCheckChannelsSignalPeriod + "");
		root.appendChild(eAutoCheckChannelsSignalTimer);
		
		Element eChannelsWaitingTimeout = doc.createElement("ChannelsWaitingTimeout");
		eChannelsWaitingTimeout.setAttribute("value", props.channelsWaitingTimeout + "");
		root.appendChild(eChannelsWaitingTimeout);
		
		Element eCheckingSignalTriesQnt = doc.createElement("CheckingSignalTriesQnt");
		eCheckingSignalTriesQnt.setAttribute("value", props.checkingSignalTriesQnt + "");
		root.appendChild(eCheckingSignalTriesQnt);
		
		// IPTVDataServerEnabled
		Element eIPTVDataServerEnabled = doc.createElement("IPTVDataServerEnabled");
		eIPTVDataServerEnabled.setAttribute("value", props.iptvDataServerEnabled ? "yes" : "no");
		root.appendChild(eIPTVDataServerEnabled);
		
		// Optional like DownloadEPGOnlyOn: omitted when null and left untouched on load when
		// absent.
		if(props.newChannelsGroupName != null) {
			// NewChannelsGroupName
			Element eNewChannelsGroupName = doc.createElement("NewChannelsGroupName");
			eNewChannelsGroupName.setAttribute("value", props.newChannelsGroupName);
			root.appendChild(eNewChannelsGroupName);
		}
		
		// FullscreenDisplay
		Element eFullscreenDisplay = doc.createElement("FullscreenDisplay");
		eFullscreenDisplay.setAttribute("value", props.fullscreenDisplay + "");
		root.appendChild(eFullscreenDisplay);
		
		// ZoomSDMedia
		Element eZoomSDMedia = doc.createElement("ZoomSDMedia");
		eZoomSDMedia.setAttribute("value", props.zoomSDMedia + "");
		eZoomSDMedia.setAttribute("fitWidth", (props.fitWidth ? "yes" : "no"));
		root.appendChild(eZoomSDMedia);
		
		// ChangeFullscreenRefreshRate
		Element eChangeFullscreenRefreshRate = doc.createElement("ChangeFullscreenRefreshRate");
		eChangeFullscreenRefreshRate.setAttribute("value", (props.changeRefreshRate ? "yes" : "no"));
		root.appendChild(eChangeFullscreenRefreshRate);
		
		// XBMCPlaylist
		Element eXBMCPlaylist = doc.createElement("XBMCPlaylist");
		eXBMCPlaylist.setAttribute("value", props.xbmcPlaylistFile);
		root.appendChild(eXBMCPlaylist);
				
		// LogosDirectory
		Element eLogosDirectory = doc.createElement("LogosDirectory");
		eLogosDirectory.setAttribute("value", props.logosDir);
		root.appendChild(eLogosDirectory);

		// MediaFilesDirectory
		Element eMediaFilesDirectory = doc.createElement("MediaFilesDirectory");
		eMediaFilesDirectory.setAttribute("value", props.mediaFilesDirectory);
		root.appendChild(eMediaFilesDirectory);	

		// DefaultDeintMode
		Element eDefaultDeintMode = doc.createElement("DefaultDeintMode");
		eDefaultDeintMode.setAttribute("value", props.defaultDeintMode);
		root.appendChild(eDefaultDeintMode);	
			
		// RenderPriority
		Element eRenderPriority = doc.createElement("RenderPriority");
		eRenderPriority.setAttribute("value", props.renderPriority);
		root.appendChild(eRenderPriority);		
		
		// HardwareAcceleration
		Element eHwAcceleration = doc.createElement("HardwareAcceleration");
		eHwAcceleration.setAttribute("value", props.hwAccelerationMode);
		root.appendChild(eHwAcceleration);
		
		// HideChannelsList
		Element eHideChannelsList = doc.createElement("HideChannelsList");
		eHideChannelsList.setAttribute("value", props.hideChannelsList ? "yes" : "no");
		root.appendChild(eHideChannelsList);
		
		// FontSize
		Element eFontSize = doc.createElement("FontSize");
		eFontSize.setAttribute("value", props.fontSize);
		root.appendChild(eFontSize);
		
		// Volume
		Element eVolume = doc.createElement("Volume");
		// Rounds the volume to two decimals before writing, for example 0.456 becomes 45.6, rounds
		// to 46 and is divided back to 0.46.
		eVolume.setAttribute("value", (Math.round(lanbeTo.display.getVolume() * 100.0f) / 100f) + "");
		eVolume.setAttribute("mute", (lanbeTo.display.isMute() ? "yes" : "no"));
		root.appendChild(eVolume);				
		
		// EPGURLs
		for(int i = 0; i < lanbeTo.jtEPGURLs.getRowCount(); i++) {			
			Element eEPGUrl = doc.createElement("EPGURL");
			eEPGUrl.setAttribute("shortName", lanbeTo.jtEPGURLs.getValueAt(i, 0) + "");		
			eEPGUrl.setAttribute("value", lanbeTo.jtEPGURLs.getValueAt(i, 1) + "");
			// Same Boolean-cell rule as the provider table: column 2 is the JTV checkbox, saved as
			// "yes" or "no".
			eEPGUrl.setAttribute("jtvFormat", (((Boolean) lanbeTo.jtEPGURLs.getValueAt(i, 2)).booleanValue() ? "yes" : "no"));
			eEPGUrl.setAttribute("jtvFileEncoding", lanbeTo.jtEPGURLs.getValueAt(i, 3) + "");
			eEPGUrl.setAttribute("jtvDataEncoding", lanbeTo.jtEPGURLs.getValueAt(i, 4) + "");
			// Column 6 is the enabled flag here too; column 5 is skipped, and only disabled
			// sources get enabled="false".
			if(!((Boolean) lanbeTo.jtEPGURLs.getValueAt(i, 6)).booleanValue()) {
				eEPGUrl.setAttribute("enabled", "false");
			}
			root.appendChild(eEPGUrl);
		}
		
		//EPGFile
		Element eEPGFile = doc.createElement("EPGFile");
		eEPGFile.setAttribute("value", props.epgFile);
		root.appendChild(eEPGFile);
		
		// Optional element, written only when a udpxy server is set.
		if(props.udpxyServer != null) {
			// udpxyServer
			Element eUDPXYServer = doc.createElement("udpxyServer");
			eUDPXYServer.setAttribute("value", props.udpxyServer);
			root.appendChild(eUDPXYServer);
		}
				
		// ChannelsInfo
		ArrayList<ChannelInfo> alResultChannels = lanbeTo.alResultChannels;
		// Channels are saved from alResultChannels, but the channels pass of loadSettings fills
		// alXBMCChannels, so a caller reading them back must expect them in that list.
		for(int i = 0; i < alResultChannels.size(); i++) {			
			Element eChannelInfo = doc.createElement("ChannelInfo");
			if(alResultChannels.get(i).name != null) {
				eChannelInfo.setAttribute("name", alResultChannels.get(i).name);
			}
			if(alResultChannels.get(i).xbmcName != null) {
				eChannelInfo.setAttribute("xbmc-name", alResultChannels.get(i).xbmcName);
			}
			if(alResultChannels.get(i).tvgId != null) {
				eChannelInfo.setAttribute("tvg-id", alResultChannels.get(i).tvgId);
			}
			if(alResultChannels.get(i).tvgName != null) {
				// Spaces in the tvg name are stored as underscores and turned back into spaces on
				// load, for example "Channel One" becomes "Channel_One" and reads back as "Channel
				// One"; any underscore already in the name also reads back as a space.
				eChannelInfo.setAttribute("tvg-name", alResultChannels.get(i).tvgName.replaceAll(" ", "_"));
			}
			if(alResultChannels.get(i).tvgLogo != null) {
				eChannelInfo.setAttribute("tvg-logo", alResultChannels.get(i).tvgLogo);
			}
			// Zero shift and zero audio track are omitted, so on load those channels keep whatever
			// value a new ChannelInfo starts with.
			if(alResultChannels.get(i).tvgShift != 0) {
				eChannelInfo.setAttribute("tvg-shift", alResultChannels.get(i).tvgShift + "");
			}
			if(alResultChannels.get(i).groupTitle != null) {
				eChannelInfo.setAttribute("group-title", alResultChannels.get(i).groupTitle);
			}
			// Boolean flags are written only when true; the loader only ever sets them to true, so
			// a missing attribute means false as long as ChannelInfo starts with false.
			if(alResultChannels.get(i).radio) {
				eChannelInfo.setAttribute("radio", "true");
			}
			if(alResultChannels.get(i).line1 != null) {
				eChannelInfo.setAttribute("line1", alResultChannels.get(i).line1);
			}
			if(alResultChannels.get(i).line2 != null) {
				eChannelInfo.setAttribute("line2", alResultChannels.get(i).line2);
			}
			if(alResultChannels.get(i).hide) {
				eChannelInfo.setAttribute("hide", "yes");				
			}
			if(alResultChannels.get(i).lost) {
				eChannelInfo.setAttribute("lost", "yes");				
			}
			if(alResultChannels.get(i).noSignal) {
				eChannelInfo.setAttribute("noSignal", "yes");
			}
			if(alResultChannels.get(i).provider != null) {
				eChannelInfo.setAttribute("provider", alResultChannels.get(i).provider);				
			}
			if(alResultChannels.get(i).addDate != null) {
				eChannelInfo.setAttribute("addDate", alResultChannels.get(i).addDate);				
			}
			if(alResultChannels.get(i).deintMode != null) {
				eChannelInfo.setAttribute("deintMode", alResultChannels.get(i).deintMode);				
			}
			if(alResultChannels.get(i).aspectRatio != null) {
				eChannelInfo.setAttribute("aspectRatio", alResultChannels.get(i).aspectRatio);				
			}
			if(alResultChannels.get(i).zoom != null) {
				eChannelInfo.setAttribute("zoom", alResultChannels.get(i).zoom);				
			}
			if(alResultChannels.get(i).audioTrack != 0) {
				eChannelInfo.setAttribute("audioTrack", alResultChannels.get(i).audioTrack + "");				
			}
			root.appendChild(eChannelInfo);
		}
		
		Source source = new DOMSource(doc);
		
		// The settings file is overwritten in place. The writer encodes UTF-8, matching the
		// encoding declared in the XML header below.
		OutputStreamWriter osw = new OutputStreamWriter(new FileOutputStream(LanbeTo.appDataDir + "settings.xml"), "UTF8");				
		StreamResult result = new StreamResult(osw);
		
		TransformerFactory tfactory = TransformerFactory.newInstance();
		Transformer transformer = tfactory.newTransformer();
		// Only indentation and the declared encoding are configured; the element layout is exactly
		// the DOM built above.
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		transformer.transform(source, result);
		
		osw.close();		
		
		// Reason is an optional tag for the log line; null gives just "Settings saved".
		System.out.println("Settings saved" + (reason != null ? 
				" (" + reason + ")" : ""));
		// Reached only after the transform and close both succeed.
		savedOk = true;		
	}catch(ParserConfigurationException e) {
		e.printStackTrace();
	}catch(FactoryConfigurationError fce) {
		System.err.println("Factory configuration error: " + fce.getMessage());
	}catch(TransformerConfigurationException tce) {
		System.err.println("Transformer configuration error: " + tce.getMessage());
	}catch(TransformerException te) {
		System.err.println("Transformer error: " + te.getMessage());
	} catch (IOException ioe) {
		System.err.println("IO error: " + ioe.getMessage());
	}
	// Any caught failure shows a localized error dialog over the main window, except in
	// fullscreen, where it is only logged. Unchecked exceptions such as a ClassCastException from
	// a table cell are not caught here and leave this method before the dialog.
	if((!savedOk) && (!lanbeTo.display.isFullScreen())) {
		JOptionPane.showMessageDialog(lanbeTo.jfMainWin, LanbeTo.getMessage("messageDialog.errorSavingSettingsFile"), 
				LanbeTo.getMessage("messageDialog.error"), JOptionPane.ERROR_MESSAGE);
	}
}

/**
 * Rebuilds both tables from alProviders and alEPGURLs. The column order here must match the
 * indexes saveSettings reads, since saving takes its data from these tables.
 */
public void guiUpdate() {
	DefaultTableModel dtmProvURLs = (DefaultTableModel) lanbeTo.jtProvidersURLs.getModel();
	// Clearing the rows first makes repeated calls replace the table contents instead of appending
	// to them.
	dtmProvURLs.setRowCount(0);
	for(int i = 0; i < lanbeTo.alProviders.size(); i++) {
		// Column layout: name, URL, encoding, XSPF flag, EPG name, an empty column 5, enabled
		// flag. The XSPF flag is true only when the format equals TYPE_XSPF.
		Object[] row = {lanbeTo.alProviders.get(i).name, 
				lanbeTo.alProviders.get(i).url, 
				lanbeTo.alProviders.get(i).encoding, 
				new Boolean(lanbeTo.alProviders.get(i).format == ProviderData.TYPE_XSPF), 
				lanbeTo.alProviders.get(i).epgName, "", 
				new Boolean(lanbeTo.alProviders.get(i).enabled)};		
		dtmProvURLs.addRow(row);
	}
	// Tells listeners to redraw the whole table once all rows are in.
	dtmProvURLs.fireTableDataChanged();
		
	// Same rebuild for EPG sources: short name, URL, JTV flag, file encoding, data encoding, an
	// empty column 5, enabled flag.
	DefaultTableModel dtmEPGURLs = (DefaultTableModel) lanbeTo.jtEPGURLs.getModel();
	dtmEPGURLs.setRowCount(0);
	for(int i = 0; i < lanbeTo.alEPGURLs.size(); i++) {
		Object[] row = {lanbeTo.alEPGURLs.get(i).shortName,
				lanbeTo.alEPGURLs.get(i).url, 
				new Boolean(lanbeTo.alEPGURLs.get(i).jtv), 
				lanbeTo.alEPGURLs.get(i).fileEncoding,
				lanbeTo.alEPGURLs.get(i).dataEncoding, "", 
				new Boolean(lanbeTo.alEPGURLs.get(i).enabled)};		
		dtmEPGURLs.addRow(row);
	}
	dtmEPGURLs.fireTableDataChanged();
}

/********************* ЗАГРУЗИТЬ НАСТРОЙКИ ************************************************/	
public boolean loadSettings(boolean isChannels, String reason) {
	// Convenience overload that always refreshes the tables after a settings pass.
	return loadSettings(isChannels, reason, true);
}
/**
 * Returns true once the file parses and the chosen pass completes; returns false on a parse, IO or
 * parser setup error. A NumberFormatException or NullPointerException thrown from processNode for
 * a bad or missing attribute is not caught here and reaches the caller. The guiUpdate flag matters
 * only when isChannels is false.
 */
public boolean loadSettings(boolean isChannels, String reason, boolean guiUpdate) {
	try {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// no external entities or DTDs are resolved while reading the settings file
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		// A parser that does not support one of these features throws
		// ParserConfigurationException, which is caught below and makes the load return false.
		factory.setExpandEntityReferences(false);
		
		DocumentBuilder parser =  factory.newDocumentBuilder();
		
		// Parsing comes before any list is cleared, so a missing or malformed file returns false
		// and leaves the previous providers, EPG sources and channels as they were.
		Node settings = parser.parse(new File(LanbeTo.appDataDir + "settings.xml"));
		
		// Each pass clears only the collections it refills, so settings and channels can be
		// reloaded independently without duplicating entries.
		if(!isChannels) {
			nonameProvNum = 1;
			nonameEPGNum = 1;
			lanbeTo.alProviders.clear();
			lanbeTo.alEPGURLs.clear();
		}else {
			// Group titles are rebuilt from the group-title attributes met during the channel
			// pass, so this set only ever holds groups of the loaded channels.
			lanbeTo.alXBMCChannels.clear();
			lanbeTo.hsGroupTitles.clear();
		}
		
		// Recursion starts at the Document node itself; processNode ignores it and every
		// non-element node.
		checkNode(settings, isChannels);
		if(!isChannels) {
			// Callers loading before the window exists can pass false and skip the table refresh.
			if(guiUpdate) {
				guiUpdate();
			}
			System.out.println("Settings loaded" + (reason != null ? 
					" (" + reason + ")" : ""));
		}else {
			System.out.println("Channels loaded" + (reason != null ? 
					" (" + reason + ")" : ""));
		}
		return true;
	} catch(SAXException se) {
		System.err.println("SAX exception: " + se.getMessage());
		return false;
	} catch(IOException ioe) {
		System.err.println("IO exception: " + ioe.getMessage());
		return false;
	} catch(FactoryConfigurationError fce) {
		System.err.println("Factory configuration error: " + fce.getMessage());
		return false;
	} catch(ParserConfigurationException pce) {
		System.err.println("Parser configuration exception: " + pce.getMessage());
		return false;
	}	
}

/**
 * Depth-first walk: each node is handed to processNode before its children, so elements are
 * handled in document order however deeply they are nested.
 */
private void checkNode(Node node, boolean isChannels) {	
	processNode(node, isChannels);
	// Text nodes such as indentation whitespace are visited too, but they have no children and
	// processNode skips them.
	if(node.hasChildNodes()) {
		NodeList children = node.getChildNodes();
		for(int i = 0; i < children.getLength(); i++) {			
			checkNode(children.item(i), isChannels);
		}
	}
}

/**
 * In the settings pass only elements with a "value" attribute are considered, so a ProvPlaylistURL
 * or EPGURL without one is dropped. Each tag name is tested by its own independent if, and an
 * element matches at most one of them. In the channels pass only ChannelInfo elements count, with
 * or without a value.
 */
private void processNode(Node node, boolean isChannels) {		
	// значения настроек
	if((!isChannels) && (node instanceof Element) && (node.getAttributes().getNamedItem("value") != null)) {
		// ProvPlaylistURL
		if("ProvPlaylistURL".equals(node.getNodeName())) {
			ProviderData providerData = new ProviderData();
			// An empty or missing name gets a generated one, for example the first two nameless
			// providers become "Provider 1" and "Provider 2".
			if(node.getAttributes().getNamedItem("name") != null && node.getAttributes().getNamedItem("name").getNodeValue().length() > 0) {
				providerData.name = node.getAttributes().getNamedItem("name").getNodeValue();
			}else {
				providerData.name = "Provider " + nonameProvNum;
				nonameProvNum++;
			}
			providerData.url = node.getAttributes().getNamedItem("value").getNodeValue();
			if(node.getAttributes().getNamedItem("encoding") != null) {
				providerData.encoding = node.getAttributes().getNamedItem("encoding").getNodeValue();
			}else {
				providerData.encoding = "";
			}
			// Missing encoding and EPG name default to empty strings rather than null, so table
			// cells and later string use never see null from here.
			if(node.getAttributes().getNamedItem("format") != null) {
				// Any format other than "xspf", case-insensitively, including an unknown one, is
				// treated as m3u.
				providerData.format = ("xspf".equalsIgnoreCase(node.getAttributes().getNamedItem("format").getNodeValue()) ? 
						ProviderData.TYPE_XSPF :
							ProviderData.TYPE_M3U);
			}else {
				providerData.format = ProviderData.TYPE_M3U;
			}
			if(node.getAttributes().getNamedItem("epgName") != null) {
				providerData.epgName = node.getAttributes().getNamedItem("epgName").getNodeValue();
			}else {
				providerData.epgName = "";
			}
			if(node.getAttributes().getNamedItem("enabled") != null) {
				// Only the text "false", in any case, disables the provider; any other value, or
				// no attribute, leaves it enabled.
				providerData.enabled = !("false".equalsIgnoreCase(node.getAttributes().getNamedItem("enabled").getNodeValue()));
			}else {
				providerData.enabled = true;
			}
			lanbeTo.alProviders.add(providerData);
		}

		// Alias for the shared Properties object that the branches below fill in.
		Properties props = lanbeTo.props;
		
		// GUILanguage
		if("GUILanguage".equals(node.getNodeName()) && node.getAttributes().getNamedItem("value") != null) {
			props.guiLanguage = node.getAttributes().getNamedItem("value").getNodeValue();			
		}
		
		// StartupPlaylistsDownload
		if("StartupPlaylistsDownload".equals(node.getNodeName())) {
			// Boolean settings count as true only for "yes" in any case; anything else, such as
			// "true", reads as false.
			if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("value").getNodeValue())) {
				props.startupDownloadPlaylists = true;				
			}else {
				props.startupDownloadPlaylists = false;				
			}			
		}
		
		// StartupEPGDownload
		if("StartupEPGDownload".equals(node.getNodeName())) {
			if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("value").getNodeValue())) {
				props.startupDownloadEPG = true;				
			}else {
				props.startupDownloadEPG = false;				
			}			
		}
		
		// StartupCheckChannelsSignal
		if("StartupCheckChannelsSignal".equals(node.getNodeName())) {
			if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("value").getNodeValue())) {
				props.startupCheckChannelsSignal = true;				
			}else {
				props.startupCheckChannelsSignal = false;				
			}			
		}
		
		// DownloadEPGOnlyOn
		if("DownloadEPGOnlyOn".equals(node.getNodeName())) {
			props.downloadEPGOnlyOn = node.getAttributes().getNamedItem("value").getNodeValue();
		}
		
		// CheckingSignalTriesQnt
		if("CheckingSignalTriesQnt".equals(node.getNodeName())) {
			// Parsed with Integer.parseInt, so a non-numeric value throws a NumberFormatException
			// that nothing in this class catches.
			if(node.getAttributes().getNamedItem("value") != null) {
				props.checkingSignalTriesQnt = Integer.parseInt(node.getAttributes().getNamedItem("value").getNodeValue());
			}else {
				props.checkingSignalTriesQnt = 1;
			}
		}
		
		// StartupMode	
		if("StartupMode".equals(node.getNodeName())) {
			// The configured startup mode is taken only when the attribute exists; otherwise
			// props.startupMode keeps its current value.
			if(node.getAttributes().getNamedItem("mode") != null) {
				props.startupMode = node.getAttributes().getNamedItem("mode").getNodeValue();
			}
			// Any value other than "play" selects settings mode, so an unknown value never leaves
			// the GUI mode unset.
			if("play".equalsIgnoreCase(node.getAttributes().getNamedItem("value").getNodeValue())) {
				lanbeTo.setGUIModeVar(LanbeTo.PLAY_MODE);				
			}else {
				lanbeTo.setGUIModeVar(LanbeTo.SETTINGS_MODE);				
			}			
		}
		
		// CheckOnlyUDPChannels
		if("CheckOnlyUDPChannels".equals(node.getNodeName())) {
			if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("value").getNodeValue())) {
				props.checkOnlyUDPChannels = true;				
			}else {
				props.checkOnlyUDPChannels = false;					
			}			
		}
		
		// AutoDownloadPlaylistsTimer
		if("AutoDownloadPlaylistsTimer".equals(node.getNodeName())) {
			// The "enabled" attribute is read without a null check, so a timer element lacking it
			// throws a NullPointerException out of the load.
			if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("enabled").getNodeValue())) {
				props.autoDownloadPlaylistsEnabled = true;				
			}else {
				props.autoDownloadPlaylistsEnabled = false;					
			}
			// The period is the same "value" attribute the outer condition already required, so
			// the -1 fallback below is not reached in this pass.
			if(node.getAttributes().getNamedItem("value") != null) {
				props.autoDownloadPlaylistsPeriod = Integer.parseInt(node.getAttributes().getNamedItem("value").getNodeValue());
			}else {
				props.autoDownloadPlaylistsPeriod = -1;
			}
		}
		
		// AutoDownloadEPGTimer
		if("AutoDownloadEPGTimer".equals(node.getNodeName())) {
			if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("enabled").getNodeValue())) {
				props.autoDownloadEPGEnabled = true;				
			}else {
				props.autoDownloadEPGEnabled = false;					
			}
			if(node.getAttributes().getNamedItem("value") != null) {			
				props.autoDownloadEPGPeriod = Integer.parseInt(node.getAttributes().getNamedItem("value").getNodeValue());
			}else {
				props.autoDownloadEPGPeriod = -1;
			}
		}
		
		// AutoCheckChannelsSignalTimer
		if("AutoCheckChannelsSignalTimer".equals(node.getNodeName())) {
			if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("enabled").getNodeValue())) {
				props.autoCheckChannelsSignalEnabled = true;				
			}else {
				props.autoCheckChannelsSignalEnabled = false;					
			}
			if(node.getAttributes().getNamedItem("value") != null) {
				props.autoCheckChannelsSignalPeriod = Integer.parseInt(node.getAttributes().getNamedItem("value").getNodeValue());
			}else {
				props.autoCheckChannelsSignalPeriod = -1;
			}
		}
		
		// ChannelsWaitingTimeout
		if("ChannelsWaitingTimeout".equals(node.getNodeName())) {
			if(node.getAttributes().getNamedItem("value") != null) {
				props.channelsWaitingTimeout = Integer.parseInt(node.getAttributes().getNamedItem("value").getNodeValue());
			}else {
				props.channelsWaitingTimeout = 5;
			}
		}
		
		// NewChannelsGroupName
		if("NewChannelsGroupName".equals(node.getNodeName())) {
			props.newChannelsGroupName = node.getAttributes().getNamedItem("value").getNodeValue();
		}
		
		// IPTVDataServerEnabled
		if("IPTVDataServerEnabled".equals(node.getNodeName())) {
			if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("value").getNodeValue())) {
				props.iptvDataServerEnabled = true;				
			}else {
				props.iptvDataServerEnabled = false;					
			}			
		}
		
		// FullscreenDisplay
		if("FullscreenDisplay".equals(node.getNodeName())) {
			// Stored as an int display index; a non-numeric value fails the load with
			// NumberFormatException.
			props.fullscreenDisplay = Integer.parseInt(node.getAttributes().getNamedItem("value").getNodeValue());		
		}
		
		// ZoomSDMedia
		if("ZoomSDMedia".equals(node.getNodeName())) {
			// Zoom is parsed as a float, and fitWidth must be present as well, since it is read
			// without a null check.
			props.zoomSDMedia = Float.parseFloat(node.getAttributes().getNamedItem("value").getNodeValue());
			if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("fitWidth").getNodeValue())) {
				props.fitWidth = true;
			}else {
				props.fitWidth = false;
			}
		}
		
		// ChangeFullscreenRefreshRate
		if("ChangeFullscreenRefreshRate".equals(node.getNodeName())) {
			if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("value").getNodeValue())) {
				props.changeRefreshRate = true;				
			}else {
				props.changeRefreshRate = false;					
			}			
		}
		
		//MediaFilesDirectory
		if("MediaFilesDirectory".equals(node.getNodeName())) {
			props.mediaFilesDirectory = node.getAttributes().getNamedItem("value").getNodeValue();			
		}
		
		//HardwareAcceleration
		if("HardwareAcceleration".equals(node.getNodeName())) {
			props.hwAccelerationMode = node.getAttributes().getNamedItem("value").getNodeValue();			
		}
		
		//RenderPriority
		if("RenderPriority".equals(node.getNodeName())) {
			props.renderPriority = node.getAttributes().getNamedItem("value").getNodeValue();			
		}
		
		//FontSize
		if("FontSize".equals(node.getNodeName())) {
			props.fontSize = node.getAttributes().getNamedItem("value").getNodeValue();
		}
		
		//HideChannelsList
		if("HideChannelsList".equals(node.getNodeName())) {
			if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("value").getNodeValue())) {
				props.hideChannelsList = true;				
			}else {
				props.hideChannelsList = false;					
			}
		}
		
		//DefaultDeintMode
		if("DefaultDeintMode".equals(node.getNodeName())) {
			props.defaultDeintMode = node.getAttributes().getNamedItem("value").getNodeValue();
		}
		
		// XBMCPlaylist
		if("XBMCPlaylist".equals(node.getNodeName())) {
			props.xbmcPlaylistFile = node.getAttributes().getNamedItem("value").getNodeValue();
		}
				
		//LogosDirectory
		if("LogosDirectory".equals(node.getNodeName())) {
			props.logosDir = node.getAttributes().getNamedItem("value").getNodeValue();			
		}
				
		// EPGURLs 
		if("EPGURL".equals(node.getNodeName())) {
			EPGURLData epgURLData = new EPGURLData();
			// Same naming rule as providers: nameless sources become "EPG 1", "EPG 2" and so on,
			// numbered from 1 again on every settings pass.
			if(node.getAttributes().getNamedItem("shortName") != null && node.getAttributes().getNamedItem("shortName").getNodeValue().length() > 0) {
				epgURLData.shortName = node.getAttributes().getNamedItem("shortName").getNodeValue();
			}else {
				epgURLData.shortName = "EPG " + nonameEPGNum;
				nonameEPGNum++;
			}
			epgURLData.url = node.getAttributes().getNamedItem("value").getNodeValue();
			// JTV format is on only for "yes"; a missing or other value means plain, non-JTV EPG.
			if(node.getAttributes().getNamedItem("jtvFormat") != null) {
				if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("jtvFormat").getNodeValue())) {
					epgURLData.jtv = true;
				}else {
					epgURLData.jtv = false;
				}
			}else {
				epgURLData.jtv = false;
			}
			if(node.getAttributes().getNamedItem("jtvFileEncoding") != null) {
				epgURLData.fileEncoding = node.getAttributes().getNamedItem("jtvFileEncoding").getNodeValue();
			}else {
				epgURLData.fileEncoding = "";
			}
			if(node.getAttributes().getNamedItem("jtvDataEncoding") != null) {
				epgURLData.dataEncoding = node.getAttributes().getNamedItem("jtvDataEncoding").getNodeValue();
			}else {
				epgURLData.dataEncoding = "";
			}
			if(node.getAttributes().getNamedItem("enabled") != null) {
				epgURLData.enabled = !("false".equalsIgnoreCase(node.getAttributes().getNamedItem("enabled").getNodeValue()));
			}else {
				epgURLData.enabled = true;
			}
			lanbeTo.alEPGURLs.add(epgURLData);
		}
		
		// EPGFile
		if("EPGFile".equals(node.getNodeName())) {
			props.epgFile = node.getAttributes().getNamedItem("value").getNodeValue();			
		}
		
		// udpxyServer
		if("udpxyServer".equals(node.getNodeName())) {
			props.udpxyServer = node.getAttributes().getNamedItem("value").getNodeValue();			
		}
		
		// Volume
		if("Volume".equals(node.getNodeName())) {
			try {
				// A malformed volume is ignored and startupVolume keeps its previous value, unlike
				// the integer settings, which fail the load.
				lanbeTo.startupVolume = Float.parseFloat(node.getAttributes().getNamedItem("value").getNodeValue());
			}catch(NumberFormatException e) {}
			// The mute attribute must exist, as saveSettings always writes it; it is on only for
			// "yes".
			if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("mute").getNodeValue())) {
				lanbeTo.startupMute = true;				
			}else {
				lanbeTo.startupMute = false;					
			}
		}
	}
	
	// каналы
	if(isChannels && (node instanceof Element) && ("ChannelInfo".equals(node.getNodeName()))) {
		// Each ChannelInfo element becomes a new object filled only from the attributes present;
		// absent ones keep the object's initial values.
		ChannelInfo channelInfo = new ChannelInfo();
		if(node.getAttributes().getNamedItem("name") != null) {
			channelInfo.name = node.getAttributes().getNamedItem("name").getNodeValue();
		}			
		if(node.getAttributes().getNamedItem("xbmc-name") != null) {
			channelInfo.xbmcName = node.getAttributes().getNamedItem("xbmc-name").getNodeValue();
		}			
		if(node.getAttributes().getNamedItem("tvg-id") != null) {
			channelInfo.tvgId = node.getAttributes().getNamedItem("tvg-id").getNodeValue();
		}
		if(node.getAttributes().getNamedItem("tvg-name") != null) {
			// Reverses the space-to-underscore step done on save.
			channelInfo.tvgName = node.getAttributes().getNamedItem("tvg-name").getNodeValue().replaceAll("_", " ");
		}			
		if(node.getAttributes().getNamedItem("tvg-logo") != null) {
			channelInfo.tvgLogo = node.getAttributes().getNamedItem("tvg-logo").getNodeValue();
		}
		if(node.getAttributes().getNamedItem("tvg-shift") != null) {
			try {
				// A malformed shift is ignored and the channel keeps its initial shift.
				channelInfo.tvgShift = Integer.parseInt(node.getAttributes().getNamedItem("tvg-shift").getNodeValue());
			}catch(NumberFormatException e) {}
		}			
		if(node.getAttributes().getNamedItem("group-title") != null) {
			channelInfo.groupTitle = node.getAttributes().getNamedItem("group-title").getNodeValue();
			// Records every group title seen so the set matches the loaded channels; being a set,
			// repeated titles are presumably stored once.
			lanbeTo.hsGroupTitles.add(channelInfo.groupTitle);
		}
		if(node.getAttributes().getNamedItem("radio") != null) {
			// Accepts "true" or "false" in any case; any other text leaves the radio flag at its
			// initial value.
			if("TRUE".equals(node.getAttributes().getNamedItem("radio").getNodeValue().toUpperCase())) {
				channelInfo.radio = true;
			}else if("FALSE".equals(node.getAttributes().getNamedItem("radio").getNodeValue().toUpperCase())) {
				channelInfo.radio = false;
			}
		}			
		if(node.getAttributes().getNamedItem("line1") != null) {
			channelInfo.line1 = node.getAttributes().getNamedItem("line1").getNodeValue();
		}
		if(node.getAttributes().getNamedItem("line2") != null) {
			channelInfo.line2 = node.getAttributes().getNamedItem("line2").getNodeValue();
		}
		if(node.getAttributes().getNamedItem("hide") != null) {
			// These flags can only be switched on here; a value other than "yes" leaves them at
			// their initial value.
			if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("hide").getNodeValue())) {
				channelInfo.hide = true;				
			}
		}		
		if(node.getAttributes().getNamedItem("lost") != null) {
			if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("lost").getNodeValue())) {
				channelInfo.lost = true;				
			}
		}
		if(node.getAttributes().getNamedItem("noSignal") != null) {
			if("yes".equalsIgnoreCase(node.getAttributes().getNamedItem("noSignal").getNodeValue())) {
				channelInfo.noSignal = true;				
			}
		}
		if(node.getAttributes().getNamedItem("provider") != null) {
			channelInfo.provider = node.getAttributes().getNamedItem("provider").getNodeValue();
		}
		if(node.getAttributes().getNamedItem("addDate") != null) {
			channelInfo.addDate = node.getAttributes().getNamedItem("addDate").getNodeValue();
		}
		if(node.getAttributes().getNamedItem("deintMode") != null) {
			channelInfo.deintMode = node.getAttributes().getNamedItem("deintMode").getNodeValue();
		}		
		if(node.getAttributes().getNamedItem("aspectRatio") != null) {
			channelInfo.aspectRatio = node.getAttributes().getNamedItem("aspectRatio").getNodeValue();
		}
		if(node.getAttributes().getNamedItem("zoom") != null) {
			channelInfo.zoom = node.getAttributes().getNamedItem("zoom").getNodeValue();
		}	
		if(node.getAttributes().getNamedItem("audioTrack") != null) {
			try {
				channelInfo.audioTrack = Integer.parseInt(node.getAttributes().getNamedItem("audioTrack").getNodeValue());
			}catch(NumberFormatException e) {}
		}	
		// Loaded channels go to alXBMCChannels, which this pass cleared beforehand.
		lanbeTo.alXBMCChannels.add(channelInfo);
	}
}

}
