/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. Describes a filter by name only; no DLL is loaded.
 */
package de.humatic.dsj;

public class DSFilterInfo {

	final String name;

	private DSFilterInfo(String name) {
		this.name = name;
	}

	/**
	 * The filter's name is the DLL's file name without its extension ("...\LAV\LAVSplitter.ax"
	 * gives "LAVSplitter").
	 */
	public static DSFilterInfo filterInfoForDll(String path, String clsid) {
		String file = path.substring(Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/')) + 1);
		int dot = file.lastIndexOf('.');
		return new DSFilterInfo(dot == -1 ? file : file.substring(0, dot));
	}

	public static DSFilterInfo filterInfoForName(String name) {
		return new DSFilterInfo(name);
	}
}
