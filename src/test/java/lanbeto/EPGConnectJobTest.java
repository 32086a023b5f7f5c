/*
 * Builds a three-channel M3U and an XMLTV file with one channel and one programme per id, starts
 * the program with both loaded and then edits the EPG links through the main window's buttons.
 * After each step the written result EPG file must hold a channel and its programme for exactly
 * the connected ids. One TV starts connected through its tvg-id; Two TV is linked by hand, Three
 * by the auto button matching names; unset drops One TV, and unset all, once confirmed, leaves no
 * id.
 */
package lanbeto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * Job 5: EPG set, auto, unset and unset all on the channel table; each writes the result EPG file
 * named in the properties with the programmes of the connected channels only.
 */
public class EPGConnectJobTest {

	@Test
	public void connectedChannelsMakeTheResultEPG() throws Exception {
		File dir = Files.createTempDirectory("lanbeto-epgconnect").toFile();
		File m3u = new File(dir, "list.m3u");
		File xml = new File(dir, "epg.xml");
		File result = new File(dir, "result.xml");
		Files.write(m3u.toPath(), ("#EXTM3U\n#EXTINF:-1 tvg-id=\"one.tv\" group-title=\"News\",One TV\nudp://@239.0.0.1:1234\n"
				+ "#EXTINF:-1,Two TV\nudp://@239.0.0.2:1234\n#EXTINF:-1,Three\nudp://@239.0.0.3:1234\n").getBytes("UTF-8"));
		StringBuilder tv = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><tv>");
		// Each entry is "id/display name"; only One TV's M3U line has a tvg-id, and Two TV's
		// display name "Two" does not match its channel name.
		for (String id : new String[] {"one.tv/One TV", "two.tv/Two", "three.tv/Three"}) {
			String[] s = id.split("/");
			tv.append("<channel id=\"" + s[0] + "\"><display-name>" + s[1] + "</display-name></channel>"
					+ "<programme start=\"20200101000000 +0000\" stop=\"20991231000000 +0000\" channel=\"" + s[0] + "\"><title>T</title></programme>");
		}
		Files.write(xml.toPath(), tv.append("</tv>").toString().getBytes("UTF-8"));
		final ProgramFixture p = ProgramFixture.start("<Settings><ProvPlaylistURL name=\"local\" value=\"" + m3u.getPath()
				+ "\" encoding=\"UTF-8\" format=\"m3u\" epgName=\"\"/><StartupPlaylistsDownload value=\"yes\"/><StartupEPGDownload value=\"yes\"/>"
				+ "<EPGURL shortName=\"epg\" value=\"" + xml.getPath() + "\" jtvFormat=\"no\" jtvFileEncoding=\"\" jtvDataEncoding=\"\"/>"
				+ "<EPGFile value=\"" + result.getPath() + "\"/></Settings>");
		JFrame win = p.lanbeTo.jfMainWin;
		// Right after the start only One TV is connected, through its tvg-id.
		assertEquals(result, "one.tv");

		// Two TV (row 1) gets the EPG channel "Two" by hand; Three finds "Three" by name.
		ProgramFixture.select(p.lanbeTo.jtResultTable, 1);
		ProgramFixture.select(p.lanbeTo.jtEPG, index(p.lanbeTo.jtEPG, "Two"));
		ProgramFixture.click(win, LanbeTo.getMessage("button.tooltip.setEPG"));
		p.waitIdle();
		assertEquals(result, "one.tv", "two.tv");
		// Auto links Three by name; Two TV keeps the link set by hand.
		ProgramFixture.click(win, LanbeTo.getMessage("button.tooltip.autoEPG"));
		p.waitIdle();
		assertEquals(result, "one.tv", "two.tv", "three.tv");

		ProgramFixture.select(p.lanbeTo.jtResultTable, 0);
		ProgramFixture.click(win, LanbeTo.getMessage("button.tooltip.unsetEPG"));
		p.waitIdle();
		assertEquals(result, "two.tv", "three.tv");

		// The unset-all click runs later because it opens a modal confirmation, which the test
		// answers from its own thread.
		ProgramFixture.clickLater(win, LanbeTo.getMessage("button.tooltip.unsetAllEPG"));
		JDialog d = ProgramFixture.dialog(LanbeTo.getMessage("messageDialog.question"));
		ProgramFixture.click(d, UIManager.getString("OptionPane.yesButtonText"));
		p.waitIdle();
		assertEquals(result);
	}

	/** The result EPG file holds a channel and its programme for exactly these ids. */
	private static void assertEquals(File result, String... ids) throws Exception {
		String text = new String(Files.readAllBytes(result.toPath()), "UTF-8");
		for (String id : new String[] {"one.tv", "two.tv", "three.tv"}) {
			boolean wanted = java.util.Arrays.asList(ids).contains(id);
			assertTrue(text, !wanted || text.contains("<channel id=\"" + id + "\"") && text.contains("channel=\"" + id + "\""));
			// An id not wanted must not appear anywhere in the file, not only as a channel
			// element.
			assertFalse(text, !wanted && text.contains(id));
		}
	}

	private static int index(JTable table, String value) {
		for (int i = 0; i < table.getRowCount(); i++) {
			if (value.equals(table.getValueAt(i, 0))) {
				return i;
			}
		}
		// -1 when no row holds the value.
		return -1;
	}

}
