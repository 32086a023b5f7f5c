package lanbeto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlaylistsDownloaderTest {

	/** A provider URL that is neither a local file nor http(s) gets "bad URL", and the reload chain still ends. */
	@Test
	public void aURLNeitherFileNorHttpIsABadURL() throws Exception {
		ProgramFixture p = ProgramFixture.start("<Settings><ProvPlaylistURL name=\"p\" value=\"file:///nowhere.m3u\" encoding=\"UTF-8\""
				+ " format=\"m3u\" epgName=\"\"/><StartupPlaylistsDownload value=\"yes\"/></Settings>");
		assertEquals(LanbeTo.getMessage("text.badURL"), p.lanbeTo.jtProvidersURLs.getValueAt(0, 5));
	}
}
