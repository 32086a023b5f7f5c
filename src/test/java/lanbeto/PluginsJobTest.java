/*
 * Builds a jar in plugins/ of the working directory from two nested classes of this test, with
 * META-INF/services entries naming each one. It starts the program, which loads that folder, then
 * deletes the jar again. The token plug-in is checked through a playlist reload in which only the
 * ?token= part of the single address changes. The clips plug-in is driven by key actions on the
 * OSD screen, with its info window and thumbnail state read through reflection. A server socket
 * that never answers keeps one thumbnail loading until it is closed.
 */
package lanbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

import org.junit.Test;

import com.niklabs.lanbeto.plugin.Plugin;
import com.niklabs.lanbeto.plugin.PluginIPTV;

import player.OSDPluginWindow;
import player.OSDScreen;
import player.osdlib.OSDListWindow;
import player.osdlib.items.OSDListItem;

/**
 * Job 14: plug-in jars in plugins/ of the working directory. The IPTV plug-in gives the constant
 * form of stream addresses, so a channel whose address token changed is the same channel; the
 * video plug-in lists its items in the plug-in window and plays one. The About dialog opens.
 */
public class PluginsJobTest {

	/** Drops the token part of an address. */
	public static class TokenPlugin implements PluginIPTV {
		public String getConstantURL(String streamUrl) {
			int pos = streamUrl.indexOf("?token=");
			return pos == -1 ? streamUrl : streamUrl.substring(0, pos);
		}
	}

	/**
	 * The root page lists a folder "More" and a clip with a blank description; the folder lists
	 * "Clip A". Root pages: the first, an empty one, and one with "Last".
	 */
	public static class ClipsPlugin implements Plugin {
		/**
		 * These are static and set by the test before start, because the program makes its own
		 * instance from the jar.
		 */
		static String clip, thumb, slowThumb;
		boolean inFolder;
		int page;

		public String getPluginName() { return "Clips"; }
		public Image getPluginIcon() { return null; }
		public boolean isProvideExtraData() { return true; }
		public void refresh() { inFolder = false; page = 0; }
		/**
		 * Root pages by index: page 0 holds More and Trailer, page 1 is empty, and page 2 holds
		 * Last. Inside the folder only Clip A is listed, whatever the page.
		 */
		public String[] getNames() { return inFolder ? new String[] {"Clip A"} : new String[][] {{"More", "Trailer"}, {}, {"Last"}}[page]; }
		public String[] getURLs() { return inFolder ? new String[] {clip} : new String[][] {{"more", clip}, {}, {clip}}[page]; }
		/**
		 * Thumbnails exist only on root page 0: the file thumb for More and the never-answering
		 * URL for Trailer.
		 */
		public String[] getThumbs() { return inFolder || page > 0 ? null : new String[] {thumb, slowThumb}; }
		/**
		 * The types line up with the names: More is 2 and every clip is 1.
		 */
		public int[] getTypes() { return inFolder ? new int[] {1} : new int[][] {{2, 1}, {}, {1}}[page]; }
		/**
		 * Assigns and returns in one step. The result is true only for More on page 0, and any
		 * other selection also leaves the folder.
		 */
		public boolean selectItem(int index) { return inFolder = page == 0 && index == 0; }
		/**
		 * Trailer on the root page gets a description of two spaces, which the test opens on the
		 * info page.
		 */
		public String getDescription(int index) { return !inFolder && index == 1 ? "  " : "About " + getNames()[index]; }
		/**
		 * Paging is refused inside the folder and past either end; two RIGHT presses from page 0
		 * land on page 2.
		 */
		public boolean nextPage() { if (inFolder || page == 2) return false; page++; return true; }
		public boolean previousPage() { if (inFolder || page == 0) return false; page--; return true; }
	}

