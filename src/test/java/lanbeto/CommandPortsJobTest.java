/*
 * Starts the program with its command ports and the data server enabled and drives each port from
 * outside. A plain connection to the download port makes the program download the playlists again,
 * seen as the second channel appended to the file appearing in the table. Two connections to the
 * full-screen port switch full screen on and then off. An http request to the data server returns
 * a playlist that already holds a channel appended after the last download, so the server
 * downloads before it answers. The fixed ports are checked free first, waiting for an earlier
 * test's program to release them.
 */
package lanbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.Callable;

import org.junit.Test;

/**
 * Job 11: the program's start opens the command ports 10004 (download playlists) and 10005
 * (cycle full screen) and, with "IPTV data server" set, the data server on 10006, which answers a
 * client with the freshly downloaded playlist. The ports must be free before the start, so that
 * this program owns them.
 */
public class CommandPortsJobTest {

	@Test
	public void commandPortsAndDataServer() throws Exception {
		// The command ports are tried on the loopback address and the data server port on any
		// address, as the null address binds all interfaces.
		free(LanbeTo.DOWNLOAD_PLAYLISTS, InetAddress.getLoopbackAddress());
		free(LanbeTo.CYCLE_FULLSCREEN, InetAddress.getLoopbackAddress());
		free(IPTVDataServer.PORT, null);
		File dir = Files.createTempDirectory("lanbeto-ports").toFile();
		File m3u = new File(dir, "list.m3u");
		Files.write(m3u.toPath(), "#EXTM3U\n#EXTINF:-1,One\nhttp://127.0.0.1:9/one\n".getBytes("UTF-8"));
		final ProgramFixture p = ProgramFixture.start("<Settings><ProvPlaylistURL name=\"local\" value=\"" + m3u.getPath()
				+ "\" encoding=\"UTF-8\" format=\"m3u\" epgName=\"\"/><StartupPlaylistsDownload value=\"yes\"/>"
				+ "<IPTVDataServerEnabled value=\"yes\"/></Settings>");
		assertEquals(1, p.lanbeTo.alResultChannels.size());

		// The file is changed before the connection, so the download the connection starts sees
		// two channels.
		append(m3u, "#EXTINF:-1,Two\nhttp://127.0.0.1:9/two\n");
		connect(LanbeTo.DOWNLOAD_PLAYLISTS);
		ProgramFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return p.lanbeTo.alResultChannels.size() == 2;
			}
		}, 20000);
		p.waitIdle();

		// Each connection switches full screen, so the second one must bring it back off.
		connect(LanbeTo.CYCLE_FULLSCREEN);
		waitFullScreen(p, true);
		connect(LanbeTo.CYCLE_FULLSCREEN);
		waitFullScreen(p, false);

		// Added after the last download; its URL can only be in the answer if the data server
		// downloads the playlist again.
		append(m3u, "#EXTINF:-1,Three\nhttp://127.0.0.1:9/three\n");
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + IPTVDataServer.PORT + IPTVDataServer.PLAYLIST_PATH).openConnection();
		// The long read timeout covers the download the server does before sending its response.
		con.setReadTimeout(30000);
		assertEquals(200, con.getResponseCode());
		InputStream in = con.getInputStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
		String playlist = body.toString("UTF-8");
		assertTrue(playlist, playlist.startsWith("#EXTM3U") && playlist.contains(",Two") && playlist.contains("http://127.0.0.1:9/three"));
	}

	/** Waits up to 10 s for a program of an earlier test to let the port go. */
	private static void free(int port, InetAddress addr) throws InterruptedException {
		// Up to 101 tries 100 ms apart, about 10 s, before the test fails.
		for (int i = 0; ; i++) {
			try {
				// A successful bind shows the port is free; the socket is closed at once so the
				// program can take it.
				new ServerSocket(port, 50, addr).close();
				return;
			} catch (IOException e) {
				if (i == 100) {
					fail("port " + port + " is held by another process; the program under test must own it (" + e.getMessage() + ")");
				}
				Thread.sleep(100);
			}
		}
	}

	private static void connect(int port) throws IOException {
		// The connection itself is the command; nothing is sent before it closes.
		new Socket(InetAddress.getLoopbackAddress(), port).close();
	}

	private static void append(File f, String text) throws IOException {
		Files.write(f.toPath(), text.getBytes("UTF-8"), StandardOpenOption.APPEND);
	}

	private static void waitFullScreen(final ProgramFixture p, final boolean on) throws Exception {
		ProgramFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return p.lanbeTo.display.isFullScreen() == on;
			}
		}, 10000);
	}
}
