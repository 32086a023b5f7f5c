/*
 * Starts the program with a provider playlist of two channels, a logos folder holding two solid
 * 32×32 PNGs, and a media-centre playlist path. It then presses the logo buttons in turn and reads
 * the written M3U after each press. Auto-match is expected to give One TV the file named after it
 * and Two TV none. Set, unset and unset-all then change one channel or both. The logo panel is
 * painted off-screen to check it previews the chosen file, and each check looks for exact #EXTINF
 * lines built by line.
 */
package lanbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * Job 6: logos of the logos folder named in the properties are set, auto-matched, unset and unset
 * all on the channel table, as tvg-logo in the media-centre M3U; the Logo panel previews the
 * selected logo file.
 */
public class LogosJobTest {

	@Test
	public void logosAreConnectedAndPreviewed() throws Exception {
		File dir = Files.createTempDirectory("lanbeto-logos").toFile();
		File logos = new File(dir, "logos");
		logos.mkdir();
		picture(new File(logos, "One TV.png"), Color.RED);
		picture(new File(logos, "other.png"), Color.BLUE);
		File m3u = new File(dir, "list.m3u");
		File result = new File(dir, "result.m3u");
		Files.write(m3u.toPath(), "#EXTM3U\n#EXTINF:-1,One TV\nudp://@239.0.0.1:1234\n#EXTINF:-1,Two TV\nudp://@239.0.0.2:1234\n".getBytes("UTF-8"));
		final ProgramFixture p = ProgramFixture.start("<Settings><ProvPlaylistURL name=\"local\" value=\"" + m3u.getPath()
				+ "\" encoding=\"UTF-8\" format=\"m3u\" epgName=\"\"/><StartupPlaylistsDownload value=\"yes\"/>"
				+ "<LogosDirectory value=\"" + logos.getPath() + "\"/><XBMCPlaylist value=\"" + result.getPath() + "\"/></Settings>");
		JFrame win = p.lanbeTo.jfMainWin;
		JTable files = (JTable) p.get("jtLogos");
		// The two image files in the folder make two rows in the logo file table.
		assertEquals(2, files.getRowCount());

		ProgramFixture.click(win, LanbeTo.getMessage("button.tooltip.autoLogo"));
		assertLogos(result, "One TV.png", null);

		// Two TV (row 1) gets other.png by hand; the preview shows the selected file.
		ProgramFixture.select(p.lanbeTo.jtResultTable, 1);
		ProgramFixture.select(files, 1);
		final JComponent logo = (JComponent) p.get("logo");
		BufferedImage shown = ProgramFixture.onEDT(new Callable<BufferedImage>() {
			public BufferedImage call() {
				BufferedImage image = new BufferedImage(logo.getWidth(), logo.getHeight(), BufferedImage.TYPE_INT_RGB);
				logo.paint(image.getGraphics());
				return image;
			}
		});
		// Row 1 is expected to be other.png, whose solid blue must fill the centre of the preview.
		assertEquals(Color.BLUE.getRGB(), shown.getRGB(logo.getWidth() / 2, logo.getHeight() / 2));
		ProgramFixture.click(win, LanbeTo.getMessage("button.tooltip.setLogo"));
		assertLogos(result, "One TV.png", "other.png");

		// Unset acts on the selected channel only: One TV loses its logo while Two TV keeps
		// other.png.
		ProgramFixture.select(p.lanbeTo.jtResultTable, 0);
		ProgramFixture.click(win, LanbeTo.getMessage("button.tooltip.unsetLogo"));
		assertLogos(result, null, "other.png");

		// Unset-all first asks in a modal question dialog, so the click is queued and that
		// dialog's Yes button is found by its look-and-feel text.
		ProgramFixture.clickLater(win, LanbeTo.getMessage("button.tooltip.unsetAllLogo"));
		JDialog d = ProgramFixture.dialog(LanbeTo.getMessage("messageDialog.question"));
		ProgramFixture.click(d, UIManager.getString("OptionPane.yesButtonText"));
		p.waitIdle();
		assertLogos(result, null, null);
	}

	private static void assertLogos(File result, String one, String two) throws Exception {
		String text = new String(Files.readAllBytes(result.toPath()), "UTF-8");
		assertTrue(text, text.contains(line(one, "One TV")) && text.contains(line(two, "Two TV")));
	}

	private static String line(String logo, String name) {
		// For example, line("other.png", "Two TV") gives #EXTINF:-1 tvg-logo="other.png",Two TV
		// plus the platform line separator; with a null logo the attribute is left out.
		return "#EXTINF:-1" + (logo == null ? "" : " tvg-logo=\"" + logo + "\"") + "," + name + System.lineSeparator();
	}

	private static void picture(File file, Color color) throws Exception {
		// A single colour over the whole image lets any pixel of the preview tell which file is
		// shown.
		BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		Graphics g = image.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, 32, 32);
		g.dispose();
		ImageIO.write(image, "png", file);
	}

}