	private static void addClass(JarOutputStream jar, Class<?> type) throws Exception {
		// Uses the binary name, so lanbeto.PluginsJobTest$TokenPlugin is copied from the test
		// classpath as lanbeto/PluginsJobTest$TokenPlugin.class.
		String classFile = type.getName().replace('.', '/') + ".class";
		jar.putNextEntry(new JarEntry(classFile));
		InputStream in = PluginsJobTest.class.getResourceAsStream("/" + classFile);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			jar.write(buffer, 0, n);
		}
		in.close();
	}

	/**
	 * Finds only fields declared on the object's own class, private or not; an inherited field
	 * makes getDeclaredField throw.
	 */
	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static void waitForThumb(final OSDPluginWindow clips, final boolean shown) throws Exception {
		ProgramFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// True once whether a thumbnail is present equals shown.
				return (clips.getThumb() != null) == shown;
			}
		}, 5000);
	}

	@Test
	public void pluginsFromThePluginsFolder() throws Exception {
		File dir = Files.createTempDirectory("plugins-job").toFile();
		ClipsPlugin.clip = new File(dir, "clip.ts").getPath();
		RandomAccessFile raf = new RandomAccessFile(ClipsPlugin.clip, "rw");
		// Sized to 5,000,000 bytes so the player has a real file at the clip path.
		raf.setLength(5000000);
		raf.close();
		File thumbFile = new File(dir, "thumb.png");
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", thumbFile);
		ClipsPlugin.thumb = thumbFile.toURI().toString();
		// Accepts connections and never answers, so that thumbnail stays loading.
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		ClipsPlugin.slowThumb = "http://127.0.0.1:" + silent.getLocalPort() + "/slow.png";
		File m3u = new File(dir, "tok.m3u");
		Files.write(m3u.toPath(), "#EXTM3U\n#EXTINF:-1,Tok One\nhttp://127.0.0.1:9/tok.ts?token=AAA\n".getBytes("UTF-8"));

		File plugins = new File("plugins");
		// mkdir reports whether it made the folder, so only a folder made here is removed
		// afterwards.
		boolean madePlugins = plugins.mkdir();
		File jarFile = new File(plugins, "PluginsJobTest.jar");
		ProgramFixture p;
		try {
			// The jar is written and the program started inside try, so the jar is deleted even if
			// start fails. By then ProgramFixture has already run loadPlugins on the folder.
			JarOutputStream jar = new JarOutputStream(new FileOutputStream(jarFile));
			jar.putNextEntry(new JarEntry("META-INF/services/" + PluginIPTV.class.getName()));
			// Each service entry holds the binary name of the class that implements it.
			jar.write(TokenPlugin.class.getName().getBytes("UTF-8"));
			jar.putNextEntry(new JarEntry("META-INF/services/" + Plugin.class.getName()));
			jar.write(ClipsPlugin.class.getName().getBytes("UTF-8"));
			addClass(jar, TokenPlugin.class);
			addClass(jar, ClipsPlugin.class);
			jar.close();
			p = ProgramFixture.start("<Settings><ProvPlaylistURL name=\"tok\" value=\"" + m3u + "\"/>"
					+ "<StartupPlaylistsDownload value=\"yes\"/></Settings>");
		} finally {
			jarFile.delete();
			if (madePlugins) {
				plugins.delete();
			}
		}

		// The About dialog is modal, so it is opened with clickLater and closed through its OK
		// button.
		ProgramFixture.clickLater(p.lanbeTo.jfMainWin, LanbeTo.getMessage("display.controls.about"));
		ProgramFixture.click(ProgramFixture.dialog(LanbeTo.getMessage("display.controls.about")), "OK");

		// Only the token changes. After the reload the single channel must take the new address
		// and not be marked lost, which TokenPlugin's constant form of the two addresses allows.
		Files.write(m3u.toPath(), "#EXTM3U\n#EXTINF:-1,Tok One\nhttp://127.0.0.1:9/tok.ts?token=BBB\n".getBytes("UTF-8"));
		p.call("downloadPlaylists", false, true);
		p.waitIdle();
		assertEquals(1, p.lanbeTo.alResultChannels.size());
		assertEquals("http://127.0.0.1:9/tok.ts?token=BBB", p.lanbeTo.alResultChannels.get(0).line2);
		assertFalse(p.lanbeTo.alResultChannels.get(0).lost);

		ProgramFixture.click(p.lanbeTo.jfMainWin, LanbeTo.getMessage("display.controls.playMode"));
		final JComponent osd = (JComponent) field(p.get("display"), "osdScreen");
		// S is expected to show the source selection window.
		ProgramFixture.key(osd, KeyEvent.VK_S, 0);
		final OSDListWindow sources = (OSDListWindow) field(osd, "osdSourceModeWindow");
		assertTrue(sources.isNeedToShow());
		sources.setSelectedItemNum(2);	// IPTV, Files, Clips
		ProgramFixture.key(osd, KeyEvent.VK_ENTER, 0);
		ProgramFixture.waitFor(new Callable<Boolean>() {	// it fades out
			public Boolean call() {
				return !sources.isNeedToShow();
			}
		}, 5000);
		final OSDPluginWindow clips = (OSDPluginWindow) field(osd, "osdPluginWindow");
		assertTrue(clips.isNeedToShow());
		// The info window's title item names the selected entry, More at first.
		Object info = field(clips, "osdPluginExtraInfoWindow");
		assertEquals("More", ((OSDListItem) field(info, "iTitle")).name);
		try {
			// More's file thumbnail arrives, but Trailer's never does, so moving down must clear
			// the shown thumbnail rather than keep More's.
			waitForThumb(clips, true);
			ProgramFixture.key(osd, KeyEvent.VK_DOWN, 0);	// Trailer: its thumbnail never comes
			waitForThumb(clips, false);
			// E opens the info page for Trailer's blank description. A render is forced on the
			// event thread, and the second E closes the page again.
			ProgramFixture.key(osd, KeyEvent.VK_E, 0);		// the info page with the blank description
			ProgramFixture.onEDT(new Callable<Object>() {
				public Object call() throws Exception {
					return ((OSDScreen) osd).renderScreen();
				}
			});
			ProgramFixture.key(osd, KeyEvent.VK_E, 0);
			ProgramFixture.key(osd, KeyEvent.VK_UP, 0);		// back on More, its thumbnail comes again
			waitForThumb(clips, true);
		} finally {
			// Closing the socket ends the pending thumbnail request, also when a wait above times
			// out.
			silent.close();
		}
		ProgramFixture.key(osd, KeyEvent.VK_RIGHT, 0);		// the empty page
		ProgramFixture.key(osd, KeyEvent.VK_RIGHT, 0);
		// The second RIGHT moves past the empty page 1 to page 2, whose only entry, Last, is
		// selected.
		assertEquals("Last", ((OSDListItem) clips.getSelectedItem()).name);
		ProgramFixture.key(osd, KeyEvent.VK_LEFT, 0);
		ProgramFixture.key(osd, KeyEvent.VK_LEFT, 0);
		// Two LEFT presses return to page 0 and its first entry, More.
		assertEquals("More", ((OSDListItem) field(info, "iTitle")).name);
		ProgramFixture.key(osd, KeyEvent.VK_ENTER, 0);	// opens the folder
		assertEquals("Clip A", ((OSDListItem) clips.getSelectedItem()).name);
		assertEquals("Clip A", ((OSDListItem) field(info, "iTitle")).name);
		ProgramFixture.key(osd, KeyEvent.VK_ENTER, 0);
		// Play is taken as started once the OSD screen's graph field is set and its filename field
		// reads Clip A; the wait allows 15 seconds.
		ProgramFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field(osd, "graph") != null && "Clip A".equals(field(osd, "filename"));
			}
		}, 15000);
	}
}
