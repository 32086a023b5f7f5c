/*
 * Drives the channel table's popup menu of a running program over a four-channel local M3U and
 * checks each effect in the written media-centre M3U or in settings.xml. Each step goes through
 * menu(), which selects a row, opens the popup with a synthetic right click, clicks the item and
 * answers any input dialog, then waits for the program to go idle. Steps build on one another: the
 * renames, group moves, shift and radio flag set early are all visible in the sort-order and
 * lost-channel checks later. The test then rewrites the provider copy in the data folder and
 * reloads, so one channel turns lost and can be removed from the menu.
 */
package lanbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * Job 7: the channel table's popup menu (groups, rename, show/hide, lost channels, EPG shift,
 * radio, playback options, sorting) and the move buttons change the channels, settings.xml and the
 * media-centre M3U.
 */
public class ChannelMenuJobTest {

	/**
	 * Shared by the helpers, so they must only run after the fixture has started in the test.
	 */
	private ProgramFixture p;
	private File result;

	@Test
	public void popupMenuEditsTheChannels() throws Exception {
		File dir = Files.createTempDirectory("lanbeto-menu").toFile();
		File m3u = new File(dir, "list.m3u");
		result = new File(dir, "result.m3u");
		// Two channels carry a group and two have none, so grouping, ungrouping and group sorting
		// all have cases to act on.
		Files.write(m3u.toPath(), ("#EXTM3U\n#EXTINF:-1 group-title=\"News\",One TV\nudp://@239.0.0.1:1234\n#EXTINF:-1,Two TV\nudp://@239.0.0.2:1234\n"
				+ "#EXTINF:-1 group-title=\"Sport\",Three\nudp://@239.0.0.3:1234\n#EXTINF:-1,Four FM\nudp://@239.0.0.4:1234\n").getBytes("UTF-8"));
		p = ProgramFixture.start("<Settings><ProvPlaylistURL name=\"local\" value=\"" + m3u.getPath()
				+ "\" encoding=\"UTF-8\" format=\"m3u\" epgName=\"\"/><StartupPlaylistsDownload value=\"yes\"/>"
				+ "<XBMCPlaylist value=\"" + result.getPath() + "\"/></Settings>");

		// Row 1 is Two TV, which is first moved into a new group and then renamed, so the checked
		// line shows both changes.
		menu(1, "menuItem.addChannelsToNewGroup", "Movies");
		menu(1, "menuItem.renameChannel", "Deux");
		assertLine("group-title=\"Movies\",Deux");
		// A null key makes menu() match the item by its visible text, here the existing group name
		// listed in the menu, with no dialog to answer.
		menu(1, null, "Sport");	// the groups listed in the menu
		assertLine("group-title=\"Sport\",Deux");
		menu(1, "menuItem.removeChannelsFromGroup", null);
		assertLine("#EXTINF:-1,Deux");
		menu(0, "menuItem.renameGroup", "Info");
		// The "+2" item sets the EPG shift, which shows up as tvg-shift="2" in the line checked
		// below, next to the renamed group and the radio flag.
		menu(0, null, "+2");
		menu(0, "menuItem.setChannelsAsRadio", null);
		assertLine("#EXTINF:-1 tvg-shift=\"2\" group-title=\"Info\" radio=\"true\",One TV");
		menu(0, "osd.zoom.fitWidth", null);
		assertTrue(settings().contains("zoom=\"fitWidth\""));
		menu(2, "menuItem.hideSelectedChannels", null);
		assertTrue(!text(result).contains("Three"));
		menu(2, "menuItem.showSelectedChannels", null);
		assertLine("group-title=\"Sport\",Three");

		// Sorting all channels orders by name alone, so the renamed Deux comes first.
		menu(0, "menuItem.sorting.allChannels", null);
		assertOrder("Deux", "Four FM", "One TV", "Three");
		// Group sorting puts the grouped channels, One TV in Info and Three in Sport, before the
		// ungrouped Deux and Four FM.
		menu(0, "menuItem.sorting.allGroups", null);
		assertOrder("One TV", "Three", "Deux", "Four FM");
		ProgramFixture.onEDT(new Callable<Object>() {
			public Object call() throws Exception {
				// Row 3 is Deux after group sorting; moving it up swaps it with Four FM.
				p.lanbeTo.jtResultTable.setRowSelectionInterval(3, 3);
				return null;
			}
		});
		ProgramFixture.click(p.lanbeTo.jfMainWin, LanbeTo.getMessage("button.tooltip.moveSelectedChannelsUp"));
		assertOrder("One TV", "Three", "Four FM", "Deux");
		// Provider ordering goes back to the order of the source playlist, where Deux (formerly
		// Two TV) is second.
		menu(0, "menuItem.sorting.setProvOrdering", null);
		assertOrder("One TV", "Deux", "Three", "Four FM");

		// Four FM leaves the provider's playlist: it is kept as lost until removed from the menu.
		Files.write(new File(p.appData, "local.m3u").toPath(), text(m3u).replace("#EXTINF:-1,Four FM\nudp://@239.0.0.4:1234\n", "").getBytes("UTF-8"));
		// Reloading reads the shortened provider copy, so Four FM is no longer in it and stays in
		// the list only as a lost channel.
		ProgramFixture.click(p.lanbeTo.jfMainWin, LanbeTo.getMessage("button.reloadFiles"));
		p.waitIdle();
		// After provider ordering Four FM is still the last row, index 3.
		assertTrue(p.lanbeTo.alResultChannels.get(3).lost);
		menu(3, "menuItem.removeLostInSelection", null);
		assertTrue(!settings().contains("Four FM") && !text(result).contains("Four FM"));
	}

