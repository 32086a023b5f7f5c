/*
 * Runs one long display-mode scenario against the whole program. A local HTTP server feeds endless
 * streams, temporary M3U and XMLTV files feed the channel list and the EPG, and keys reach the OSD
 * screen through ProgramFixture. Private OSD parts are read by reflection through field, and
 * anything that changes on another thread, such as loading, fading, playing or file writes, is
 * awaited with waitFor instead of asserted at once. Each step depends on the state the step before
 * leaves, so the order matters: the EPG grid needs the channel list, the info bar needs a playing
 * channel, and the options window saves to that channel.
 */
package player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;


import lanbeto.ProgramFixture;

import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Job 12: display mode from the Play mode button: the channel list by groups, the EPG grid and a
 * programme's info, a channel played (connecting, then playing) from a stream on this machine, the
 * info bar, volume and mute, the options window (saved to the channel), full screen with a
 * screenshot, and back to settings mode. Keys run the actions the OSD screen binds to them.
 */
public class DisplayJobTest {
	/**
	 * Set once the program has started; the status() conditions read through it.
	 */
	private OSDScreen osd;

	static Object field(Object o, String name) throws Exception {
		// Looks in the runtime class first and then in each superclass, so fields declared by a
		// parent class are found; once Object is reached, the NoSuchFieldException is rethrown.
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c == Object.class) {
					throw e;
				}
			}
		}
	}

	private void waitFor(final Callable<Boolean> condition) throws Exception {
		// The same limit of 15000 applies to every wait in this test.
		ProgramFixture.waitFor(condition, 15000);
	}

	private Callable<Boolean> status(final int status) {
		return new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Reads the info bar's private status and unboxes the Integer before comparing.
				return ((Integer) field(field(osd, "osdInfoBar"), "status")) == status;
			}
		};
	}

	@Test
	public void displayMode() throws Exception {
		// A stream that starts after a second and then never ends.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A handler never returns while the player keeps reading, so the cached pool gives each
		// stream its own thread; the default executor would serve requests one at a time on the
		// dispatcher thread.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange exchange) throws IOException {
				try {
					Thread.sleep(1000);
					// A response length of 0 means no fixed length, so the body is sent chunked
					// and writing can go on without end.
					exchange.sendResponseHeaders(200, 0);
					OutputStream out = exchange.getResponseBody();
					while (true) {
						// A block of zero bytes every 100 ms keeps the stream flowing.
						out.write(new byte[1880]);
						out.flush();
						Thread.sleep(100);
					}
				} catch (Exception e) {
					// Writing fails once the player closes the connection, and the handler ends
					// there.
					exchange.close();
				}
			}
		});
		server.start();
		// The server was bound to port 0, so the port it actually got is read back here.
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		File dir = Files.createTempDirectory("display-job").toFile();
		File m3u = new File(dir, "list.m3u");
		// Three channels in two groups, with News first and holding two of them; tvg-id "one"
		// links the first channel to the EPG channel with the same id.
		Files.write(m3u.toPath(), ("#EXTM3U\n#EXTINF:-1 tvg-id=\"one\" group-title=\"News\",News One\n" + url + "one.ts\n"
				+ "#EXTINF:-1 group-title=\"News\",News Two\n" + url + "two.ts\n"
				+ "#EXTINF:-1 group-title=\"Movies\",Movie Three\n" + url + "three.ts\n").getBytes("UTF-8"));
		SimpleDateFormat xmltvTime = new SimpleDateFormat("yyyyMMddHHmmss Z");
		long now = System.currentTimeMillis();
		File epg = new File(dir, "epg.xml");
		// The programme runs from 1800000 ms before now to 1800000 ms after, so it lies under the
		// now marker; times use XMLTV's yyyyMMddHHmmss form followed by the zone offset.
		Files.write(epg.toPath(), ("<tv><channel id=\"one\"><display-name>News One</display-name></channel>"
				+ "<programme start=\"" + xmltvTime.format(new Date(now - 1800000)) + "\" stop=\"" + xmltvTime.format(new Date(now + 1800000))
				+ "\" channel=\"one\"><title>Morning news</title><desc>Today.</desc></programme></tv>").getBytes("UTF-8"));
		// The playlist and the EPG are given as local paths, and both are set to download at
		// start.
		ProgramFixture p = ProgramFixture.start("<Settings><ProvPlaylistURL name=\"local\" value=\"" + m3u + "\"/>"
				+ "<EPGURL shortName=\"epg\" value=\"" + epg + "\"/><StartupPlaylistsDownload value=\"yes\"/>"
				+ "<StartupEPGDownload value=\"yes\"/></Settings>");
		final Display display = (Display) p.get("display");
		osd = display.osdScreen;

		ProgramFixture.click(display, lanbeto.LanbeTo.getMessage("display.controls.playMode"));
		assertEquals(2, p.lanbeTo.getGUIMode());
		final OSDChannelsWindow channels = (OSDChannelsWindow) field(osd, "osdChannelsWindow");
		waitFor(new Callable<Boolean>() {	// once the splash has finished
			public Boolean call() {
				return channels.isNeedToShow();
			}
		});
		// The selection starts in the first group.
		assertEquals("News", channels.getSelectedChannel().groupTitle);
		// Right moves to the first channel of the next group, and left returns to the first
		// channel of News.
		ProgramFixture.key(osd, KeyEvent.VK_RIGHT, 0);
		assertEquals("Movie Three", channels.getSelectedChannel().name);
		ProgramFixture.key(osd, KeyEvent.VK_LEFT, 0);
		assertEquals("News One", channels.getSelectedChannel().name);

		ProgramFixture.key(osd, KeyEvent.VK_E, 0);
		assertTrue(channels.isEPGSelected());
		waitFor(new Callable<Boolean>() {	// the grid picks the programme under the now marker when drawn
			public Boolean call() {
				return channels.getSelectedEPGProgramme() != null;
			}
		});
		assertEquals("Morning news", channels.getSelectedEPGProgramme().title);
		ProgramFixture.key(osd, KeyEvent.VK_I, 0);
		final OSDEPGInfoWindow programmeInfo = (OSDEPGInfoWindow) field(osd, "osdEPGInfoWindow");
		assertTrue(programmeInfo.isNeedToShow());
		// BACK_SPACE returns to the channel list, which shows at once while the info window fades
		// out.
		ProgramFixture.key(osd, KeyEvent.VK_BACK_SPACE, 0);
		assertTrue(channels.isNeedToShow());
		waitFor(new Callable<Boolean>() {	// it fades out
			public Boolean call() {
				return !programmeInfo.isNeedToShow();
			}
		});
		ProgramFixture.key(osd, KeyEvent.VK_E, 0);
		assertFalse(channels.isEPGSelected());

		ProgramFixture.key(osd, KeyEvent.VK_ENTER, 0);
		// Enter plays News One; the status must reach 1 before 3, and the server's one-second
		// delay leaves time to see 1.
		waitFor(status(1));
		waitFor(status(3));
		assertTrue(osd.graph != null);
		final OSDInfoBar infoBar = (OSDInfoBar) field(osd, "osdInfoBar");
		assertTrue(infoBar.isNeedToShow());
		ProgramFixture.key(osd, KeyEvent.VK_I, 0);
		waitFor(new Callable<Boolean>() {	// it fades out
			public Boolean call() {
				return !infoBar.isNeedToShow();
			}
		});
		ProgramFixture.key(osd, KeyEvent.VK_I, 0);
		assertTrue(infoBar.isNeedToShow());

		ProgramFixture.key(osd, KeyEvent.VK_MINUS, 0);
		// The float volume is compared with a tolerance of 0.001.
		assertEquals(0.975f, display.getVolume(), 0.001f);
		ProgramFixture.key(osd, KeyEvent.VK_M, 0);
		assertTrue(display.isMute());

		ProgramFixture.key(osd, KeyEvent.VK_P, 0);
		assertTrue(((OSDOptionsWindow) field(osd, "osdOptionsWindow")).isNeedToShow());
		ProgramFixture.key(osd, KeyEvent.VK_ENTER, 0);	// deinterlacing: Default -> On, saved with the channel
		final File settings = new File(p.appData, "settings.xml");
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Re-reads the settings file on each poll until the channel's saved options
				// contain deintMode="on".
				return new String(Files.readAllBytes(settings.toPath()), "UTF-8").contains("deintMode=\"on\"");
			}
		});
		// P again closes the options window.
		ProgramFixture.key(osd, KeyEvent.VK_P, 0);

		// Ctrl+Enter goes to full screen, and Ctrl+S then saves a screenshot into the data folder.
		ProgramFixture.key(osd, KeyEvent.VK_ENTER, KeyEvent.CTRL_DOWN_MASK);
		assertTrue(display.isFullScreen());
		ProgramFixture.key(osd, KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK);
		final File appData = p.appData;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// The folder must be non-empty, and some file name in it must contain
				// "Screenshot_".
				return appData.list().length > 0 && String.join(" ", appData.list()).contains("Screenshot_");
			}
		});
		ProgramFixture.key(osd, KeyEvent.VK_ESCAPE, 0);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !display.isFullScreen();
			}
		});

		// The Settings button of the OSD controls.
		osd.setLanbeToGUIMode(1);
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Back in settings mode, the display is put back into the main window's
				// jpDisplayAndLogo panel, which is read through the display's lanbeTo field.
				return display.getParent() == field(field(display, "lanbeTo"), "jpDisplayAndLogo");
			}
		});
		assertEquals(1, p.lanbeTo.getGUIMode());
		assertFalse(display.isFullScreen());
		// stop(0) returns without waiting for the endless handlers to finish.
		server.stop(0);
	}
}
