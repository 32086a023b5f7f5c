/*
 * Checks the order of the OSD files list: the parent entry, then folders, then files by name. A
 * small subclass reads the names of the window's items after setFolder has filled them. The screen
 * and the bundle are set up once, as the program does at start.
 */
package player;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;

import lanbeto.LanbeTo;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import player.osdlib.OSDItem;
import player.osdlib.items.OSDListItem;

public class OSDFilesWindowTest {
	private static OSDScreen screen;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Reads the names of the listed items.
	 */
	private static class ListedFilesWindow extends OSDFilesWindow {
		ListedFilesWindow() {
			super(screen, 0, 0, 0.35, 0.7);
		}

		/**
		 * Casts every item to OSDListItem, so an item of any other type fails the test.
		 */
		List<String> names() {
			List<String> names = new ArrayList<String>();
			for (OSDItem item : osdItems) {
				names.add(((OSDListItem) item).name);
			}
			return names;
		}
	}

	@BeforeClass
	public static void createScreen() throws Exception {
		// The screen's parts read their texts from the bundle that the program loads at start.
		Field messages = LanbeTo.class.getDeclaredField("messages");
		messages.setAccessible(true);
		// messages is a private static of LanbeTo that the program fills at start; here it is set
		// directly so the screen parts can look up their texts.
		messages.set(null, ResourceBundle.getBundle("resources/Messages"));
		screen = new OSDScreen(null, false, 1);
	}

	@Test
	public void listsParentThenFoldersThenFiles() throws Exception {
		File dir = tmp.newFolder("media");
		// The entries are created out of order, b before a with a folder in between, so the
		// expected list proves sorting rather than creation order.
		new File(dir, "b.mkv").createNewFile();
		new File(dir, "Series").mkdir();
		new File(dir, "a.avi").createNewFile();

		ListedFilesWindow window = new ListedFilesWindow();
		window.setFolder(dir.getPath());
		// The folder is kept as an absolute path with a trailing separator.
		assertEquals(dir.getAbsolutePath() + File.separator, window.getFolder());
		assertEquals(Arrays.asList("..", "Series", "a.avi", "b.mkv"), window.names());
	}
}
