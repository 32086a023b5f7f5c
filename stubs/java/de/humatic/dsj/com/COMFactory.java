/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. COM interface lookup: the only interface the program
 * asks for is the stream selection, so that is what every lookup returns.
 */
package de.humatic.dsj.com;

import de.humatic.dsj.DSFilter;
import de.humatic.dsj.DSFiltergraph;

public class COMFactory {

	public static Object queryInterface(DSFiltergraph graph, DSFilter filter, String iid) {
		return new IAMStreamSelect();
	}
}
