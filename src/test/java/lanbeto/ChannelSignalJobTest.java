/*
 * Runs the signal check on two http channels from the channel table's popup menu and checks the
 * noSignal flags and the media-centre M3U. A local thread serves the live stream, while the dead
 * URL points at a loopback port that was reserved and then closed, so connecting to it is refused.
 * The test scans all channels, clears the flag on the dead row, then scans only that row, waiting
 * each time until the check has finished and the flag has the wanted value. A dead channel must be
 * missing from the written M3U while flagged and present again once the flag is cleared.
 */
package lanbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;

import org.junit.Test;

/**
 * Job 8: the channel signal check from the channel table's popup menu (all, selected, clear) runs
 * through the dsj stand-in: a served http stream keeps its signal, a dead one is marked and left
 * out of the media-centre M3U.
 */
public class ChannelSignalJobTest {

	@Test
	public void deadStreamIsMarkedAndLeftOutOfTheM3U() throws Exception {
		// Port 0 lets the system pick a free loopback port, read back below to build the live URL.
		final ServerSocket live = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread server = new Thread() {
			public void run() {
				try {
					while (true) {
						Socket s = live.accept();
						// The request is read once so the client has sent it before the reply is
						// written; its content is ignored.
						s.getInputStream().read(new byte[4096]);
						OutputStream out = s.getOutputStream();
						out.write("HTTP/1.0 200 OK\r\nContent-Type: video/mp2t\r\n\r\n".getBytes("ISO-8859-1"));
						// Fifty zero-filled 188-byte packets, 9400 bytes, give the check a stream
						// body to read before the socket closes.
						out.write(new byte[188 * 50]);
						s.close();
					}
				} catch (Exception e) {
				}
			}
		};
		server.setDaemon(true);
		server.start();
		// Binding and then closing this socket reserves a port number nothing listens on, so the
		// dead URL gets a refused connection.
		ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final String liveURL = "http://127.0.0.1:" + live.getLocalPort() + "/live.ts";
		final String deadURL = "http://127.0.0.1:" + closed.getLocalPort() + "/dead.ts";
		closed.close();

		File dir = Files.createTempDirectory("lanbeto-signal").toFile();
		File m3u = new File(dir, "list.m3u");
		final File result = new File(dir, "result.m3u");
		Files.write(m3u.toPath(), ("#EXTM3U\n#EXTINF:-1,Live\n" + liveURL + "\n#EXTINF:-1,Dead\n" + deadURL + "\n").getBytes("UTF-8"));
		final ProgramFixture p = ProgramFixture.start("<Settings><ProvPlaylistURL name=\"local\" value=\"" + m3u.getPath()
				+ "\" encoding=\"UTF-8\" format=\"m3u\" epgName=\"\"/><StartupPlaylistsDownload value=\"yes\"/>"
				+ "<ChannelsWaitingTimeout value=\"2\"/><XBMCPlaylist value=\"" + result.getPath() + "\"/></Settings>");
		assertEquals(2, p.lanbeTo.alResultChannels.size());
		// The table order of the two channels is not fixed by the test, so the dead row is found
		// by name and the live row is 1 - dead.
		final int dead = "Dead".equals(p.lanbeTo.alResultChannels.get(0).name) ? 0 : 1;

		// The live row is selected, but the item scans every channel that is not hidden, so the
		// dead one is checked as well.
		menu(p, 1 - dead, LanbeTo.getMessage("menuItem.scanAllNotHiddenChannels"));
		waitSignal(p, dead, true);
		String m3uText = new String(Files.readAllBytes(result.toPath()), "UTF-8");
		assertTrue(m3uText, m3uText.contains(liveURL));
		assertFalse(m3uText, m3uText.contains(deadURL));
		assertFalse("the served stream keeps its signal", p.lanbeTo.alResultChannels.get(1 - dead).noSignal);

		menu(p, dead, LanbeTo.getMessage("menuItem.removeNoSignalFlagInSelection"));
		waitSignal(p, dead, false);
		assertTrue(new String(Files.readAllBytes(result.toPath()), "UTF-8").contains(deadURL));

		menu(p, dead, LanbeTo.getMessage("menuItem.scanSelectedChannels"));
		waitSignal(p, dead, true);
		assertFalse(new String(Files.readAllBytes(result.toPath()), "UTF-8").contains(deadURL));
	}

	private static void waitSignal(final ProgramFixture p, final int row, final boolean noSignal) throws Exception {
		ProgramFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both conditions are needed: the flag alone could already match before a new
				// check starts, so the poll also waits for the check to stop running.
				return !p.lanbeTo.display.isCheckingStreamAlive() && p.lanbeTo.alResultChannels.get(row).noSignal == noSignal;
			}
		}, 20000);
	}

	/** Selects the row, opens the table's popup menu as a right click does and clicks the item. */
	private static void menu(final ProgramFixture p, final int row, final String text) throws Exception {
		ProgramFixture.onEDT(new Callable<Object>() {
			public Object call() throws Exception {
				JTable t = p.lanbeTo.jtResultTable;
				t.setRowSelectionInterval(row, row);
				Rectangle r = t.getCellRect(row, 0, true);
				// Button 3 with popupTrigger true, as a right click on the row's first cell, makes
				// the table show its popup.
				t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
				JPopupMenu menu = (JPopupMenu) p.get("jpmResultChannels");
				JMenuItem item = ProgramFixture.item(menu, text);
				// Here the item is clicked inside the same event-thread call, as none of these
				// three items opens a dialog that would block it.
				menu.setVisible(false);
				item.doClick();
				return null;
			}
		});
	}

}
