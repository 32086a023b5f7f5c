/*
 * Runs EPGDownloader over prepared sources and checks what it stores in a fresh data folder. A
 * gzip http source and a plain local XMLTV file both end up as the same XMLTV text in
 * shortName.xml.gz, with OK in the status column. A JTV zip built byte by byte, with an index and
 * a data file, is stored as XMLTV whose channel id, name, titles and times are read back through
 * EPGReader. download() gives a LanbeTo whose reloadAllData only releases a latch, so each run
 * ends when the downloader starts the reload, and the windows it opened are disposed.
 */
package lanbeto;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import xmltv.EPGChannelInfo;
import xmltv.EPGProgramme;
import xmltv.EPGReader;

public class EPGDownloaderTest {

	/**
	 * The same text is served gzip-compressed and written plain, so both stored files must unpack
	 * to exactly it.
	 */
	private static final String XMLTV = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv><channel id=\"a\"><display-name>A</display-name></channel></tv>\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void copiesAnHttpSourceAndALocalFileToShortNameXmlGz() throws Exception {
		// The server sends gzip, the local file is plain XMLTV.
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		GZIPOutputStream gzos = new GZIPOutputStream(gz);
		gzos.write(XMLTV.getBytes("UTF-8"));
		gzos.close();
		final byte[] served = gz.toByteArray();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/epg.xml.gz", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				exchange.sendResponseHeaders(200, served.length);
				exchange.getResponseBody().write(served);
				exchange.close();
			}
		});
		server.start();
		File local = tmp.newFile("local.xml");
		FileOutputStream fos = new FileOutputStream(local);
		fos.write(XMLTV.getBytes("UTF-8"));
		fos.close();

		ArrayList<EPGURLData> alEPGURLs = new ArrayList<EPGURLData>();
		alEPGURLs.add(source("web", "http://127.0.0.1:" + server.getAddress().getPort() + "/epg.xml.gz"));
		alEPGURLs.add(source("disk", local.getPath()));
		LanbeTo lanbeTo;
		try {
			// The server stops in finally so a failed download does not leave it running.
			lanbeTo = download(alEPGURLs);
		} finally {
			server.stop(0);
		}

		assertEquals(XMLTV, gunzip(new File(LanbeTo.appDataDir + "web.xml.gz")));
		assertEquals(XMLTV, gunzip(new File(LanbeTo.appDataDir + "disk.xml.gz")));
		// Column 5 of the source table holds each source's status.
		assertEquals("OK", lanbeTo.jtEPGURLs.getValueAt(0, 5));
		assertEquals("OK", lanbeTo.jtEPGURLs.getValueAt(1, 5));
	}

	@Test(timeout = 30000)
	public void storesAJTVSourceAsXMLTV() throws Exception {
		// One channel, its name in cp866, two titles in cp1251 starting at 10:00 and 11:30 local time.
		ByteBuffer pdt = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
		// The data file starts with a 26-byte text header, so the first title sits at offset 26
		// and, after its 2-byte length and 7 cp1251 bytes, the second at 35.
		pdt.put("JTV 3.x TV Program Data\n\n\n".getBytes("US-ASCII"));
		ByteBuffer ndx = ByteBuffer.allocate(26).order(ByteOrder.LITTLE_ENDIAN);
		// The index begins with the entry count; each entry takes 2 + 8 + 2 bytes, so 2 + 2 × 12
		// fills the 26 allocated bytes.
		ndx.putShort((short) 2);
		String[] titles = {"Новости", "Кино"};
		int[][] times = {{10, 0}, {11, 30}};
		for (int i = 0; i < 2; i++) {
			// The hour and minute are set in a UTC calendar, so the stored value carries the
			// wall-clock time with no zone shift; the checks below expect that wall-clock time in
			// the default zone.
			Calendar wallClock = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			wallClock.clear();
			wallClock.set(2026, Calendar.DECEMBER, 17, times[i][0], times[i][1]);
			// Each entry is a zero short, the time as (milliseconds plus the fixed offset) × 10000
			// in a little-endian long, and the title's offset in the data file, taken before the
			// title is written.
			ndx.putShort((short) 0).putLong((wallClock.getTimeInMillis() + 11644473600000L) * 10000).putShort((short) pdt.position());
			byte[] title = titles[i].getBytes("cp1251");
			pdt.putShort((short) title.length).put(title);
		}
		File jtv = tmp.newFile("jtv.zip");
		// Entry names are written in cp866, the fileEncoding given to the source, so the channel
		// name read back matches.
		ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(jtv), Charset.forName("cp866"));
		zos.putNextEntry(new ZipEntry("Первый.pdt"));
		zos.write(pdt.array(), 0, pdt.position());
		zos.putNextEntry(new ZipEntry("Первый.ndx"));
		zos.write(ndx.array());
		zos.close();
		EPGURLData epgURLData = source("tv", jtv.getPath());
		epgURLData.jtv = true;
		epgURLData.fileEncoding = "cp866";
		epgURLData.dataEncoding = "cp1251";
		ArrayList<EPGURLData> alEPGURLs = new ArrayList<EPGURLData>();
		alEPGURLs.add(epgURLData);
		download(alEPGURLs);

		// the id PlaylistLoader gives an XSPF track whose psfile is the pdt name
		String id = "tv_" + "Первый.pdt".hashCode();
		ArrayList<EPGChannelInfo> alEPG = new EPGReader().loadEPGFile(new HashSet<String>(Arrays.asList(id)), "tv", true, null, 0, 1);
		assertEquals(1, alEPG.size());
		assertEquals(id, alEPG.get(0).id);
		assertEquals("Первый", alEPG.get(0).name);
		EPGProgramme news = alEPG.get(0).alProgrammes.get(0);
		assertEquals("Новости", news.title);
		assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 10, 0).getTimeInMillis(), news.start.getTimeInMillis());
		// The first programme ends when the next one starts.
		assertEquals(new GregorianCalendar(2026, Calendar.DECEMBER, 17, 11, 30).getTimeInMillis(), news.stop.getTimeInMillis());
		assertEquals("Кино", alEPG.get(0).alProgrammes.get(1).title);
	}

	/** Runs an EPGDownloader over these sources into a new data folder, until it starts the reload. */
	private LanbeTo download(ArrayList<EPGURLData> alEPGURLs) throws Exception {
		// appDataDir is static, so every run points it at a new folder before the downloader
		// stores its files there.
		LanbeTo.appDataDir = tmp.newFolder().getPath() + File.separator;
		final CountDownLatch reloadStarted = new CountDownLatch(1);
		LanbeTo lanbeTo = new LanbeTo() {
			// Counting down instead of reloading ends the wait once the downloader has finished
			// storing and asks for a reload.
			@Override
			void reloadAllData() {
				reloadStarted.countDown();
			}
		};
		lanbeTo.jfMainWin = new JFrame();
		// One row per source and seven columns, so the downloader can set the status in column 5.
		lanbeTo.jtEPGURLs = new JTable(alEPGURLs.size(), 7);
		lanbeTo.jbDownloadEPGs = new JButton();
		lanbeTo.statusLine = new StatusLine();
		try {
			new EPGDownloader(lanbeTo, alEPGURLs, true, true).start();
			reloadStarted.await();
		} finally {
			// The status window may never have been created, hence the null check.
			if (lanbeTo.downloadStatusWindow != null) lanbeTo.downloadStatusWindow.dispose();
			lanbeTo.jfMainWin.dispose();
		}
		return lanbeTo;
	}

	private static EPGURLData source(String shortName, String url) {
		EPGURLData epgURLData = new EPGURLData();
		epgURLData.shortName = shortName;
		epgURLData.url = url;
		return epgURLData;
	}

	private static String gunzip(File file) throws IOException {
		InputStream in = new GZIPInputStream(new FileInputStream(file));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1; ) out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
