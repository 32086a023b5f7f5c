/*
 * Starts an IPTVDataServer for a LanbeTo whose makeActionIfNotBusy reacts only to the
 * playlist-download request, then checks the HTTP reply on the playlist path. With status 2 the
 * playlist set just before comes back with code 200; with status 3 the reply is 503. The static
 * answer, shared by both tests, picks the status before each GET.
 */
package lanbeto;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class IPTVDataServerTest {

	private static final String PLAYLIST = "#EXTM3U\n#EXTINF:-1 group-title=\"News\",News One\nhttp://127.0.0.1/news1\n";
	private static int answer = 0;	// status the stand-in reload chain ends with

	@BeforeClass
	public static void startServer() throws Exception {
		// The data folder is pointed at a fresh temporary directory before any LanbeTo is built,
		// so the test does not touch the user's own folder.
		LanbeTo.appDataDir = Files.createTempDirectory("lanbeto").toString() + File.separator;
		LanbeTo lanbeTo = new LanbeTo() {
			@Override
			public void makeActionIfNotBusy(int cmd) {
				if (cmd != DOWNLOAD_PLAYLISTS_REQUEST) return;
				// For status 2 the playlist is stored before the status is reported, so the server
				// has it by the time it answers.
				if (answer == 2) iptvDataServer.setPlaylist(new StringBuilder(PLAYLIST), 3);
				iptvDataServer.setDownloadPlaylistsStatus(answer, false);
			}
		};
		LanbeTo.iptvDataServer = new IPTVDataServer(lanbeTo);
		LanbeTo.iptvDataServer.start();
	}

	@AfterClass
	public static void forgetServer() {
		LanbeTo.iptvDataServer = null;
	}

	@Test
	public void answersWithThePlaylistAfterStatus2() throws Exception {
		answer = 2;
		assertEquals("200 " + PLAYLIST, get(IPTVDataServer.PLAYLIST_PATH));
	}

	@Test
	public void answersWithARefusalAfterStatus3() throws Exception {
		answer = 3;
		assertEquals("503", get(IPTVDataServer.PLAYLIST_PATH).substring(0, 3));
	}

	/** "code body" of a GET, waiting for the server thread to listen. */
	private static String get(String path) throws Exception {
		// Retries a refused connection every 100 ms, 51 tries in all (about five seconds), because
		// the server thread may not be listening yet. Any other error passes straight out.
		for (int i = 0; ; i++) {
			HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + IPTVDataServer.PORT + path).openConnection();
			con.setReadTimeout(5000);
			try {
				int code = con.getResponseCode();
				// For codes other than 200, HttpURLConnection puts the body on the error stream,
				// and getInputStream would throw.
				InputStream in = code == 200 ? con.getInputStream() : con.getErrorStream();
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) != -1; ) body.write(buf, 0, n);
				in.close();
				return code + " " + body.toString("UTF-8");
			} catch (ConnectException e) {
				if (i == 50) throw e;
				Thread.sleep(100);
			}
		}
	}

}
