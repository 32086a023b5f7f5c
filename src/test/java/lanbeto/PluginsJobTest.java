package lanbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.swing.JComponent;

import org.junit.Test;

import com.niklabs.lanbeto.plugin.Plugin;
import com.niklabs.lanbeto.plugin.PluginIPTV;

import player.OSDPluginWindow;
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

	/** The root page lists a folder "More" and a clip; the folder lists "Clip A". */
	public static class ClipsPlugin implements Plugin {
		static String clip;
		boolean inFolder;

		public String getPluginName() { return "Clips"; }
		public Image getPluginIcon() { return null; }
		public boolean isProvideExtraData() { return true; }
		public void refresh() { inFolder = false; }
		public String[] getNames() { return inFolder ? new String[] {"Clip A"} : new String[] {"More", "Trailer"}; }
		public String[] getURLs() { return inFolder ? new String[] {clip} : new String[] {"more", clip}; }
		public String[] getThumbs() { return null; }
		public int[] getTypes() { return inFolder ? new int[] {1} : new int[] {2, 1}; }
		public boolean selectItem(int index) { return inFolder = index == 0; }
		public String getDescription(int index) { return "About " + getNames()[index]; }
		public boolean nextPage() { return false; }
		public boolean previousPage() { return false; }
	}

	private static void addClass(JarOutputStream jar, Class<?> type) throws Exception {
		String classFile = type.getName().replace('.', '/') + ".class";
		jar.putNextEntry(new JarEntry(classFile));
		InputStream in = PluginsJobTest.class.getResourceAsStream("/" + classFile);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			jar.write(buffer, 0, n);
		}
		in.close();
	}

	static Object field(Object o, String name) throws Exception {
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void pluginsFromThePluginsFolder() throws Exception {
		File dir = Files.createTempDirectory("plugins-job").toFile();
		ClipsPlugin.clip = new File(dir, "clip.ts").getPath();
		RandomAccessFile raf = new RandomAccessFile(ClipsPlugin.clip, "rw");
		raf.setLength(5000000);
		raf.close();
		File m3u = new File(dir, "tok.m3u");
		Files.write(m3u.toPath(), "#EXTM3U\n#EXTINF:-1,Tok One\nhttp://127.0.0.1:9/tok.ts?token=AAA\n".getBytes("UTF-8"));

		File plugins = new File("plugins");
		boolean madePlugins = plugins.mkdir();
		File jarFile = new File(plugins, "PluginsJobTest.jar");
		ProgramFixture p;
		try {
			JarOutputStream jar = new JarOutputStream(new FileOutputStream(jarFile));
			jar.putNextEntry(new JarEntry("META-INF/services/" + PluginIPTV.class.getName()));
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

		ProgramFixture.clickLater(p.lanbeTo.jfMainWin, LanbeTo.getMessage("display.controls.about"));
		ProgramFixture.click(ProgramFixture.dialog(LanbeTo.getMessage("display.controls.about")), "OK");

		Files.write(m3u.toPath(), "#EXTM3U\n#EXTINF:-1,Tok One\nhttp://127.0.0.1:9/tok.ts?token=BBB\n".getBytes("UTF-8"));
		p.call("downloadPlaylists", false, true);
		p.waitIdle();
		assertEquals(1, p.lanbeTo.alResultChannels.size());
		assertEquals("http://127.0.0.1:9/tok.ts?token=BBB", p.lanbeTo.alResultChannels.get(0).line2);
		assertFalse(p.lanbeTo.alResultChannels.get(0).lost);

		ProgramFixture.click(p.lanbeTo.jfMainWin, LanbeTo.getMessage("display.controls.playMode"));
		final JComponent osd = (JComponent) field(p.get("display"), "osdScreen");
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
		OSDPluginWindow clips = (OSDPluginWindow) field(osd, "osdPluginWindow");
		assertTrue(clips.isNeedToShow());
		Object info = field(clips, "osdPluginExtraInfoWindow");
		assertEquals("More", ((OSDListItem) field(info, "iTitle")).name);
		ProgramFixture.key(osd, KeyEvent.VK_ENTER, 0);	// opens the folder
		assertEquals("Clip A", ((OSDListItem) clips.getSelectedItem()).name);
		assertEquals("Clip A", ((OSDListItem) field(info, "iTitle")).name);
		ProgramFixture.key(osd, KeyEvent.VK_ENTER, 0);
		ProgramFixture.waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return field(osd, "graph") != null && "Clip A".equals(field(osd, "filename"));
			}
		}, 15000);
	}
}
