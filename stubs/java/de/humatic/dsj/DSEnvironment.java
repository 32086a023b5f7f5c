/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. The environment set-up: nothing to load here, so
 * both calls are taken and do nothing.
 */
package de.humatic.dsj;

public class DSEnvironment {

	public static void setDLLPath(String path) {
	}

	public static void unlockDLL(String licensee, long key1, long key2, long key3) {
	}
}
