/*
 * Stand-in for the DirectShow-for-Java (dsj) renderer library, a Windows library that no registry
 * serves, written from this program's calls. The media type of a stream.
 */
package de.humatic.dsj;

public class DSMediaType {

	private final int majorType;

	public DSMediaType(int majorType) {
		this.majorType = majorType;
	}

	public int getMajorType() {
		return majorType;
	}
}
