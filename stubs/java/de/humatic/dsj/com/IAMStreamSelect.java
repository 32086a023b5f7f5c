/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. Stream selection of a filter: the stand-in's graphs
 * decode nothing, so there are no streams to list or switch.
 */
package de.humatic.dsj.com;

import de.humatic.dsj.DSMediaType;

public class IAMStreamSelect {

	public int getStreamCount() {
		return 0;
	}

	public int[] getStreamInfo(int index) {
		throw new IndexOutOfBoundsException("No stream " + index);
	}

	public DSMediaType getStreamMediaType(int index) {
		throw new IndexOutOfBoundsException("No stream " + index);
	}

	public void enable(int index, int flags) {
	}
}
