package lanbeto;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

import com.niklabs.lanbeto.plugin.PluginFactory;

/**
 * Starts the program in this JVM as LanbeTo.main does (data folder, plug-ins, window built on the
 * event thread, timer chain), without main's lock and environment lookup, so a test holds the
 * LanbeTo object. Each test class runs in a JVM of its own (pom: reuseForks false).
 */
public class ProgramFixture {
	public final File appData;
	public final LanbeTo lanbeTo;

	private ProgramFixture(String settingsXml) throws Exception {
		File root = Files.createTempDirectory("lanbeto-job").toFile();
		appData = new File(root, "LanbeTo");
		new File(appData, "Logos").mkdirs();
		LanbeTo.appDataDir = appData.getPath() + File.separator;
		LanbeTo.defaultLogosDir = appData.getPath() + File.separator + "Logos";
		if (settingsXml != null) {
			Files.write(new File(appData, "settings.xml").toPath(), settingsXml.getBytes("UTF-8"));
		}
		lanbeTo = new LanbeTo();
		PluginFactory.loadPlugins("plugins");
		setStatic("pluginsIPTV", PluginFactory.getIPTVPlugins());
		onEDT(new Callable<Object>() {
			public Object call() throws Exception {
				return method("initialize").invoke(lanbeTo);
			}
		});
		waitIdle();
	}

	/** Starts the program; settingsXml, when not null, is the settings.xml it finds. */
	public static ProgramFixture start(String settingsXml) throws Exception {
		return new ProgramFixture(settingsXml);
	}

	public static void setStatic(String field, Object value) throws Exception {
		Field f = LanbeTo.class.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, value);
	}

	public Object get(String field) throws Exception {
		Field f = LanbeTo.class.getDeclaredField(field);
		f.setAccessible(true);
		return f.get(lanbeTo);
	}

	private static Method method(String name) {
		for (Method m : LanbeTo.class.getDeclaredMethods()) {
			if (m.getName().equals(name)) {
				m.setAccessible(true);
				return m;
			}
		}
		throw new IllegalArgumentException(name);
	}

	public static <T> T onEDT(final Callable<T> task) throws Exception {
		final AtomicReference<Object> result = new AtomicReference<Object>();
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				try {
					result.set(task.call());
				} catch (Exception e) {
					result.set(e);
				}
			}
		});
		if (result.get() instanceof Exception) {
			throw (Exception) result.get();
		}
		@SuppressWarnings("unchecked")
		T t = (T) result.get();
		return t;
	}

	/** Runs a LanbeTo method on the event thread and waits for it. */
	public Object call(final String name, final Object... args) throws Exception {
		return onEDT(new Callable<Object>() {
			public Object call() throws Exception {
				return method(name).invoke(lanbeTo, args);
			}
		});
	}

	/** Runs a LanbeTo method on the event thread without waiting: for one that opens a modal dialog. */
	public void callLater(final String name, final Object... args) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					method(name).invoke(lanbeTo, args);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** Waits until the timer chain has nothing running: no download, reload or status window. */
	public void waitIdle() throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return !lanbeTo.isBusy() && ((Integer) get("reloadAllDataStage")) == 0 && get("startupReload").equals(false);
			}
		}, 30000);
		Thread.sleep(600);	// one more timer tick, which ends the chain
	}

	public static void waitFor(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!onEDT(condition)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
		}
	}

	/** The showing dialog with this title, waited for. */
	public static JDialog dialog(final String title) throws Exception {
		final AtomicReference<JDialog> found = new AtomicReference<JDialog>();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				for (Window w : Window.getWindows()) {
					if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
						found.set((JDialog) w);
					}
				}
				return found.get() != null;
			}
		}, 10000);
		return found.get();
	}

	/** The first component of this type (and, for buttons, this text or tool tip) under root. */
	public static <T extends Component> T find(Container root, Class<T> type, String text) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && (text == null || c instanceof AbstractButton
					&& (text.equals(((AbstractButton) c).getText()) || text.equals(((AbstractButton) c).getToolTipText())))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T t = find((Container) c, type, text);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	/** Clicks the button with this text or tool tip under root, on the event thread. */
	public static void click(final Container root, final String text) throws Exception {
		onEDT(new Callable<Object>() {
			public Object call() {
				find(root, AbstractButton.class, text).doClick();
				return null;
			}
		});
	}

	/** Clicks the button without waiting: for one that opens a modal dialog. */
	public static void clickLater(final Container root, final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				find(root, AbstractButton.class, text).doClick();
			}
		});
	}

	public static void select(final JTable table, final int row) throws Exception {
		onEDT(new Callable<Object>() {
			public Object call() {
				table.setRowSelectionInterval(row, row);
				return null;
			}
		});
	}

	/** Runs the action that the component binds to this key stroke, as a key press would. */
	public static void key(final JComponent component, final int code, final int modifiers) throws Exception {
		onEDT(new Callable<Object>() {
			public Object call() {
				component.getActionForKeyStroke(KeyStroke.getKeyStroke(code, modifiers)).actionPerformed(null);
				return null;
			}
		});
	}

	/** The menu item with this text in the menu tree under e. */
	public static JMenuItem item(MenuElement e, String text) {
		if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) {
			return (JMenuItem) e;
		}
		for (MenuElement sub : e.getSubElements()) {
			JMenuItem found = item(sub, text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
