package lanbeto;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.swing.SwingUtilities;

import xmltv.EPGChannelInfo;
import xmltv.EPGProgramme;
import xmltv.EPGWriter;

/**
 * Runs once per start(): copies every enabled EPG source (an http(s) URL or a local file) to
 * LanbeTo.appDataDir/<shortName>.xml.gz, where EPGReloader and EPGSaver read it, and always ends
 * in reloadAllData. Like PlaylistsDownloader, every UI change goes through invokeLater.
 */
public class EPGDownloader extends Thread {

	private int				downloadedStatus		= -1;
	private boolean			reloadAfterUpdate		= true;
	private boolean			downloadIfTodayDownloaded	= true;
	private LanbeTo			lanbeTo					= null;
	private ArrayList<EPGURLData>
							alEPGURLs				= null;
	private SimpleDateFormat
							dateFormatter			= new SimpleDateFormat("dd.MM.yyyy HH:mm:ss");

	/**
	 * With downloadIfTodayDownloaded false (program start), a source whose copy was written today
	 * is not fetched again.
	 */
	public EPGDownloader(LanbeTo lanbeTo, ArrayList<EPGURLData> alEPGURLs, boolean reloadAfterUpdate, boolean downloadIfTodayDownloaded) {
		this.lanbeTo					= lanbeTo;
		this.alEPGURLs					= alEPGURLs;
		this.reloadAfterUpdate			= reloadAfterUpdate;
		this.downloadIfTodayDownloaded	= downloadIfTodayDownloaded;
	}