	/**
	 * Selects the row, opens the popup menu as a right click does and clicks the item with this
	 * bundle key (or, with key null, this text); an input dialog it opens is answered.
	 */
	private void menu(final int row, final String key, final String text) throws Exception {
		final JMenuItem item = ProgramFixture.onEDT(new Callable<JMenuItem>() {
			public JMenuItem call() throws Exception {
				JTable t = p.lanbeTo.jtResultTable;
				t.setRowSelectionInterval(row, row);
				Rectangle r = t.getCellRect(row, 0, true);
				// The press is sent with popupTrigger true and button 3, as a right click on the
				// first cell of the row, so the table's listener shows the popup.
				t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, r.x + 5, r.y + 5, 1, true, MouseEvent.BUTTON3));
				JPopupMenu menu = (JPopupMenu) p.get("jpmResultChannels");
				// The menu is hidden right away; its items still exist and can be clicked
				// programmatically once looked up.
				menu.setVisible(false);
				return ProgramFixture.item(menu, key == null ? text : LanbeTo.getMessage(key));
			}
		});
		assertNotNull(key + " " + text, item);
		// The click runs later on the event thread because an item may open a modal input dialog,
		// which would block onEDT; the test thread stays free to find and answer it.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				item.doClick();
			}
		});
		// A dialog is expected only when both a key and a text are given; with a null key the text
		// was the item label, and with a null text the item needs no input.
		if (key != null && text != null) {
			JDialog d = ProgramFixture.dialog(UIManager.getString("OptionPane.inputDialogTitle"));
			ProgramFixture.find(d, JTextField.class, null).setText(text);
			ProgramFixture.click(d, UIManager.getString("OptionPane.okButtonText"));
		}
		p.waitIdle();
	}

	private void assertLine(String line) throws Exception {
		String text = text(result);
		// Appending the line separator makes the match end at the line end, so
		// "group-title=\"Sport\",Deux" cannot match a longer line that merely starts with it.
		assertTrue(text, text.contains(line + System.lineSeparator()));
	}

	private void assertOrder(String... names) throws Exception {
		StringBuilder order = new StringBuilder();
		// Takes the name after the last comma of every #EXTINF line; for the order One TV, Deux
		// the result is "One TV|Deux|", compared with the expected names joined the same way.
		for (String line : text(result).split(System.lineSeparator())) {
			if (line.startsWith("#EXTINF")) {
				order.append(line.substring(line.lastIndexOf(',') + 1)).append('|');
			}
		}
		assertEquals(String.join("|", names) + "|", order.toString());
	}

	private String settings() throws Exception {
		return text(new File(p.appData, "settings.xml"));
	}

	private static String text(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), "UTF-8");
	}
}
