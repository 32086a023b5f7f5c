/*
 * Downloads each enabled provider's playlist to a local file on a background thread and reports
 * progress and per-provider results to the UI. run() first queues creation of the status window,
 * then polls until that window exists before downloading. It then calls saveUrlWithEncoding once
 * per enabled provider, and queues a final step that updates the tooltip and status line and
 * reloads data. The thread writes downloadedStatus and downloadedSize, and copies them into final
 * locals before each queued Runnable, because the fields change again before the Swing thread
 * runs.
 */
package lanbeto;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.GregorianCalendar;

import javax.swing.SwingUtilities;

/**
 * Runs once per start(): downloads every enabled provider's playlist into LanbeTo.appDataDir
 * as UTF-8, then hands the results to the Swing thread. Every UI change goes through invokeLater,
 * because this thread must not touch Swing components itself.
 */
public class PlaylistsDownloader extends Thread {

	/**
	 * Running count of decoded characters for the file in progress, not bytes; reset to 0 at the
	 * start of each file.
	 */
	private long			downloadedSize			= 0;
	/**
	 * Result of the latest provider: -1 before any attempt, 0 saved, 1 bad URL or a non-HTTP
	 * source, 2 I/O error.
	 */
	private int				downloadedStatus		= -1;
	private boolean			showNotification		= false;
	private boolean			reloadAfterDownload		= true;
	private LanbeTo	lanbeTo			= null;
	private ArrayList<ProviderData>
							alProviders				= null;
	private SimpleDateFormat
							dateFormatter			= new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	/**
	 * Queued Runnables read alProviders by index on the Swing thread after this thread has moved
	 * on.
	 */
	public PlaylistsDownloader(LanbeTo lanbeTo, ArrayList<ProviderData> alProviders, boolean showNotification, boolean reloadAfterDownload) {
		this.lanbeTo		= lanbeTo;
		this.alProviders		= alProviders;
		this.showNotification	= showNotification;
		this.reloadAfterDownload= reloadAfterDownload;
	}
	