	public void run() {

		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					if (lanbeTo.downloadStatusWindow == null) {
						lanbeTo.downloadStatusWindow = new DownloadStatusWindow(lanbeTo, LanbeTo.getMessage("downloadStatusWindow.downloadingEPG"));
					} else {
						lanbeTo.downloadStatusWindow.setTitle(LanbeTo.getMessage("downloadStatusWindow.downloadingEPG"));
					}
					if (lanbeTo.jfMainWin.isShowing() && lanbeTo.getGUIMode() == LanbeTo.SETTINGS_MODE) {
						lanbeTo.downloadStatusWindow.setVisible(true);
					}
				}
			}
		);

		// The status window is created on the Swing thread, so poll every 10 ms until it exists.
		while (lanbeTo.downloadStatusWindow == null) {
			try {
				Thread.sleep(10);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		lanbeTo.gcLastEPGDownload = (GregorianCalendar) GregorianCalendar.getInstance();
		boolean downloaded = false;

		for (int i = 0; i < alEPGURLs.size(); i++) {

			if (!alEPGURLs.get(i).enabled) continue;

			final int epgIndex = i;

			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						if (lanbeTo.downloadStatusWindow != null) {
							lanbeTo.downloadStatusWindow.setTitledBorder(alEPGURLs.get(epgIndex).shortName);
						}
					}
				}
			);

			File file = new File(LanbeTo.appDataDir + alEPGURLs.get(i).shortName + ".xml.gz");
			if (!downloadIfTodayDownloaded && isWrittenToday(file)) {
				// The copy from today is kept and counts as fine.
				downloadedStatus = 0;
			} else {
				try {
					saveUrl(file, alEPGURLs.get(i), i + 1, alEPGURLs.size());
					downloaded		= true;
					downloadedStatus= 0;
				}
				catch (MalformedURLException e) {
					downloadedStatus= 1;
				}
				catch (IOException e) {
					downloadedStatus= 2;
				}
			}

			// Column 5 of the EPG URLs table is the status of that source.
			final int status = downloadedStatus;

			SwingUtilities.invokeLater(
				new Runnable() {
					public void run() {
						switch (status) {
							case 0:
								lanbeTo.jtEPGURLs.setValueAt("OK", epgIndex, 5);
								break;
							case 1:
								lanbeTo.jtEPGURLs.setValueAt(LanbeTo.getMessage("text.badURL"), epgIndex, 5);
								break;
							case 2:
								lanbeTo.jtEPGURLs.setValueAt(LanbeTo.getMessage("text.error"), epgIndex, 5);
								break;
						}
					}
				}
			);
		}

		final boolean anyDownloaded = downloaded;

		SwingUtilities.invokeLater(
			new Runnable() {
				public void run() {
					if (anyDownloaded) {
						lanbeTo.jbDownloadEPGs.setToolTipText("<html><B>" + LanbeTo.getMessage("button.tooltip.epgLastDownload") + ": </B>" + dateFormatter.format(lanbeTo.gcLastEPGDownload.getTime()) + "</html>");
						System.out.println("EPG downloaded and saved");
						lanbeTo.statusLine.setText(LanbeTo.getMessage("messageStatus.epgDownloadedAndSaved"), false);
					}
					// Ends the busy state in every case; otherwise the program waits forever.
					if (reloadAfterUpdate) {
						lanbeTo.reloadAllData();
					} else {
						lanbeTo.reloadAllData(0);
					}
				}
			}
		);
	}

	private boolean isWrittenToday(File file) {
		if (!file.isFile()) return false;
		Calendar written = Calendar.getInstance();
		written.setTimeInMillis(file.lastModified());
		Calendar now = Calendar.getInstance();
		return written.get(Calendar.YEAR) == now.get(Calendar.YEAR) && written.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
	}

	/**
	 * Copies the source's URL to file. A gzip source is stored as it comes, plain XMLTV is gzipped
	 * on the way, and a JTV source is stored as XMLTV, so the copy always is what its name says. currFileNum is 1-based and qntFiles the number of sources; they place this
	 * file on the progress bar.
	 */
	private void saveUrl(File file, EPGURLData epgURLData, final int currFileNum, final int qntFiles) throws MalformedURLException, IOException {

		String			urlString	= epgURLData.url.trim();
		ByteArrayOutputStream	jtvZip	= epgURLData.jtv ? new ByteArrayOutputStream() : null;

		InputStream		in		= null;
		OutputStream	out		= null;
		boolean			opened	= false;
		boolean			saved	= false;

		try {
			URLConnection	urlConn	= null;
			File			urlFile	= new File(urlString);

			if (urlFile.isFile()) {
				urlConn = urlFile.toURI().toURL().openConnection();
			} else {
				// follow HTTP redirects manually: HttpURLConnection does not switch between http
				// and https itself. A relative Location is resolved against the current URL.
				boolean redirect = false;
				do {
					redirect	= false;
					urlConn		= new URL(urlString).openConnection();
					urlConn.setConnectTimeout(8000);
					urlConn.setReadTimeout(8000);
					if (urlConn instanceof HttpURLConnection) {
						HttpURLConnection httpConn = (HttpURLConnection) urlConn;
						httpConn.setInstanceFollowRedirects(false);
						httpConn.setRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:31.0) Gecko/20100101 Firefox/31.0");
						if (httpConn.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP ||
								httpConn.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
							redirect	= true;
							urlString	= new URL(new URL(urlString), httpConn.getHeaderField("Location")).toExternalForm();
						}
					}
				} while (redirect);
			}

			// -1 when the server sends no length.
			final long fileSize = urlConn.getContentLengthLong();
			in = new BufferedInputStream(urlConn.getInputStream());
			in.mark(2);
			boolean gzip = in.read() == 0x1f && in.read() == 0x8b;
			in.reset();
			out = jtvZip != null ? jtvZip : new FileOutputStream(file);
			opened = jtvZip == null;
			if (!gzip && jtvZip == null) {
				out = new GZIPOutputStream(out);
			}

			int		count;
			byte[]	data	= new byte[8192];
			long	downloadedSize	= 0;
			while ((count = in.read(data)) != -1) {
				out.write(data, 0, count);
				downloadedSize += count;
				final long size = downloadedSize;

				SwingUtilities.invokeLater(
					new Runnable() {
						public void run() {
							if (lanbeTo.downloadStatusWindow == null) return;
							// Each source gets an equal slice of the bar, as in PlaylistsDownloader;
							// with an unknown size the bar grows by one per 64 KB.
							int oneMaxVal = 100 / qntFiles;
							long stepup = fileSize < 0 ? size / 65536 : (size * oneMaxVal) / fileSize;
							lanbeTo.downloadStatusWindow.setProgress(oneMaxVal * (currFileNum - 1) + (int) Math.min(stepup, oneMaxVal));
						}
					}
				);
			}
			out.close();
			out = null;
			if (jtvZip != null) {
				EPGWriter epgWriter = new EPGWriter();
				epgWriter.addChannels(readJTV(jtvZip.toByteArray(), epgURLData));
				if (epgWriter.saveResultEPG(file.getPath(), null, 0, 1) != 0) throw new IOException("Can't write " + file);
			}
			saved = true;
		}
		finally {
			if (in != null) in.close();
			if (out != null) out.close();
			// A half-written copy would pass for a good one on the next start. A source that could
			// not be opened leaves the old copy as it was.
			if (opened && !saved) file.delete();
		}
	}

	/**
	 * Reads a JTV archive: a zip of &lt;channel&gt;.pdt (titles, each a little-endian 16-bit length and
	 * the text) and &lt;channel&gt;.ndx (a 16-bit count, then 12-byte records: 2 unused bytes, the start
	 * as a Windows FILETIME in local time, the 16-bit offset of the title in the pdt). The channel id
	 * is shortName + "_" + the pdt name's hashCode, as PlaylistLoader builds it from an XSPF psfile;
	 * a programme ends where the next one starts. Names are read in fileEncoding, titles in
	 * dataEncoding.
	 */
	private ArrayList<EPGChannelInfo> readJTV(byte[] zip, EPGURLData epgURLData) throws IOException {
		Charset fileCharset = Charset.forName(epgURLData.fileEncoding == null || epgURLData.fileEncoding.length() == 0 ? "UTF-8" : epgURLData.fileEncoding);
		String dataCharset = epgURLData.dataEncoding == null || epgURLData.dataEncoding.length() == 0 ? "UTF-8" : epgURLData.dataEncoding;
		HashMap<String, byte[]> hmFiles = new HashMap<String, byte[]>();
		ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(zip), fileCharset);
		ZipEntry entry;
		byte[] data = new byte[8192];
		while ((entry = zin.getNextEntry()) != null) {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			int count;
			while ((count = zin.read(data)) != -1) content.write(data, 0, count);
			hmFiles.put(new File(entry.getName()).getName(), content.toByteArray());
		}
		zin.close();

		ArrayList<EPGChannelInfo> alEPG = new ArrayList<EPGChannelInfo>();
		for (String pdtName : hmFiles.keySet()) {
			if (!pdtName.toLowerCase().endsWith(".pdt")) continue;
			String baseName = pdtName.substring(0, pdtName.length() - 4);
			byte[] ndx = hmFiles.get(baseName + ".ndx");
			if (ndx == null) ndx = hmFiles.get(baseName + ".NDX");
			if (ndx == null) continue;
			ByteBuffer pdt = ByteBuffer.wrap(hmFiles.get(pdtName)).order(ByteOrder.LITTLE_ENDIAN);
			ByteBuffer index = ByteBuffer.wrap(ndx).order(ByteOrder.LITTLE_ENDIAN);
			EPGChannelInfo epgChannelInfo = new EPGChannelInfo();
			epgChannelInfo.id = epgURLData.shortName + "_" + pdtName.hashCode();
			epgChannelInfo.name = baseName;
			epgChannelInfo.source = epgURLData.shortName;
			int records = index.getShort() & 0xffff;
			EPGProgramme previous = null;
			for (int i = 0; i < records; i++) {
				index.getShort();
				// 100 ns steps since 1601 read as local wall-clock time
				Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
				utc.setTimeInMillis(index.getLong() / 10000 - 11644473600000L);
				int offset = index.getShort() & 0xffff;
				EPGProgramme epgProgramme = new EPGProgramme();
				epgProgramme.start = new GregorianCalendar(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH),
						utc.get(Calendar.HOUR_OF_DAY), utc.get(Calendar.MINUTE), utc.get(Calendar.SECOND));
				epgProgramme.title = new String(pdt.array(), offset + 2, pdt.getShort(offset) & 0xffff, dataCharset);
				if (previous != null) previous.stop = epgProgramme.start;
				epgChannelInfo.alProgrammes.add(epgProgramme);
				previous = epgProgramme;
			}
			alEPG.add(epgChannelInfo);
		}
		return alEPG;
	}
}
