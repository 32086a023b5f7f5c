/*
 * Drives the provider table of the main window, keeping the program, window and table in fields
 * shared with the helper. Each add goes through the add-playlist dialog; then a cell edit renames
 * a provider, a check-box edit disables one, and the move and remove buttons reorder the list.
 * Finally settings.xml is read line by line for its ProvPlaylistURL entries. Of the five adds two
 * are refused, leaving a, b, d, and the expected end is c (the renamed b) first, then the disabled
 * a.
 */
package lanbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;

import org.junit.Test;

/**
 * Job 2: provider playlists added in their dialog (which refuses an empty or a duplicate name),
 * edited, disabled, moved and removed in the settings window end up so in settings.xml.
 */
public class ProvidersJobTest {

	private ProgramFixture p;
	private JFrame win;
	private JTable table;

	@Test
	public void providersAreAddedEditedDisabledMovedRemovedAndSaved() throws Exception {
		p = ProgramFixture.start(null);
		win = (JFrame) p.get("jfMainWin");
		table = (JTable) p.get("jtProvidersURLs");
		add("", "/tmp/none.m3u", false);	// refused: the dialog stays open and is cancelled
		add("a", "/tmp/a.m3u", false);
		add("b", "/tmp/b.m3u", false);
		add("d", "/tmp/d.m3u", false);
		add("B", "/tmp/b2.m3u", true);		// refused: a provider with this name exists
		assertEquals(3, table.getRowCount());

		ProgramFixture.onEDT(new Callable<Object>() {
			public Object call() {
				table.setRowSelectionInterval(1, 1);	// edit "b" to "c"
				table.editCellAt(1, 0);
				((JTextField) table.getEditorComponent()).setText("c");
				// stopCellEditing commits the typed text to the table model; until then it lives
				// only in the editor.
				table.getCellEditor().stopCellEditing();
				return null;
			}
		});
		p.waitIdle();
		ProgramFixture.onEDT(new Callable<Object>() {
			public Object call() {
				table.editCellAt(0, 6);					// untick "a"
				((JCheckBox) table.getEditorComponent()).doClick();
				return null;
			}
		});
		p.waitIdle();
		// The rows are now a, c, d. Moving row 1 up gives c, a, d, so row 2 is then d, which is
		// removed.
		ProgramFixture.select(table, 1);
		ProgramFixture.click(win, LanbeTo.getMessage("button.tooltip.moveSelectedPlaylistUp"));
		ProgramFixture.select(table, 2);
		ProgramFixture.click(win, LanbeTo.getMessage("button.tooltip.removePlaylist"));
		p.waitIdle();

		String xml = new String(Files.readAllBytes(new File(p.appData, "settings.xml").toPath()), "UTF-8");
		List<String> saved = new ArrayList<String>();
		// Keeps each ProvPlaylistURL line in file order, which relies on the file writing one
		// element per line.
		for (String line : xml.split("\n")) {
			if (line.contains("<ProvPlaylistURL")) saved.add(line.trim());
		}
		assertEquals(xml, 2, saved.size());
		// The renamed provider keeps its original address, /tmp/b.m3u.
		assertTrue(saved.get(0), saved.get(0).contains("name=\"c\"") && saved.get(0).contains("value=\"/tmp/b.m3u\""));
		assertTrue(saved.get(1), saved.get(1).contains("name=\"a\"") && saved.get(1).contains("enabled=\"false\""));
	}

	/** Adds a provider in its dialog; refused means a message box (duplicate) or an open dialog (empty). */
	private void add(String name, String url, boolean refusedWithMessage) throws Exception {
		ProgramFixture.clickLater(win, LanbeTo.getMessage("button.tooltip.addNewPlaylist"));
		final JDialog d = ProgramFixture.dialog(LanbeTo.getMessage("providerURLDialog.addPlaylist"));
		final List<JTextField> fields = new ArrayList<JTextField>();
		collect(d.getContentPane(), fields);
		fields.get(0).setText(name);
		fields.get(1).setText(url);
		// With an empty name, OK leaves the dialog showing, so it is closed with Cancel.
		if (name.length() == 0) {
			ProgramFixture.click(d, "OK");
			assertTrue("empty name refused", d.isShowing());
			ProgramFixture.click(d, LanbeTo.getMessage("text.cancel"));
		} else if (refusedWithMessage) {
			// B is refused because b exists, so the name check ignores case. The info message is
			// modal, so OK is queued and the message's own OK is clicked.
			ProgramFixture.clickLater(d, "OK");
			JDialog message = ProgramFixture.dialog(LanbeTo.getMessage("messageDialog.info"));
			ProgramFixture.click(message, UIManager.getString("OptionPane.okButtonText"));
		} else {
			ProgramFixture.click(d, "OK");
		}
		p.waitIdle();
	}

	private static void collect(java.awt.Container root, List<JTextField> fields) {
		for (java.awt.Component c : root.getComponents()) {
			// Collects, in component order, the text fields whose parent is a JPanel; the name
			// field is expected first and the URL field second.
			if (c instanceof JTextField && c.getParent() instanceof javax.swing.JPanel) fields.add((JTextField) c);
			if (c instanceof java.awt.Container) collect((java.awt.Container) c, fields);
		}
	}

}
