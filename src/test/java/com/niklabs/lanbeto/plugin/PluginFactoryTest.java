/*
 * Checks PluginFactory.loadPlugins against a plugins folder. The first test packs the nested
 * UpperCasePlugin into a jar in a temporary folder and expects exactly one IPTV plugin and no
 * video plugins. The second test expects both plugin lists to be null when the folder does not
 * exist.
 */
package com.niklabs.lanbeto.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class PluginFactoryTest {

	/**
	 * The plug-in the test packs into a jar.
	 */
	public static class UpperCasePlugin implements PluginIPTV {
		@Override
		public String getConstantURL(String streamUrl) {
			return streamUrl.toUpperCase();
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void findsTheIPTVPluginOfAJarInTheFolder() throws Exception {
		File dir = tmp.newFolder("plugins");
		// Resource path of the compiled nested class, e.g.
		// com/niklabs/lanbeto/plugin/PluginFactoryTest$UpperCasePlugin.class.
		String classFile = UpperCasePlugin.class.getName().replace('.', '/') + ".class";
		JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(dir, "upper.jar")));
		// This is a ServiceLoader provider file: it is named after the interface and its content
		// is the implementing class name.
		jar.putNextEntry(new JarEntry("META-INF/services/" + PluginIPTV.class.getName()));
		jar.write(UpperCasePlugin.class.getName().getBytes("UTF-8"));
		jar.putNextEntry(new JarEntry(classFile));
		// Copies the test's own compiled class bytes into the jar, so the jar holds a class that
		// can be loaded.
		InputStream in = PluginFactoryTest.class.getResourceAsStream("/" + classFile);
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1; ) {
			jar.write(buffer, 0, n);
		}
		in.close();
		jar.close();

		PluginFactory.loadPlugins(dir.getPath());

		assertEquals(1, PluginFactory.getIPTVPlugins().size());
		// The upper-cased result shows that the plugin loaded from the jar was created and called.
		assertEquals("UDP://@239.1.2.3:1234", PluginFactory.getIPTVPlugins().get(0).getConstantURL("udp://@239.1.2.3:1234"));
		assertNull(PluginFactory.getVideoPlugins());
	}

	@Test
	public void missingFolderGivesNoPlugins() {
		PluginFactory.loadPlugins(new File(tmp.getRoot(), "absent").getPath());

		assertNull(PluginFactory.getIPTVPlugins());
		assertNull(PluginFactory.getVideoPlugins());
	}
}