	public void run() {

		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
									
					// An existing window is reused and only retitled.
					if (lanbeTo.downloadStatusWindow == null) {
						lanbeTo.downloadStatusWindow = new DownloadStatusWindow(lanbeTo, LanbeTo.getMessage("downloadStatusWindow.downloadingPlaylists"));
					} else {
						lanbeTo.downloadStatusWindow.setTitle(LanbeTo.getMessage("downloadStatusWindow.downloadingPlaylists"));
					}
		
					// The window may stay hidden; it still exists, which is all the wait loop
					// below needs.
					if (lanbeTo.jfMainWin.isShowing() && lanbeTo.getGUIMode() == LanbeTo.SETTINGS_MODE) {
						lanbeTo.downloadStatusWindow.setVisible(true);
					}	

				}
			} 
		);

		// Polls every 10 ms until the status window exists, which is normally once the Runnable
		// above has run; the break at the end means the downloads happen exactly once.
		while(true) {			
			if (lanbeTo.downloadStatusWindow != null) {				
				// Taken before the downloads start; the final Runnable formats it into the button
				// tooltip.
				lanbeTo.gcLastPlaylistsDownload = (GregorianCalendar) GregorianCalendar.getInstance();
				boolean downloaded = false;
				
				for (int i = 0; i < alProviders.size(); i++) {
	
					if (alProviders.get(i).enabled) {

						final int providerIndex = i;

						SwingUtilities.invokeLater(
							new Runnable() {
								public void run() {
									if (lanbeTo.downloadStatusWindow != null) {
										lanbeTo.downloadStatusWindow.setTitledBorder(alProviders.get(providerIndex).name);
									}
								}
							}
						);

						try {
							// Example: name "TV" with format TYPE_XSPF gives appDataDir +
							// "TV.xspf"; any other format gives ".m3u". Providers with the same
							// name write the same file.
							String filename = LanbeTo.appDataDir + alProviders.get(i).name + (alProviders.get(i).format == ProviderData.TYPE_XSPF ? ".xspf" : ".m3u");
							// A null or empty encoding falls back to "UTF8".
							if (alProviders.get(i).encoding != null && alProviders.get(i).encoding.length() != 0) {
								String encoding = alProviders.get(i).encoding.trim();
								// Disabled providers still count in both numbers, so each one
								// keeps an empty progress slot.
								saveUrlWithEncoding(filename, alProviders.get(i).url.trim(), encoding, providerIndex + 1, alProviders.size());
							} else {
								saveUrlWithEncoding(filename, alProviders.get(i).url.trim(), "UTF8", providerIndex + 1, alProviders.size());				
							}
							downloaded		= true;
							downloadedStatus= 0;
						}
						catch (MalformedURLException | ClassCastException e) {
							downloadedStatus= 1;
						}
						catch (IOException e) {
							downloadedStatus= 2;
						}
								
						final int status = downloadedStatus;
								
						SwingUtilities.invokeLater(
							new Runnable() {
								public void run() {								
									// Column 5 of the providers table shows the outcome for this
									// row.
									switch(status) {
										case 0:
											lanbeTo.jtProvidersURLs.setValueAt("OK", providerIndex, 5);
											break;
										case 1:
											lanbeTo.jtProvidersURLs.setValueAt(LanbeTo.getMessage("text.badURL"), providerIndex, 5);
											break;
										case 2:
											lanbeTo.jtProvidersURLs.setValueAt(LanbeTo.getMessage("text.error"), providerIndex, 5);
											break;
									}
								}
							}
						);						
					}	
				}
	
				// True if at least one provider was saved.
				final boolean anyDownloaded = downloaded;
				
				SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
										
							if (anyDownloaded) {

								lanbeTo.jbDownloadPlaylists.setToolTipText("<html><B>" + LanbeTo.getMessage("button.tooltip.playlistsLastDownload") + ": </B>" + dateFormatter.format(lanbeTo.gcLastPlaylistsDownload.getTime()) + "</html>");
								System.out.println("Providers playlists downloaded and saved");
								lanbeTo.statusLine.setText(LanbeTo.getMessage("messageStatus.playlistsDownloadedAndSaved"), false);
								
								// Notifications are sent only after a success; the XBMC connector
								// starts only when an XBMC playlist file is set.
								if (showNotification) {
									
									if (lanbeTo.props.xbmcPlaylistFile != null && lanbeTo.props.xbmcPlaylistFile.length() > 0) {
										ConnectorXBMC connectorXBMC = new ConnectorXBMC(lanbeTo, LanbeTo.getMessage("text.playlistsDownloaded"));
										connectorXBMC.start();
									}
									
									lanbeTo.display.showNotification(LanbeTo.getMessage("text.update"), LanbeTo.getMessage("text.playlistsDownloaded"));
								}									
							}												
							
							// Data is reloaded whether or not any download succeeded.
							if (reloadAfterDownload) {
								lanbeTo.reloadAllData();
							} else {
								lanbeTo.reloadAllData(0);
							}
						}
					}
				);
					
				break;
			}
			
			try {
				Thread.sleep(10);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads the source in the given charset and writes it to filename as UTF-8, reporting progress
	 * for file currFileNum of qntFiles. Errors propagate to run(), which maps them to a status.
	 */
	private void saveUrlWithEncoding(String filename, String urlString, String encoding, int currFileNum, int qntFiles) throws MalformedURLException, IOException
	{

	    	InputStreamReader   in		= null;
	    	OutputStreamWriter  fout	= null;
		    
		    try
		    {
				URLConnection	urlConn		= null;
				File			urlFile		= new File(urlString);
		    	
		    	// A plain local path is read through its file: URI; anything else must be an
		    	// HTTP(S) URL, or the casts below fail and the source counts as a bad URL.
		    	if (urlFile.isFile()) {
		    		URL 		url			= urlFile.toURI().toURL();
		    		urlConn					= url.openConnection();
		    		urlConn.setConnectTimeout(8000);
		    		urlConn.setReadTimeout(8000);		    		
		    	} else {
			    	// follow HTTP redirects manually
			    	boolean		redirect	= false;
			    	int			redirects	= 0;
			    	do {
				    	redirect			= false;			    		
				    	URL 		url		= new URL(urlString);
			    		urlConn				= url.openConnection();
			    		urlConn.setConnectTimeout(8000);
			    		urlConn.setReadTimeout(8000);
			    		((HttpURLConnection)urlConn).setInstanceFollowRedirects(false);
			    		urlConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0");

		    			// getResponseCode sends the request. Only 301 and 302 are followed; any
		    			// other code ends the loop, and its body is read below.
		    			if (((HttpURLConnection)urlConn).getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP ||
		        				((HttpURLConnection)urlConn).getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {

		    	    		// The 21st redirect throws, which run() reports as status 2.
		    	    		if (++redirects > 20) throw new IOException("Too many redirects");
		    	    		redirect	= true;
		    				urlString	= new URL(new URL(urlString), urlConn.getHeaderField("Location")).toExternalForm();
		    			}
			    	} while (redirect);
		    	}

		    	// -1 when the size is unknown, which selects the fallback progress formula below.
		    	final long fileSize	= urlConn.getContentLengthLong();
		    	InputStream			stream		= urlConn.getInputStream();
		    	// An unknown encoding throws here, so the stream is closed at once.
		    	try {
		    		in				= new InputStreamReader(stream, encoding);
		    	} finally {
		    		if (in == null) stream.close();
		    	}
		    	// Creates or truncates the target file. If this fails, the finally block still
		    	// closes the reader.
		    	fout				= new OutputStreamWriter(new FileOutputStream(filename), "UTF8");
		    	int 				count;
		    	char[] 				data		  = new char[1024];
		    	
		    	downloadedSize	  = 0;
		    	while ((count = in.read(data, 0, 1024)) != -1)
		    	{
		    		fout.write(data, 0, count);

		    		downloadedSize += count;
		    		// The count at this point, since the reader goes on before the Swing thread runs.
		    		final long downloaded = downloadedSize;
		    		
		    		SwingUtilities.invokeLater(
						new Runnable() {
							public void run() {
												
								if(lanbeTo.downloadStatusWindow == null) return;
								
								// Each file gets an equal integer share; with 3 providers that is
								// 33 each, so the bar tops out at 99.
								int oneMaxVal			= 100 / qntFiles;
								final long stepup;
									
								if (fileSize < 0) {
									// With no known size, the bar moves one step per 2048
									// characters and is not capped to this file's share.
									stepup = downloaded / 2048;
								} else {
									// Example: with fileSize 10000, 5000 characters read and a
									// share of 33, stepup is 16; for the second file the bar shows
									// 33 + 16 = 49.
									stepup = (downloaded * oneMaxVal) / fileSize;
								}
								lanbeTo.downloadStatusWindow.setProgress(oneMaxVal * (currFileNum - 1) + (int) stepup);
							}
						}
					);
		    	}
		    }
		    finally
		    {
		    	// Closing the writer flushes its buffer into the file.
		    	if(in  != null) in.close();
		    	if(fout  != null) fout.close();
		    }
	}
}
