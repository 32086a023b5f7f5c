package lanbeto;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTable;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class EPGDownloaderTest {

	private static final String XMLTV = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv><channel id=\"a\"><display-name>A</display-name></channel></tv>\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test(timeout = 30000)
	public void copiesAnHttpSourceAndALocalFileToShortNameXmlGz() throws Exception {
		LanbeTo.appDataDir = tmp.newFolder("data").getPath() + File.separator;
		final CountDownLatch reloadStarted = new CountDownLatch(1);
		LanbeTo lanbeTo = new LanbeTo() {
			@Override
			void reloadAllData() {
				reloadStarted.countDown();
			}
		};
		lanbeTo.jfMainWin = new JFrame();
		lanbeTo.jtEPGURLs = new JTable(2, 7);
		lanbeTo.jbDownloadEPGs = new JButton();
		lanbeTo.statusLine = new StatusLine();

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
		try {
			new EPGDownloader(lanbeTo, alEPGURLs, true, true).start();
			reloadStarted.await();
		} finally {
			server.stop(0);
			if (lanbeTo.downloadStatusWindow != null) lanbeTo.downloadStatusWindow.dispose();
			lanbeTo.jfMainWin.dispose();
		}

		assertEquals(XMLTV, gunzip(new File(LanbeTo.appDataDir + "web.xml.gz")));
		assertEquals(XMLTV, gunzip(new File(LanbeTo.appDataDir + "disk.xml.gz")));
		assertEquals("OK", lanbeTo.jtEPGURLs.getValueAt(0, 5));
		assertEquals("OK", lanbeTo.jtEPGURLs.getValueAt(1, 5));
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
