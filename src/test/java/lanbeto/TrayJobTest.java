/*
 * Drives the main window and the tray icon through a ProgramFixture, in this JVM for the tray test
 * and in a child JVM running this class's main for the close test. Every read of the window and
 * every event sent to it goes through ProgramFixture.onEDT, so Swing state is touched only on the
 * event dispatch thread. The tray test takes one of two paths, depending on whether the platform
 * has a system tray. The close test reads the child's output to learn its data folder, then checks
 * the exit code and the saved settings.xml.
 */
package lanbeto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.Test;

/**
 * Job 10: started in tray mode, the window goes to the tray icon, which shows and hides it, and
 * minimising hides it there; with no system tray (bare Xvfb) the window is shown and minimising
 * leaves it to the window system. Closing the window saves the settings and exits.
 */
public class TrayJobTest {

	/**
	 * A settings text holding only the startup mode, handed to the fixture so the program starts
	 * in tray mode.
	 */
	private static final String TRAY_MODE = "<Settings><StartupMode mode=\"Tray\" value=\"settings\"/></Settings>";

	@Test
	public void trayShowHideAndMinimise() throws Exception {
		final ProgramFixture p = ProgramFixture.start(TRAY_MODE);
		final JFrame w = p.lanbeTo.jfMainWin;
		TrayIcon tray = (TrayIcon) p.get("trayIcon");
		// The tray icon must exist exactly when SystemTray is supported, so the icon field and the
		// support flag have to agree.
		assertEquals(SystemTray.isSupported(), tray != null);
		if (tray == null) {
			assertTrue("without a tray the window shows", showing(w));
			// Without a tray, minimising must not hide the window, because nothing would be left
			// to bring it back.
			fire(w, WindowEvent.WINDOW_ICONIFIED);
			assertTrue("and is not hidden into a missing tray", showing(w));
			return;
		}
		assertFalse("started in the tray", showing(w));
		// Picks the menu item by its localised label and fires it.
		trayMenu(tray, "menuItem.showWindow");
		assertTrue(showing(w));
		fire(w, WindowEvent.WINDOW_ICONIFIED);
		assertFalse("minimised to the tray", showing(w));
		// Fires the icon's own listeners, as a click on the icon would; because the window is
		// hidden at this point, this shows it again.
		act(tray, tray.getActionListeners());
		assertTrue("the tray icon toggles the window", showing(w));
		trayMenu(tray, "menuItem.hideWindow");
		assertFalse(showing(w));
	}

	@Test
	public void closingTheWindowSavesSettingsAndExits() throws Exception {
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), TrayJobTest.class.getName());
		pb.redirectErrorStream(true);
		Process child = pb.start();
		BufferedReader out = new BufferedReader(new InputStreamReader(child.getInputStream(), "UTF-8"));
		String appData = null;
		StringBuilder log = new StringBuilder();
		// Reads until end of stream, which comes when the child ends, so the loop also waits for
		// the child; every line is kept for the failure messages.
		for (String line; (line = out.readLine()) != null; ) {
			log.append(line).append('\n');
			if (line.startsWith("APPDATA ")) {
				// 8 is the length of "APPDATA ".
				appData = line.substring(8);
			}
		}
		assertTrue(log.toString(), child.waitFor(30, TimeUnit.SECONDS));
		// An exit value of 0 means that closing the window ended the process; main's own fallback
		// exits with 3.
		assertEquals(log.toString(), 0, child.exitValue());
		String settings = new String(Files.readAllBytes(new File(appData, "settings.xml").toPath()), "UTF-8");
		// The volume and mute that the child set before closing must appear in the saved file.
		assertTrue(settings, settings.contains("<Volume mute=\"yes\" value=\"0.37\"/>"));
	}

	/** The child of closingTheWindowSavesSettingsAndExits: sets the volume and closes the window. */
	public static void main(String[] args) throws Exception {
		final ProgramFixture p = ProgramFixture.start(null);
		System.out.println("APPDATA " + p.appData);
		// Deletes the settings written at start, so the file the parent reads can only come from
		// the close.
		new File(p.appData, "settings.xml").delete();
		ProgramFixture.onEDT(new Callable<Object>() {
			public Object call() {
				p.lanbeTo.display.setVolumeValues(0.37f, true);
				return null;
			}
		});
		// If closing the window does not end the process within 10 s, the exit code 3 makes the
		// parent's check fail.
		fire(p.lanbeTo.jfMainWin, WindowEvent.WINDOW_CLOSING);
		Thread.sleep(10000);
		System.exit(3);	// not closed
	}

	private static boolean showing(final JFrame w) throws Exception {
		return ProgramFixture.onEDT(new Callable<Boolean>() {
			public Boolean call() {
				return w.isShowing();
			}
		});
	}

	private static void fire(final JFrame w, final int id) throws Exception {
		ProgramFixture.onEDT(new Callable<Object>() {
			public Object call() {
				// Component.dispatchEvent delivers the event synchronously, so the window's
				// listeners have already run when onEDT returns.
				w.dispatchEvent(new WindowEvent(w, id));
				return null;
			}
		});
	}

	private static void trayMenu(TrayIcon tray, String key) throws Exception {
		PopupMenu menu = tray.getPopupMenu();
		// Every item whose label matches is fired; if none matches, nothing happens and the next
		// assertion fails.
		for (int i = 0; i < menu.getItemCount(); i++) {
			MenuItem item = menu.getItem(i);
			if (LanbeTo.getMessage(key).equals(item.getLabel())) {
				act(item, item.getActionListeners());
			}
		}
	}

	private static void act(final Object source, final ActionListener[] listeners) throws Exception {
		ProgramFixture.onEDT(new Callable<Object>() {
			public Object call() {
				for (ActionListener l : listeners) {
					// Each listener gets a new ACTION_PERFORMED event with an empty command,
					// called in array order on the event dispatch thread.
					l.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, ""));
				}
				return null;
			}
		});
	}
}
