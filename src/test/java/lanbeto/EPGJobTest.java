/*
 * Drives the running program through ProgramFixture against a local HTTP server on a free loopback
 * port. The server returns one XMLTV document, gzip-compressed for paths ending in .gz and plain
 * otherwise. Three sources are added through the add-EPG dialog, the second is moved up, the third
 * is removed, and then one download runs. The test reads settings.xml for the saved order, the
 * source and EPG tables for the download results, and paints the timeline after selecting the
 * first channel. Each step ends in waitIdle so the timer chain has finished before the next check.
 */
package lanbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.zip.GZIPOutputStream;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Job 4: EPG sources added in EPGURLDialog, moved and removed are saved; the download button
 * fetches a gzipped and a plain XMLTV file into the EPG table, and a selected channel shows its
 * programme now on the timeline.
 */
public class EPGJobTest {

	@Test
	public void epgSourcesAreEditedAndDownloaded() throws Exception {
		// XMLTV start and stop times are fourteen digits of local time, a space and the zone
		// offset.
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss Z");
		long now = System.currentTimeMillis();
		// The one programme runs from an hour before now to an hour after, so it is on air
		// whenever the test runs. Its channel id matches the tvg-id "one" given to One TV in the
		// settings below.
		String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><tv><channel id=\"one\"><display-name>One TV</display-name></channel>"
				+ "<programme start=\"" + f.format(new Date(now - 3600000)) + "\" stop=\"" + f.format(new Date(now + 3600000))
				+ "\" channel=\"one\"><title>News now</title></programme></tv>";
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		GZIPOutputStream gzos = new GZIPOutputStream(gz);
		gzos.write(xml.getBytes("UTF-8"));
		gzos.close();
		final byte[] gzBytes = gz.toByteArray();
		final byte[] plainBytes = xml.getBytes("UTF-8");
		// Port 0 lets the system pick a free port; the real one is read back into base.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				byte[] body = exchange.getRequestURI().getPath().endsWith(".gz") ? gzBytes : plainBytes;
				// The exact length is sent, so the client gets a fixed-length body rather than a
				// chunked one.
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
				exchange.close();
			}
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		try {
			final ProgramFixture p = ProgramFixture.start("<Settings><ChannelInfo name=\"One TV\" line1=\"#EXTINF:-1,One TV\" "
					+ "line2=\"udp://@239.1.1.1:1234\" tvg-id=\"one\"/></Settings>");
			JFrame win = (JFrame) p.get("jfMainWin");
			final JTable epgURLs = (JTable) p.get("jtEPGURLs");
			add(p, win, "gz", base + "/epg.xml.gz");
			add(p, win, "plain", base + "/epg.xml");
			add(p, win, "junk", base + "/junk.xml");
			// The table rows are gz, plain, junk. Moving row 1 up gives plain, gz, junk, so row 2
			// is then junk, which is removed before the download.
			ProgramFixture.select(epgURLs, 1);
			ProgramFixture.click(win, LanbeTo.getMessage("button.tooltip.moveSelectedEpgUp"));
			ProgramFixture.select(epgURLs, 2);
			ProgramFixture.click(win, LanbeTo.getMessage("button.tooltip.removeEPG"));
			p.waitIdle();
			ProgramFixture.click(win, LanbeTo.getMessage("button.tooltip.downloadEPGs"));
			p.waitIdle();

			String settings = new String(Files.readAllBytes(new File(p.appData, "settings.xml").toPath()), "UTF-8");
			int plain = settings.indexOf("shortName=\"plain\""), gzi = settings.indexOf("shortName=\"gz\"");
			// indexOf must be above 0 for plain and higher still for gz, which proves both are
			// saved with plain first; junk must be gone.
			assertTrue(settings, plain > 0 && gzi > plain && !settings.contains("junk"));
			// Row 0 (plain) and row 1 (gz) must both read OK in column 5, so the gzipped and the
			// plain body are each accepted.
			assertEquals("OK", epgURLs.getValueAt(0, 5));
			assertEquals("OK", epgURLs.getValueAt(1, 5));
			assertEquals("one channel from each source", 2, ((JTable) p.get("jtEPG")).getRowCount());
			final JTable channels = (JTable) p.get("jtResultTable");
			assertEquals("√", channels.getValueAt(0, 3));

			final JComponent timeline = (JComponent) p.get("epgTimeline");
			// Selection and painting run together on the event thread, so the timeline paints for
			// the selected channel into an image whose pixels can be tested.
			BufferedImage image = ProgramFixture.onEDT(new Callable<BufferedImage>() {
				public BufferedImage call() {
					channels.setRowSelectionInterval(0, 0);
					BufferedImage image = new BufferedImage(timeline.getWidth(), timeline.getHeight(), BufferedImage.TYPE_INT_RGB);
					timeline.paint(image.getGraphics());
					return image;
				}
			});
			// The programme on now is filled in the timeline's "now" colour, right of the now line.
			int x = image.getWidth() / 4 + 5;
			// Only the RGB bits are compared, since getRGB also returns alpha in the top byte.
			assertEquals(0xB4D7FA, image.getRGB(x, image.getHeight() - 5) & 0xFFFFFF);
		} finally {
			// stop(0) shuts the server down without a grace period, also when an assertion above
			// fails.
			server.stop(0);
		}
	}

	/**
	 * The add dialog is modal, so the button is clicked with clickLater and dialog() waits for it
	 * to show. The first two text fields of the content pane's first child are taken as name and
	 * URL, in that order.
	 */
	private static void add(ProgramFixture p, JFrame win, String name, String url) throws Exception {
		ProgramFixture.clickLater(win, LanbeTo.getMessage("button.tooltip.addNewEPG"));
		JDialog d = ProgramFixture.dialog(LanbeTo.getMessage("epgURLDialog.addEPG"));
		List<JTextField> fields = new ArrayList<JTextField>();
		for (java.awt.Component c : ((java.awt.Container) d.getContentPane().getComponent(0)).getComponents()) {
			if (c instanceof JTextField) fields.add((JTextField) c);
		}
		fields.get(0).setText(name);
		fields.get(1).setText(url);
		ProgramFixture.click(d, "OK");
		p.waitIdle();
	}

}
