/*
 * Serves two playlists and a logo from a local http server, adds a local M3U file and a settings
 * entry for a channel the web playlist no longer holds, then clicks the download button. A
 * listener bound to the media-centre port records two notifications while the program downloads.
 * After the program goes idle and the logo file appears, the test checks the provider copies in
 * the data folder, the five table rows with the lost channel in red, the result M3U with its
 * rewritten udp addresses, logo and group, and the notification texts. The listener socket and
 * http server are closed in finally so later tests can bind the port.
 */
package lanbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Job 3: the download button fetches an http M3U, a local M3U and an XSPF with an image logo;
 * the provider copies land in the data folder, the channel table shows the new channels and the
 * lost one, the media-centre M3U is written through udpxy, the media centre is told and the logo
 * is downloaded.
 */
public class DownloadJobTest {

	@Test
	public void downloadPlaylistsBuildsTheResult() throws Exception {
		// Maps each request path to its body; any path not in the map gets a 404.
		final Map<String, byte[]> served = new HashMap<String, byte[]>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = served.get(exchange.getRequestURI().getPath());
				// A length of -1 sends the 404 with no body.
				exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
				if (body != null) exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		served.put("/web.m3u", ("#EXTM3U\n#EXTINF:-1 group-title=\"News, Sports\",One TV\nhttp://127.0.0.1:1/one\n"
				+ "#EXTINF:-1,Two TV\nudp://@239.1.1.2:1234\n").getBytes("UTF-8"));
		served.put("/list.xspf", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><playlist version=\"1\" xmlns=\"http://xspf.org/ns/0/\"><trackList>"
				+ "<track><location>http://127.0.0.1:1/four</location><title>Four TV</title><image>" + base + "/logos/four.png</image></track>"
				+ "</trackList></playlist>").getBytes("UTF-8"));
		// Reading the image resource with ISO-8859-1 maps each byte to one char and back, so the
		// served bytes equal the resource bytes.
		served.put("/logos/four.png", new Scanner(LanbeTo.class.getResourceAsStream("/images/bluePlus.png"), "ISO-8859-1").useDelimiter("\\A").next().getBytes("ISO-8859-1"));
		File dir = Files.createTempDirectory("lanbeto-dl").toFile();
		File local = new File(dir, "local.m3u");
		Files.write(local.toPath(), "#EXTM3U\n#EXTINF:-1,Three TV\nudp://@239.1.1.3:1234\n".getBytes("UTF-8"));
		File result = new File(dir, "result.m3u");

		// Old TV names the web playlist as its provider but is not in it, so after the download it
		// should show as lost.
		ProgramFixture p = ProgramFixture.start("<Settings>"
				+ "<ProvPlaylistURL name=\"web\" value=\"" + base + "/web.m3u\" encoding=\"UTF8\" format=\"m3u\"/>"
				+ "<ProvPlaylistURL name=\"disk\" value=\"" + local.getPath() + "\" encoding=\"UTF8\" format=\"m3u\"/>"
				+ "<ProvPlaylistURL name=\"xs\" value=\"" + base + "/list.xspf\" encoding=\"UTF8\" format=\"xspf\"/>"
				+ "<XBMCPlaylist value=\"" + result.getPath() + "\"/><udpxyServer value=\"127.0.0.1:4022\"/>"
				+ "<ChannelInfo name=\"Old TV\" line1=\"#EXTINF:-1,Old TV\" line2=\"udp://@239.9.9.9:1234\" provider=\"" + base + "/web.m3u\"/>"
				+ "</Settings>");
		final StringBuilder notices = new StringBuilder();
		// Bound before the click so both notifications find a listener.
		final ServerSocket mediaCentre = new ServerSocket(ConnectorXBMC.XBMC_PORT, 5, InetAddress.getLoopbackAddress());
		Thread listener = new Thread() {
			public void run() {
				try {
					mediaCentre.setSoTimeout(20000);
					for (int i = 0; i < 2; i++) {
						Socket s = mediaCentre.accept();
						InputStream in = s.getInputStream();
						// The \A delimiter makes next() return the whole stream in one token.
						String text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
						// The listener thread and the test thread both touch notices, so each
						// access holds its lock.
						synchronized (notices) { notices.append(text).append('\n'); }
						s.close();
					}
				} catch (Exception e) {
				}
			}
		};
		listener.start();
		try {
			final JButton download = (JButton) p.get("jbDownloadPlaylists");
			ProgramFixture.onEDT(new Callable<Object>() {
				public Object call() {
					download.doClick();
					return null;
				}
			});
			p.waitIdle();
			File logo = new File(p.appData, "Logos" + File.separator + "four.png");
			// The logo is fetched apart from the idle wait, so its file is polled up to 100 times,
			// 100 ms apart.
			for (int i = 0; i < 100 && !logo.exists(); i++) Thread.sleep(100);
			listener.join(20000);

			assertTrue(new File(p.appData, "web.m3u").isFile() && new File(p.appData, "disk.m3u").isFile() && new File(p.appData, "xs.xspf").isFile());
			JTable table = (JTable) p.get("jtResultTable");
			// Four downloaded channels plus the lost Old TV give five rows.
			assertEquals(5, table.getRowCount());
			String rows = "";
			for (int i = 0; i < table.getRowCount(); i++) rows += table.getValueAt(i, 0) + "|";
			assertTrue(rows, rows.contains("One TV|") && rows.contains("Two TV|") && rows.contains("Three TV|") && rows.contains("Four TV|"));
			assertTrue(rows, rows.contains("#FF8080\">Old TV"));	// lost: red
			String m3u = new String(Files.readAllBytes(result.toPath()), "UTF-8");
			assertTrue(m3u, m3u.contains("http://127.0.0.1:4022/udp/239.1.1.2:1234") && m3u.contains("http://127.0.0.1:4022/udp/239.1.1.3:1234"));
			// The downloaded logo is referred to by its file name only.
			assertTrue(m3u, m3u.contains("tvg-logo=\"four.png\",Four TV"));
			// The comma inside the quoted group title stays in the group and does not end the
			// attributes.
			assertTrue(m3u, m3u.contains("group-title=\"News, Sports\",One TV"));
			synchronized (notices) {
				assertTrue(notices.toString(), notices.toString().contains("\"GUI.ShowNotification\"")
						&& notices.toString().contains(LanbeTo.getMessage("text.playlistsDownloaded"))
						&& notices.toString().contains("4 " + LanbeTo.getMessage("text.newChannels")));
			}
			assertTrue("logo downloaded", logo.isFile() && logo.length() > 0);
		} finally {
			mediaCentre.close();
			server.stop(0);
		}
	}
}
