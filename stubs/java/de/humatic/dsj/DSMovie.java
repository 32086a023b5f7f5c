/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. A graph for a file: the file must exist, and its
 * duration is what its size would last at 4 Mbit/s (at least one second). Plays as DSFiltergraph.
 */
package de.humatic.dsj;

import java.beans.PropertyChangeListener;
import java.io.File;

public class DSMovie extends DSFiltergraph {

	public DSMovie(String file, int flags, DSFilterInfo[] filters, PropertyChangeListener listener) {
		super(durationOf(file), null, listener);
		for (DSFilterInfo info : filters) {
			if (info != null) {
				addFilterToGraph(info);
			}
		}
	}

	private static int durationOf(String file) {
		File f = new File(file);
		if (!f.isFile()) {
			throw new IllegalArgumentException("No such file: " + file);
		}
		return (int) Math.min(Integer.MAX_VALUE, Math.max(1000, f.length() / 500));
	}
}
