/*
 * Starts with default settings and walks one setting, the UDP-only signal check, through the
 * Properties dialog, a settings backup, a reset to defaults and a restore. After each step it
 * checks both the in-memory value and the settings.xml text. An empty LanbeTo.lock is created
 * first so the test can see that reset leaves it in place. Modal dialogs and the file chooser are
 * opened with clickLater and found by title.
 */
package lanbeto;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import javax.swing.JDialog;
import javax.swing.JFileChooser;

import org.junit.Test;

/**
 * Job 9: a setting changed in the Properties dialog is saved and applied; a backup keeps it, reset
 * to defaults drops it (and keeps the instance lock), restore brings it back.
 */
public class PropertiesJobTest {

	private static final String UDP_ONLY = "<CheckOnlyUDPChannels value=\"yes\"/>";

	@Test
	public void changeBackupResetRestore() throws Exception {
		final ProgramFixture p = ProgramFixture.start(null);
		File settings = new File(p.appData, "settings.xml");
		File lock = new File(p.appData, "LanbeTo.lock");
		Files.write(lock.toPath(), new byte[0]);
		File backup = new File(p.appData.getParentFile(), "backup");

		JDialog d = openProperties(p);
		// The check box is found by its label and toggled from its default, off, which the reset
		// step later expects again.
		ProgramFixture.click(d, LanbeTo.getMessage("props.tab.general.checkSignalOnlyForUDPChannels"));
		ProgramFixture.click(d, "OK");
		p.waitIdle();
		assertTrue("applied", p.lanbeTo.props.checkOnlyUDPChannels);
		assertTrue("saved", read(settings).contains(UDP_ONLY));

		choose(p, "button.backupSettings", backup);
		// The backup is read at the chosen name plus .xml, so the program is expected to add the
		// extension.
		assertTrue("backup holds the change", read(new File(backup.getPath() + ".xml")).contains(UDP_ONLY));

		d = openProperties(p);
		// Reset asks for confirmation in a dialog titled like the button, so the click is queued
		// and that dialog's OK is pressed.
		ProgramFixture.clickLater(d, LanbeTo.getMessage("props.resetToDefaults"));
		ProgramFixture.click(ProgramFixture.dialog(LanbeTo.getMessage("props.resetToDefaults")), "OK");
		p.waitIdle();
		assertFalse("reset in memory", p.lanbeTo.props.checkOnlyUDPChannels);
		assertFalse("reset in settings.xml", read(settings).contains(UDP_ONLY));
		assertTrue("the instance lock stays", lock.exists());

		choose(p, "button.restoreSettings", new File(backup.getPath() + ".xml"));
		assertTrue("restored", p.lanbeTo.props.checkOnlyUDPChannels);
		assertTrue(read(settings).contains(UDP_ONLY));
	}

	private static JDialog openProperties(ProgramFixture p) throws Exception {
		ProgramFixture.clickLater(p.lanbeTo.jfMainWin, LanbeTo.getMessage("button.properties"));
		return ProgramFixture.dialog(LanbeTo.getMessage("props.title"));
	}

	/** Clicks the main window's button and approves this file in the file chooser it opens. */
	private static void choose(ProgramFixture p, String button, final File file) throws Exception {
		ProgramFixture.clickLater(p.lanbeTo.jfMainWin, LanbeTo.getMessage(button));
		// Backup and restore both open their chooser under the same title; approveSelection acts
		// as the user's approve click.
		final JDialog d = ProgramFixture.dialog(LanbeTo.getMessage("messageDialog.selectBackupSettingsFile"));
		ProgramFixture.onEDT(new Callable<Object>() {
			public Object call() {
				JFileChooser jfc = ProgramFixture.find(d, JFileChooser.class, null);
				jfc.setSelectedFile(file);
				jfc.approveSelection();
				return null;
			}
		});
		p.waitIdle();
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}
}
