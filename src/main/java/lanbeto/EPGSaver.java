/*
 * Background thread that builds the combined EPG output from the downloaded files of the enabled
 * sources. It starts like the reloader: it queues creation of the status window and polls until
 * the window exists. For each enabled source, an EPGWriter prepares data from that source's file
 * against the result channels. The status line reports a result of 1 as a missing file, and 2 or 3
 * as a read error. If any source succeeds, the writer saves to the configured EPG file and then
 * clears its arrays. reloadAllData(3) runs in every case.
 */
package lanbeto;

import java.util.ArrayList;

import javax.swing.SwingUtilities;

import xmltv.EPGWriter;

public class EPGSaver extends Thread {

	private LanbeTo lanbeTo = null;
	private ArrayList<EPGURLData> alEPGURLs = null;

	public EPGSaver(LanbeTo lanbeTo, ArrayList<EPGURLData> alEPGURLs) {
		this.lanbeTo = lanbeTo;
		this.alEPGURLs = alEPGURLs;
	}

	public void run() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (lanbeTo.downloadStatusWindow == null) {
					lanbeTo.downloadStatusWindow = new DownloadStatusWindow(lanbeTo,
							LanbeTo.getMessage("downloadStatusWindow.savingEPG"));
				} else {
					lanbeTo.downloadStatusWindow.setTitle(
							LanbeTo.getMessage("downloadStatusWindow.savingEPG"));
				}
				if (lanbeTo.jfMainWin.isShowing() && lanbeTo.getGUIMode() == LanbeTo.SETTINGS_MODE) {
					lanbeTo.downloadStatusWindow.setVisible(true);
				}
			}
		});

		// Waits in 10 ms steps for the status window created by the queued task. The body then
		// runs once and breaks.
		while (true) {
			if (lanbeTo.downloadStatusWindow != null) {

				int res;
				boolean success = false;
				EPGWriter epgWriter = new EPGWriter();
				for (int i = 0; i < alEPGURLs.size(); i++) {
					if (alEPGURLs.get(i).enabled == false) continue;
					final int iFinal = i;
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (lanbeTo.downloadStatusWindow != null) {
								lanbeTo.downloadStatusWindow.setTitledBorder(LanbeTo.getMessage("downloadStatusWindow.from") + ": " + alEPGURLs.get(iFinal).shortName);
							}
						}
					});
					// The progress total is size + 1, which leaves one last step for the save.
					// With two sources, preparing uses steps 0 and 1 of 3 and saving uses step 2
					// of 3.
					res = epgWriter.prepareFromEPGFile(alEPGURLs.get(i).shortName, lanbeTo.alResultChannels,
						lanbeTo.downloadStatusWindow, i, alEPGURLs.size() + 1);
					final String shortNameFinal = alEPGURLs.get(i).shortName;
					// Any result other than 1, 2 or 3 counts as success for this source.
					if (res == 1) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								lanbeTo.statusLine.setText(
									"<html><B>" + LanbeTo.getMessage("messageStatus.epgFileNotFound") + ": </B>" +
									shortNameFinal + ".xml.gz" + "</html>", false);
							}
						});
					} else if (res == 2 || res == 3) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								lanbeTo.statusLine.setText(
									"<html><B>" + LanbeTo.getMessage("messageStatus.errorReadingEPGFile") + ": </B>" +
									shortNameFinal + ".xml.gz" + "</html>", false);
							}
						});
					} else {
						success = true;
					}
				}
				// This is only a label for the status window and error text. The configured path
				// is used when it is non-empty, otherwise a localized default name. saveResultEPG
				// still receives the raw setting.
				final String epgDst = lanbeTo.props.epgFile != null && lanbeTo.props.epgFile.length() > 0 ? lanbeTo.props.epgFile : LanbeTo.getMessage("downloadStatusWindow.iptvDataClient");
				// Nothing is written when no source is enabled or every source failed.
				if (success) {
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							if (lanbeTo.downloadStatusWindow != null) {
								lanbeTo.downloadStatusWindow.setTitledBorder(LanbeTo.getMessage("downloadStatusWindow.to") + ": " + epgDst);
							}
						}
					});
					res = epgWriter.saveResultEPG(lanbeTo.props.epgFile, lanbeTo.downloadStatusWindow,
						alEPGURLs.size(), alEPGURLs.size() + 1);
					// A result of 2 or 3 is shown as a write error. Any other value is logged to
					// standard output as a successful save.
					if (res == 2 || res == 3) {
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								lanbeTo.statusLine.setText(
									"<HTML><B>" + LanbeTo.getMessage("messageStatus.errorWritingEPGFile") + ": </B>" +
									epgDst, false);
							}
						});
					} else {
						System.out.println("XBMC EPG XMLTV file saved");
					}
					// Reached only after a save attempt. The writer's arrays are cleared whether
					// or not the write succeeded.
					epgWriter.clearArrays();
				}
				// Queued whatever happened above, so the main object reloads its data after every
				// save run.
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						lanbeTo.reloadAllData(3);
					}
				});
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
