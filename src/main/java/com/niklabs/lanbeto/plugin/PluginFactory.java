package com.niklabs.lanbeto.plugin;

import java.io.File;
import java.io.FilenameFilter;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ServiceConfigurationError;
import java.util.ServiceLoader;

/**
 * Loads the plug-ins of the jars in a folder through a URLClassLoader and ServiceLoader, sorted by
 * the interface they are listed under: PluginIPTV or Plugin (video).
 */
public class PluginFactory {

	private static ArrayList<PluginIPTV> iptvPlugins = null;
	private static ArrayList<Plugin> videoPlugins = null;

	/**
	 * Loads the plug-ins of every *.jar in the folder. A missing or empty folder leaves none; a
	 * broken plug-in is reported and skipped with those listed after it.
	 */
	public static void loadPlugins(String dir) {
		iptvPlugins = null;
		videoPlugins = null;

		File[] jars = new File(dir).listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File folder, String name) {
				return name.toLowerCase().endsWith(".jar");
			}
		});
		if (jars == null || jars.length == 0) {
			return;
		}
		URL[] urls = new URL[jars.length];
		try {
			for (int i = 0; i < jars.length; i++) {
				urls[i] = jars[i].toURI().toURL();
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return;
		}
		ClassLoader loader = new URLClassLoader(urls, PluginFactory.class.getClassLoader());
		iptvPlugins = load(PluginIPTV.class, loader);
		videoPlugins = load(Plugin.class, loader);
	}

	/**
	 * @return the plug-ins listed under the interface, or null when there are none
	 */
	private static <T> ArrayList<T> load(Class<T> type, ClassLoader loader) {
		ArrayList<T> plugins = new ArrayList<T>();
		try {
			Iterator<T> it = ServiceLoader.load(type, loader).iterator();
			while (it.hasNext()) {
				plugins.add(it.next());
			}
		} catch (ServiceConfigurationError | LinkageError e) {
			System.out.println("Plugin not loaded: " + e);
		}
		return plugins.isEmpty() ? null : plugins;
	}

	/**
	 * @return the IPTV plug-ins in load order, or null when there are none
	 */
	public static ArrayList<PluginIPTV> getIPTVPlugins() {
		return iptvPlugins;
	}

	/**
	 * @return the video plug-ins in load order, or null when there are none
	 */
	public static ArrayList<Plugin> getVideoPlugins() {
		return videoPlugins;
	}
}
