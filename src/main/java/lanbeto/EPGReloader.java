/*
 * Background thread that loads the EPG files of every enabled source and merges their channel data
 * into one list. First it asks the Swing event thread to create or retitle the download status
 * window. It then polls until that window exists, because the window is passed to the reader for
 * progress. For each file it gives the reader the tvgIds of the non-hidden result channels. The
 * merged list is handed to the main object on the event thread and sorted by name, then shown in
 * the EPG table and timeline. A failing source is reported in the status line and skipped. Every
 * path ends in reloadAllData(2).
 */
package lanbeto;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;

import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import xmltv.EPGChannelInfo;
import xmltv.EPGReader;

public class EPGReloader extends Thread {

	private LanbeTo lanbeTo = null;
	private ArrayList<EPGURLData> alEPGURLs = null;
	/**
	 * Replaced by a new reader on each load pass, so no parsed state carries over between runs.
	 */
	private EPGReader epgReader = null;

	public EPGReloader(LanbeTo lanbeTo, ArrayList<EPGURLData> alEPGURLs) {
		this.lanbeTo = lanbeTo;
		this.alEPGURLs = alEPGURLs;
	}

	public void run() {
		// The window is created on the event thread, so this thread cannot use it until the queued
		// task has run. The polling loop below waits for that.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (lanbeTo.downloadStatusWindow == null) {
					lanbeTo.downloadStatusWindow = new DownloadStatusWindow(lanbeTo,
							LanbeTo.getMessage("downloadStatusWindow.loadingEPG"));
				} else {
					lanbeTo.downloadStatusWindow.setTitle(
							LanbeTo.getMessage("downloadStatusWindow.loadingEPG"));
				}
				if (lanbeTo.jfMainWin.isShowing() && lanbeTo.getGUIMode() == LanbeTo.SETTINGS_MODE) {
					lanbeTo.downloadStatusWindow.setVisible(true);
				}
			}
		});

		// Checks every 10 ms until the status window exists. The body then runs exactly once and
		// leaves through the break.
		while (true) {
			if (lanbeTo.downloadStatusWindow != null) {
				boolean loaded = false;
				epgReader = new EPGReader();
				// A set, so result channels that share a tvgId add it only once. Hidden channels
				// and those with no tvgId add nothing.
				HashSet<String> hsNotHiddenChannelsTvgIds = new HashSet<String>();
				ArrayList<ChannelInfo> alResultChannels = lanbeTo.alResultChannels;
				for (int i = 0; i < alResultChannels.size(); i++) {
					if (alResultChannels.get(i).hide || alResultChannels.get(i).tvgId == null) continue;
					hsNotHiddenChannelsTvgIds.add(alResultChannels.get(i).tvgId);
				}
				// Declared final so the event-thread task below can capture it and hand it to the
				// main object.
				final ArrayList<EPGChannelInfo> alLoadedEPGChannelInfo = new ArrayList<EPGChannelInfo>();
				for (int i = 0; i < alEPGURLs.size(); i++) {
					if (alEPGURLs.get(i).enabled == false) continue;
					// The loop index is copied into a final local because the anonymous Runnables
					// can only capture final or effectively-final values.
					final int finalIndex = i;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (lanbeTo.downloadStatusWindow != null) {
								lanbeTo.downloadStatusWindow.setTitledBorder(alEPGURLs.get(finalIndex).shortName);
							}
						}
					});
					try {
						// Progress is given as the source index against the size of the whole
						// list, disabled entries included. With three sources and the middle one
						// disabled, only steps 0 and 2 of 3 are reported.
						alLoadedEPGChannelInfo.addAll(
								epgReader.loadEPGFile(hsNotHiddenChannelsTvgIds, alEPGURLs.get(i).shortName, alEPGURLs.get(i).jtv,
										lanbeTo.downloadStatusWindow, i, alEPGURLs.size()));
						// Set only after a successful load, so it ends true if at least one
						// enabled source loaded.
						loaded = true;
					} catch (IOException expt) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								lanbeTo.statusLine.setText("<html><B>" +
										LanbeTo.getMessage("messageStatus.errorReadingEPGFile") + ": </B>" +
										alEPGURLs.get(finalIndex).shortName + "</html>", false);
							}
						});
					} catch (ParserConfigurationException expt) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								lanbeTo.statusLine.setText("<html><B>" +
										LanbeTo.getMessage("messageStatus.errorParsingEPGFile") + ": </B>" +
										alEPGURLs.get(finalIndex).shortName + "</html>", false);
							}
						});
					} catch (SAXException expt) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								lanbeTo.statusLine.setText("<html><B>" +
										LanbeTo.getMessage("messageStatus.errorParsingEPGFile") + ": </B>" +
										alEPGURLs.get(finalIndex).shortName + "</html>", false);
							}
						});
					}
				}
				try {
					// Blocks until the event thread has stored the list. The reads and the sort
					// below on this thread then see the new list.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							lanbeTo.alEPGChannelInfo = alLoadedEPGChannelInfo;
						}
					});
				} catch (Exception expt) {
					expt.printStackTrace();
				}
				// Even when nothing loaded, the empty list has already been published above.
				if (loaded == false) {

					// display information about fail and reload
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							lanbeTo.statusLine.setText(LanbeTo.getMessage("messageStatus.errorReadingDownloadedEPGFiles"), false);
							lanbeTo.reloadAllData(2);
						}
					});
				} else {
					if (lanbeTo.alEPGChannelInfo == null) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								lanbeTo.reloadAllData(2);
							}
						});
					} else {
						// Sorted on this worker thread, comparing names by their upper-case forms
						// so case is ignored. A null entry compares equal to anything.
						Collections.sort(lanbeTo.alEPGChannelInfo, new Comparator<EPGChannelInfo>() {

							@Override
							public int compare(EPGChannelInfo epg1, EPGChannelInfo epg2) {
								if (epg1 == null || epg2 == null) return 0;
								return epg1.name.toUpperCase().compareTo(epg2.name.toUpperCase());
							}
						});
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								// Rows are appended to the existing model without clearing it
								// first. Each channel adds one row holding its name and source.
								DefaultTableModel dtmEPG = (DefaultTableModel) lanbeTo.jtEPG.getModel();
								for (int i = 0; i < lanbeTo.alEPGChannelInfo.size(); i++) {
									String[] epgRow = { lanbeTo.alEPGChannelInfo.get(i).name,
											lanbeTo.alEPGChannelInfo.get(i).source };
									dtmEPG.addRow(epgRow);
								}
								dtmEPG.fireTableDataChanged();
								// The timeline receives the same sorted list object that fills the
								// table.
								lanbeTo.epgTimeline.setEPGData(lanbeTo.alEPGChannelInfo);
								lanbeTo.reloadAllData(2);
							}
						});
					}
				}
				break;
			}
			try {
				Thread.sleep(10);
			} catch (Exception expt) {
				expt.printStackTrace();
			}
		}
	}

}
