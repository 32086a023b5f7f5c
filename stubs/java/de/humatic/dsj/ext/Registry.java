/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. The Windows registry: every key counts as
 * accessible (0) and writes are taken and dropped; nothing throws.
 */
package de.humatic.dsj.ext;

public class Registry {

	public static int isKeyAccessible(int root, String key) {
		return 0;
	}

	public static void createKey(int root, String key) {
	}

	public static void setSubKeyValue_Int(int root, String key, String name, int value) {
	}
}
