/*
 * Writes a two-channel M3U whose tvg-shift values are a quoted two-digit 10 and an unquoted -12.
 * It loads the file with PlaylistLoader.loadM3U and checks the return value 0, the channel count
 * and each parsed tvgShift.
 */
package lanbeto;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PlaylistLoaderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readsTwoDigitAndNegativeTvgShift() throws Exception {
		File m3u = tmp.newFile("p.m3u");
		Writer w = new OutputStreamWriter(new FileOutputStream(m3u), "UTF8");
		w.write("#EXTM3U\n"
				+ "#EXTINF:-1 tvg-shift=\"10\",Far\nudp://@239.1.1.1:1234\n"
				+ "#EXTINF:-1 tvg-shift=-12,West\nudp://@239.1.1.2:1234\n");
		w.close();
		ArrayList<ChannelInfo> channels = new ArrayList<ChannelInfo>();
		// The test treats a return value of 0 as a successful load.
		assertEquals(0, new PlaylistLoader().loadM3U(m3u.getPath(), channels, "prov", true));
		assertEquals(2, channels.size());
		assertEquals(10, channels.get(0).tvgShift);
		assertEquals(-12, channels.get(1).tvgShift);
	}
}
