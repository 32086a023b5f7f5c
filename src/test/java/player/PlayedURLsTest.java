/*
 * Sends one entry through PlayedURLs.save and then load in a temporary data folder, and checks
 * that it comes back the same.
 */
package player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.util.HashMap;

import lanbeto.LanbeTo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlayedURLsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void savesAndLoadsBackAnEntry() {
		String appDataDir = LanbeTo.appDataDir;
		// appDataDir is a shared static, so it is restored in finally to leave other tests their
		// folder.
		LanbeTo.appDataDir = tmp.getRoot().getPath() + File.separator;
		try {
			// The new folder has no file yet, and load is expected to return null rather than an
			// empty map.
			assertNull(PlayedURLs.load());

			HashMap<String, String[]> hmPlayedURLs = new HashMap<String, String[]>();
			// The key and the three string values must come back unchanged and in the same order.
			hmPlayedURLs.put("-1234567", new String[]{"600000", "0.25", "1700000000000"});
			PlayedURLs.save(hmPlayedURLs);

			HashMap<String, String[]> loaded = PlayedURLs.load();
			assertEquals(1, loaded.size());
			assertArrayEquals(new String[]{"600000", "0.25", "1700000000000"}, loaded.get("-1234567"));
		} finally {
			LanbeTo.appDataDir = appDataDir;
		}
	}
}
